package app.base;

import a8.ComponentMarker;
import t7.ReceiverComponent;
import x7.ReceiverFactories;

/**
 * Broadcast receiver base class.
 */
public abstract class BaseReceiver implements ReceiverComponent, ReceiverFactories.Injector, ComponentMarker {}
