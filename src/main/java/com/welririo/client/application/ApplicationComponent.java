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

import com.welririo.client.application.ActivityComponentBuilder;
import com.welririo.client.application.ActivityRetainedComponentBuilder;
import com.welririo.client.application.FragmentComponentBuilder;
import com.welririo.client.application.ViewModelComponentBuilder;

import com.welririo.launcher.LauncherActivity;
import com.welririo.launcher.drawer.AppDrawerFragment;
import com.welririo.launcher.drawer.AppDrawerViewModel;
import com.welririo.launcher.drawer.AppDrawerViewModelResolver;
import com.welririo.launcher.home.HomeFragmentInjector;
import com.welririo.launcher.home.LauncherHomeFragment;
import com.welririo.launcher.overlay.OverlayActivity;
import com.welririo.launcher.shared.ui.LauncherViewModel;

import di.DoubleCheck;
import di.MapBuilder;
import di.Preconditions;
import b8.SetBuilder;

import factories.LauncherControllerFactory;
import factories.LauncherUtilsFactory;

import inject.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import launcher.LauncherController;

import lifecycle.ActivityRetainedLifecycle;
import lifecycle.ViewModelLifecycle;

import managers.ActivityRetainedModule;
import managers.ActivityRetainedModuleProvider;

import modules.ApplicationModule;

import overlay.OverlayActivityInjector;

import launcher.ui.LauncherViewModelLookup;

import utils.LauncherUtils;

import viewmodel.ViewModelFactories;
import viewmodel.ViewModelFactoryBuilder;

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
     * Requires a non-null {@link ApplicationModule}; no binding uses it.
     */
    public Builder setModule(ApplicationModule applicationModule) {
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
    private ActivityRetainedModule activityRetainedModule;

    private final ApplicationComponentImpl singletonCImpl;

    @Override
    public BaseService build() {
      Preconditions.checkBuilderRequirement(activityRetainedModule, ActivityRetainedModule.class);
      return new ActivityRetainedCImpl(singletonCImpl,activityRetainedModule);
    }

    @Override
    public ActivityRetainedCBuilder setActivityRetainedModule(ActivityRetainedModule module) {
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
    public ActivityCBuilder setActivity(Activity activity) {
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
    public ViewModelCBuilder lifecycleOwner(ViewModelLifecycle lifecycle) {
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
    public void inject2(AppDrawerFragment fragment) {
    }

    @Override
    public ViewModelFactories.Factory getHiltInternalFactory() {
      return activityCImpl.getHiltInternalFactory();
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
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(2).put("com.welririo.launcher.drawer.AppDrawerViewModel", ((Provider) appDrawerViewModelProvider)).put("com.welririo.launcher.shared.ui.LauncherViewModel", ((Provider) launcherViewModelProvider)).build();
    }

    @Override
    public Map<String, Object> getHiltViewModelAssistedMap() {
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
    public FragmentComponentBuilder fragment() {
     return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewModelFactories.Factory getHiltInternalFactory() {
      return ViewModelFactoryBuilder.create(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    public Set<String> getViewModelKeys() {
      return SetBuilder.<String>newSetBuilder(2).add(AppDrawerViewModelResolver.resolveViewModelName()).add(LauncherViewModelLookup.getViewModelClass()).build();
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
        ActivityRetainedModule activityRetainedModuleParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(activityRetainedModuleParam);

    }

    private void initialize(final ActivityRetainedModule activityRetainedModuleParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activity() {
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
          return (T) ActivityRetainedModuleProvider.create();

          default: throw new AssertionError(id);
        }
      }
    }
  }
}
