package com.welririo.launcher.drawer;

import b8.d_2;

import c8.a_2;

public abstract class AppDrawerViewModelResolver implements a_2 {
    /**
     * The cast fails with ClassCastException if d_2.d returns something other than a String.
     */
    public static String resolveViewModelName() {
        return (String) d_2.d(AppDrawerViewModelName.getViewModelClassName());
    }
}
