/*
 * Represents a value that may instead be a failure marker: c_2 marks failure, and its subclass a_2
 * marks closing with an optional cause. Raw values are stored as they are, since c returns its
 * argument, and the static helpers inspect them by type; h_2 instances box one for equals,
 * hashCode and toString.
 */
package b9;

public final class h_2 {
    public static final b_2 b = new b_2(null);
    private static final c_2 c = new c_2();
    private final Object a;

    private h_2(Object obj) {
        this.a = obj;
    }

    public static final c_2 a() {
        return c;
    }

    public static final h_2 b(Object obj) {
        return new h_2(obj);
    }

    public static Object c(Object value) {
        return value;
    }

    public static boolean d(Object obj, Object obj2) {
        // Equal only to another h_2 whose held value compares equal through r8.l_2.a.
        return (obj2 instanceof h_2) && r8.l_2.a(obj, ((h_2) obj2).k());
    }

    public static final Throwable e(Object obj) {
        a_2 closed = null;
        if (obj instanceof a_2) {
            closed = (a_2) obj;
        }
        return closed != null ? closed.a : null;
    }

    /**
     * Returns null for any c_2, closed included; f(new a_2(e)) is null, while e on the same object
     * returns e.
     */
    public static final Object f(Object obj) {
        if (obj instanceof c_2) {
            return null;
        }
        return obj;
    }

    public static int g(Object obj) {
        return obj == null ? 0 : obj.hashCode();
    }

    public static final boolean h(Object obj) {
        return obj instanceof a_2;
    }

    public static final boolean i(Object obj) {
        // Also false for closed values, since a_2 extends c_2.
        return !(obj instanceof c_2);
    }

    public static String j(Object obj) {
        // Closed values print as Closed(cause); anything else, the shared failed marker included,
        // prints as Value(...).
        if (obj instanceof a_2) {
            return obj.toString();
        }
        return "Value(" + obj + ')';
    }

    @Override
    public boolean equals(Object obj) {
        return d(this.a, obj);
    }

    @Override
    public int hashCode() {
        return g(this.a);
    }

    public final Object k() {
        return this.a;
    }

    @Override
    public String toString() {
        return j(this.a);
    }

    public static final class a_2 extends c_2 {
        public final Throwable a;

        public a_2(Throwable cause) {
            this.a = cause;
        }

        @Override
        public boolean equals(Object obj) {
            // Two closed markers are equal when their causes are equal, both-null included; a null
            // cause hashes to 0.
            return (obj instanceof a_2) && r8.l_2.a(this.a, ((a_2) obj).a);
        }

        @Override
        public int hashCode() {
            Throwable cause = this.a;
            if (cause != null) {
                return cause.hashCode();
            }
            return 0;
        }

        @Override
        public String toString() {
            return "Closed(" + this.a + ')';
        }
    }

    public static final class b_2 {
        public b_2(r8.g_2 marker) {
            this();
        }

        private b_2() {
        }

        /**
         * Factories: a wraps a cause as closed, b returns the one shared failed marker, and c
         * returns the value itself.
         */
        public final Object a(Throwable cause) {
            return h_2.c(new a_2(cause));
        }

        public final Object b() {
            return h_2.c(h_2.a());
        }

        public final Object c(Object value) {
            return h_2.c(value);
        }
    }

    public static class c_2 {
        @Override
        public String toString() {
            return "Failed";
        }
    }
}
