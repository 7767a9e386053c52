/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.application.AppControlInfo (the
 * Knox SDK is not publicly served): the package entries one admin put on a list.
 */
package com.samsung.android.knox.application;

import java.util.ArrayList;
import java.util.List;

public class AppControlInfo {

    public String adminPackageName;

    public List<String> entries = new ArrayList<>();
}
