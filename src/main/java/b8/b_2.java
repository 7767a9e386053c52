/*
 * Caches the first result of a delegate provider and returns it on later gets, using the sentinel
 * c to mark the unresolved state and double-checked locking on this.
 */
package b8;

public final class b_2 implements javax.inject.Provider {
    private static final Object c = new Object();
    private volatile Object b = b_2.c;
    private volatile javax.inject.Provider a;

    private b_2(javax.inject.Provider provider) {
        this.a = provider;
    }

    public static javax.inject.Provider a(javax.inject.Provider delegate) {
        dagger.internal.Preconditions.checkNotNull(delegate);
        // Wrapping an existing b_2 returns it unchanged, so caches do not stack.
        return delegate instanceof b_2 ? delegate : new b_2(delegate);
    }

    @Override
    public Object get() {
        Object preResolved = this.b;
        Object uninitialized = b_2.c;
        if (preResolved == uninitialized) {
            synchronized (this) {
                preResolved = this.b;
                if (preResolved == uninitialized) {
                    javax.inject.Provider providerInstance = this.a;
                    preResolved = providerInstance.get();
                    this.b = b(this.b, preResolved);
                    // The delegate reference is cleared once a value is stored; later calls return
                    // b without locking.
                    this.a = null;
                }
            }
        }
        return preResolved;
    }

    private static Object b(Object currentValue, Object newValue) {
        // A reentrant get from inside the delegate may already have stored a value; a different
        // second value throws, while the same one is accepted.
        if (currentValue != c && currentValue != newValue) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentValue + " & " + newValue + ". This is likely due to a circular dependency.");
        }
        return newValue;
    }
}
