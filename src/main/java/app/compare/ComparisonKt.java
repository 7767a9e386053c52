package app.compare;

import q8.l_2;

public abstract class ComparisonKt extends ComparatorBase{

    /**
     * Compares two nullable values in their natural order; null is less than any other value.
     */
    public static int compareValues(java.lang.Comparable a, java.lang.Comparable b) {
        return ComparisonEngine.compareNullable(a,b);
    }

    /**
     * Compares two objects by the values that the selectors get from them, in order,
     * until one comparison is non-zero.
     */
    public static int compareBySelectors(Object a, Object b, l_2... selectors) {
        return ComparisonEngine.compareBySelectors(a,b,selectors);
    }

}
