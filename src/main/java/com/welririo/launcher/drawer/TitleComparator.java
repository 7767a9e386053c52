/*
 * Uses Kotlin's compareValues, so a null title sorts first and upper-case letters sort before
 * lower-case ones.
 */
package com.welririo.launcher.drawer;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

import launcher.ui.AppInfo;

// Orders apps by their title.
public final class TitleComparator implements Comparator<AppInfo> {
    @Override
    public final int compare(AppInfo a, AppInfo b) {
        return ComparisonsKt.compareValues(a.getTitle(), b.getTitle());
    }
}
