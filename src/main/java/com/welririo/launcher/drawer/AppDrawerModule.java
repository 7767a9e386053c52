/*
 * An empty abstract class declaring no fields or methods.
 */
package com.welririo.launcher.drawer;

public abstract class AppDrawerModule {
}
