/*
 * Base fragment that wires a Hilt fragment component and injects the concrete AppDrawerFragment
 * once. On attach it wraps the host context and then calls injectIfNeeded. injectIfNeeded gets the
 * component through the lazily built component manager and passes this instance to the
 * AppDrawerEntryPoint inject method. getContext and the layout inflater hand out the wrapped
 * context, and view models come from Hilt's fragment factory.
 */
package com.welririo.launcher.drawer;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;


public abstract class InjectableAppDrawerFragment extends Fragment implements GeneratedComponentManager {
  /**
   * Package-private, so only classes in this package can extend it.
   */
  InjectableAppDrawerFragment() {
    super();
  }

  /**
   * androidx's onAttach(Context) also calls onAttach(Activity) when a host activity exists, so
   * both overloads can run in one attach.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContext();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    ContextWrapper contextWrapper = this.contextWrapper;
    // A later attach is accepted only for the activity the existing wrapper was built from. The
    // wrapper itself is never rebuilt.
    Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments "
            + "should not be retained.");

    ensureContext();
    injectIfNeeded();
  }

  @Override
  public Context getContext() {
    // Before the first attach both values are unset, so null is returned. After detach the wrapper
    // is still returned if ensureContext read the flag as true.
    if (super.getContext() == null && !usesGeneratedContext) {
      return null;
    }

    ensureContext();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // cloneInContext returns a new inflater, so views inflated through it see the context from
    // createContextWrapper.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  // Wraps the host context once, the first time it is needed.
  private void ensureContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Read once, together with the wrapper. It decides what getContext returns once the
      // fragment's own context is null.
      usesGeneratedContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /** Lazily creates the component manager, guarded by double-checked locking. */
  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
        synchronized (componentLock) {
            if (componentManager == null) {
                componentManager = createComponentManager();
            }
        }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /** Injects this fragment once. */
  protected void injectIfNeeded() {
    if (!injectionDone) {
      // Set before injecting and never reset, so repeated or later attaches skip injection.
      injectionDone = true;
      ((AppDrawerEntryPoint) generatedComponent()).inject((AppDrawerFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  private final Object componentLock = new Object();

  /**
   * The field is volatile, so a thread that sees it non-null outside the lock also sees a fully
   * built manager.
   */
  private volatile FragmentComponentManager componentManager;

  private ContextWrapper contextWrapper;

  private boolean injectionDone = false;

  private boolean usesGeneratedContext;
}
