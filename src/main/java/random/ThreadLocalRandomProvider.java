/*
 * Backs a Kotlin Random with the calling thread's ThreadLocalRandom, fetched on each getImpl call
 * so each thread uses its own generator.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalRandomProvider extends kotlin.random.AbstractPlatformRandom {
   @Override
   public Random getImpl() {
      ThreadLocalRandom current = ThreadLocalRandom.current();
      Intrinsics.checkNotNullExpressionValue(current, "current(...)");
      return current;
   }
}
