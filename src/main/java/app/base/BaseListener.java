package app.base;

import a8.ComponentMarker;
import fragment.compat.ApplicationFlags;
import y7.ComponentRegistry;

/**
 * Has no body; concrete subclasses must implement every interface listed here.
 */
public abstract class BaseListener implements ApplicationCallback, ApplicationFlags.FlagSupplier, ComponentRegistry.ApplicationEntry, ComponentMarker {}
