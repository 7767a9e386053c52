/*
 * Orders two objects by natural order with nulls first. It compares them either directly or
 * through successive selector results until one comparison differs.
 */
package app.compare;

import q8.l_2;

abstract class ComparisonEngine {
    public static int compareNullable(Comparable a, Comparable b) {
        // Compares two nullable objects using natural order.
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;

        return a.compareTo(b);
    }

    public static int compareBySelectors(Object a, Object b, l_2... selectors) {
        // An empty selector list is rejected rather than treated as equal.
        if (selectors.length == 0) throw new IllegalArgumentException("Failed requirement.".toString());
        return compareWithSelectors(a, b, selectors);
    }

    private static int compareWithSelectors(Object a, Object b, l_2[] selectors) {
        for (l_2 selector : selectors) {
            int result = ComparisonKt.compareValues((Comparable) selector.k(a), (Comparable) selector.k(b));
            if (result != 0) return result;
        }
        return 0;
    }
}
