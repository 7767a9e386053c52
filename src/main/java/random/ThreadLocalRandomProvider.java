package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import r8.l_2;

public final class ThreadLocalRandomProvider extends t8.a_2 {
   @Override
   public Random d() {
      // The instance belongs to the calling thread and must not be shared across threads.
      ThreadLocalRandom current = ThreadLocalRandom.current();
      l_2.e(current, "current(...)");
      return current;
   }
}
