package com.welririo.launcher.drawer;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Orders section keys by their string form; a missing key compares as "null".
public final class SectionKeyComparator implements Comparator<Character> {
    @Override
    public final int compare(Character a, Character b) {
        // String.valueOf turns a null key into "null" instead of throwing.
        return ComparisonsKt.compareValues(String.valueOf(a), String.valueOf(b));
    }
}
