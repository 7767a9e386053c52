package com.welririo.launcher.home;

import a8.b_2;
import a8.c_2;
import a8.d_2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.q0_2;

import fragment.compat.a_2;

import y7.f_2;

/**
 * Base fragment that wraps its host context and injects itself through HomeFragmentInjectable when
 * first attached.
 */
public abstract class InjectableHomeFragment extends Fragment implements b_2 {
  InjectableHomeFragment() {
    super();
  }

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
    // A repeated attach with a different activity fails here, because the wrapper from the first
    // attach would keep the old activity.
    c_2.c(
        contextWrapper == null || f_2.d(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments "
            + "should not be retained.");

    ensureContext();
    injectIfNeeded();
  }

  @Override
  public Context z() {
    // Returns null while detached, unless the first wrap set usesGeneratedContext.
    if (super.z() == null && !usesGeneratedContext) {
      return null;
    }

    ensureContext();
    return contextWrapper;
  }

  @Override
  public LayoutInflater G0(Bundle savedInstanceState) {
    LayoutInflater inflater = super.G0(savedInstanceState);
    // The clone is bound to the context from f_2.c, and the base inflater is left unchanged.
    return inflater.cloneInContext(f_2.c(inflater, this));
  }

  // Wraps the host context once, the first time it is needed.
  private void ensureContext() {
    if (contextWrapper == null) {
      contextWrapper = f_2.b(super.z(), this);
      usesGeneratedContext = a_2.a(super.z());
    }
  }

  /** Lazily creates the component manager, guarded by double-checked locking. */
  public final f_2 getComponentManager() {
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
  public final Object h() {
    return getComponentManager().h();
  }

  protected f_2 createComponentManager() {
    return new f_2(this);
  }

  /** Injects this fragment once. */
  protected void injectIfNeeded() {
    if (!injectionDone) {
      // Both onAttach overloads reach this and can run for one attach. The flag is set before
      // injecting so that inject runs once.
      injectionDone = true;
      ((HomeFragmentInjectable) h()).inject((LauncherHomeFragment) d_2.a(this));
    }
  }

  @Override
  public q0_2.c_2 m() {
    return x7.a_2.b(this, super.m());
  }

  private final Object componentLock = new Object();

  /**
   * Volatile lets the double-checked lock in getComponentManager publish a fully built object to
   * other threads.
   */
  private volatile f_2 componentManager;

  private ContextWrapper contextWrapper;

  private boolean injectionDone = false;

  private boolean usesGeneratedContext;
}
