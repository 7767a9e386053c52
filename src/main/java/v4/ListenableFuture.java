package v4;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Extends raw Future, so get() hands callers an untyped Object.
 */
public interface ListenableFuture extends Future {

    void a(Runnable listener, Executor executor);
}
