/*
 * Chooses a d_2 implementation from a capacity code and an a_2 overflow policy; b fills in
 * defaults from a bit mask before calling a.
 */
package b9;

public abstract class g_2 {
    public static final d_2 a(int capacity, a_2 onBufferOverflow, q8.l_2 onUndeliveredElement) {
        // With capacity -2: SUSPEND gives b_2 sized by d_2.b.a(), otherwise o_2 of 1. With -1:
        // requires SUSPEND and gives o_2 of 1 with DROP_OLDEST. With 0: b_2(0) or o_2 of 1.
        // Integer.MAX_VALUE always gives b_2. Any other capacity gives b_2 under SUSPEND, else o_2
        // with that capacity.
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    if (capacity != Integer.MAX_VALUE) {
                        if (onBufferOverflow == a_2.SUSPEND) {
                            return new b_2(capacity, onUndeliveredElement);
                        }
                        return new o_2(capacity, onBufferOverflow, onUndeliveredElement);
                    }
                    return new b_2(Integer.MAX_VALUE, onUndeliveredElement);
                } else if (onBufferOverflow == a_2.SUSPEND) {
                    return new b_2(0, onUndeliveredElement);
                } else {
                    return new o_2(1, onBufferOverflow, onUndeliveredElement);
                }
            } else {
                if (!(onBufferOverflow == a_2.SUSPEND)) {
                    throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow".toString());
                }
                return new o_2(1, a_2.DROP_OLDEST, onUndeliveredElement);
            }
        } else if (onBufferOverflow == a_2.SUSPEND) {
            return new b_2(d_2.b.a(), onUndeliveredElement);
        } else {
            return new o_2(1, onBufferOverflow, onUndeliveredElement);
        }
    }

    public static d_2 b(int capacity, a_2 onBufferOverflow, q8.l_2 onUndeliveredElement, int i, Object object) {
        // Each set bit replaces an argument: bit 1 sets capacity to 0, bit 2 sets the policy to
        // SUSPEND, and bit 4 sets the handler to null. For example, mask 3 with capacity 8 yields
        // b_2(0).
        if ((i & 1) != 0) {
            capacity = 0;
        }
        if ((i & 2) != 0) {
            onBufferOverflow = a_2.SUSPEND;
        }
        if ((i & 4) != 0) {
            onUndeliveredElement = null;
        }
        return a(capacity, onBufferOverflow, onUndeliveredElement);
    }
}
