package app.base;

import a8.ComponentMarker;
import t7.ServiceComponent;
import y7.ActivityComponentManager;
import y7.ComponentRegistry;

/**
 * Has no body; concrete subclasses supply all methods of the listed interfaces.
 */
public abstract class BaseService implements ServiceComponent, ActivityComponentManager.Owner, ComponentRegistry.ServiceEntry, ComponentMarker {}
