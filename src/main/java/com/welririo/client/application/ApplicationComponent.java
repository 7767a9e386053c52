package com.welririo.client.application;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.base.BaseDrawerHome;
import app.base.BaseListener;
import app.base.BaseReceiver;
import app.base.BaseScreen;
import app.base.BaseService;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

import com.welririo.launcher.LauncherActivity;
import com.welririo.launcher.drawer.AppDrawerFragment;
import com.welririo.launcher.drawer.AppDrawerViewModel;
import com.welririo.launcher.drawer.AppDrawerViewModelResolver;
import com.welririo.launcher.home.HomeFragmentInjector;
import com.welririo.launcher.home.LauncherHomeFragment;
import com.welririo.launcher.overlay.OverlayActivity;
import com.welririo.launcher.shared.ui.LauncherViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import factories.LauncherControllerFactory;
import factories.LauncherUtilsFactory;

import javax.inject.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import launcher.LauncherController;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import overlay.OverlayActivityInjector;

import launcher.ui.LauncherViewModelLookup;

import utils.LauncherUtils;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

/**
 * Dependency graph of the application and of its activities, fragments and view models.
 */
public abstract class ApplicationComponent {
  /**
   * Creates a new {@link ApplicationComponent.Builder} for {@link ApplicationComponent}.
   */
  public static Builder builder() {
    return new Builder();
  }

  /** Builder for {@link ApplicationComponent}. */
  public static final class Builder {
    private Builder() {
    }

    /**
     * Requires a non-null {@link ApplicationContextModule}; no binding uses it.
     */
    public Builder setModule(ApplicationContextModule applicationModule) {
      Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * Builds a new application component.
     */
    public BaseListener build() {
      return new ApplicationComponentImpl();
    }
  }

  private static final class ApplicationComponentImpl extends BaseListener {
    private Provider<LauncherUtils> getLauncherUtilsImplProvider;

    private Provider<LauncherController> appBarManagerProvider;

    private final ApplicationComponentImpl singletonCImpl = this;

    private ApplicationComponentImpl() {
      initialize();
    }

    private void initialize() {
      this.getLauncherUtilsImplProvider = DoubleCheck.provider(new SwitchingProvider<LauncherUtils>(singletonCImpl, 0));
      this.appBarManagerProvider = DoubleCheck.provider(new SwitchingProvider<LauncherController>(singletonCImpl, 1));
    }

    @Override
    public void onApplicationReady(ARMApplication application) {
    }

    @Override
    public Set getDisableFragmentGetContextFix() {
      return Collections.emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final ApplicationComponentImpl singletonCImpl;

      private final int id;

      SwitchingProvider(ApplicationComponentImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // LauncherUtils
          return (T) LauncherUtilsFactory.create();

          case 1: // LauncherController
          return (T) LauncherControllerFactory.create();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private SavedStateHandleHolder activityRetainedModule;

    private final ApplicationComponentImpl singletonCImpl;

    @Override
    public BaseService build() {
      Preconditions.checkBuilderRequirement(activityRetainedModule, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl,activityRetainedModule);
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder module) {
      activityRetainedModule = Preconditions.checkNotNull(module);
      return this;
    }

    private ActivityRetainedCBuilder(ApplicationComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private Activity activity;

    private final ApplicationComponentImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public BaseScreen build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl,activityRetainedCImpl,activity);
    }

    private ActivityCBuilder(ApplicationComponentImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }
  }

  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final ApplicationComponentImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle lifecycleOwner;

    @Override
    public BaseReceiver build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(lifecycleOwner, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl,activityRetainedCImpl,savedStateHandle,lifecycleOwner);
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      this.lifecycleOwner = Preconditions.checkNotNull(lifecycle);
      return this;
    }

    private ViewModelCBuilder(ApplicationComponentImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }
  }

  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final ApplicationComponentImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    @Override
    public BaseDrawerHome build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl,activityRetainedCImpl,activityCImpl,fragment);
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    private FragmentCBuilder(ApplicationComponentImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  private static final class FragmentCImpl extends BaseDrawerHome {
    private final ApplicationComponentImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(ApplicationComponentImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public void inject(LauncherHomeFragment fragment) {
      injectHomeInternal(fragment);
    }

    @Override
    public void inject(AppDrawerFragment fragment) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    private LauncherHomeFragment injectHomeInternal(LauncherHomeFragment instance) {
      HomeFragmentInjector.injectLauncherUtils(instance, singletonCImpl.getLauncherUtilsImplProvider.get());
      return instance;
    }
  }

  private static final class ViewModelCImpl extends BaseReceiver {
    private final ApplicationComponentImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private Provider<AppDrawerViewModel> appDrawerViewModelProvider;

    private Provider<LauncherViewModel> launcherViewModelProvider;

    private ViewModelCImpl(ApplicationComponentImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle lifecycleOwnerParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      initialize(savedStateHandleParam, lifecycleOwnerParam);

    }

    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle lifecycleOwnerParam) {
      this.appDrawerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.launcherViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.of(MapBuilder.<String, Provider<ViewModel>>newMapBuilder(2).put("com.welririo.launcher.drawer.AppDrawerViewModel", ((Provider) appDrawerViewModelProvider)).put("com.welririo.launcher.shared.ui.LauncherViewModel", ((Provider) launcherViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.emptyMap();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final ApplicationComponentImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(ApplicationComponentImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.welririo.launcher.drawer.AppDrawerViewModel
          return (T) new AppDrawerViewModel(singletonCImpl.appBarManagerProvider.get());

          case 1: // com.welririo.launcher.shared.ui.LauncherViewModel
          return (T) new LauncherViewModel(singletonCImpl.appBarManagerProvider.get());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class ActivityCImpl extends BaseScreen {
    private final ApplicationComponentImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(ApplicationComponentImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public void injectActivity(OverlayActivity activity) {
      injectOverlayActivity(activity);
    }

    @Override
    public void bind(LauncherActivity activity) {
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
     return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.of(MapBuilder.<String, Boolean>newMapBuilder(2).put(AppDrawerViewModelResolver.resolveViewModelName(), true).put(LauncherViewModelLookup.getViewModelClass(), true).build());
    }

    private OverlayActivity injectOverlayActivity(OverlayActivity instance) {
      OverlayActivityInjector.inject(instance, singletonCImpl.getLauncherUtilsImplProvider.get());
      return instance;
    }
  }

  private static final class ActivityRetainedCImpl extends BaseService {
    private final ApplicationComponentImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(ApplicationComponentImpl singletonCImpl,
        SavedStateHandleHolder activityRetainedModuleParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(activityRetainedModuleParam);

    }

    private void initialize(final SavedStateHandleHolder activityRetainedModuleParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final ApplicationComponentImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(ApplicationComponentImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }
}
