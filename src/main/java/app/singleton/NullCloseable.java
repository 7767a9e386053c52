package app.singleton;

import java.io.Closeable;

/**
 * Singleton instance of {@link Closeable} that does nothing at all. The factory arguments are ignored.
 */
public final class NullCloseable implements Closeable {
    /**
     * The constructor keeps nothing, so callers of get share one instance with no state.
     */
    private static final NullCloseable EMPTY = new NullCloseable(false, null);

    private NullCloseable(boolean aFlag, CloseableOwner aOwner) {
    }

    public static NullCloseable get(boolean aFlag, CloseableOptions aOptions) {
        return EMPTY;
    }

    @Override
    public final void close() {
    }
}
