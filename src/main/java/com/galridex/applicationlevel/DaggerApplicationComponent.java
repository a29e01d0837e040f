/*
 * Wires the app's dependency graph as nested components: application, activity-retained, activity
 * and view-model. Each builder checks its required input, then creates the next level, which keeps
 * references to its parents. Switching providers pick what to build from an int id. The
 * application-level ones are wrapped in DoubleCheck, so one OkHttpClient, Retrofit and
 * ContextHelper are shared. View models are created anew on each request, using repositories built
 * over the shared Retrofit.
 */
package com.galridex.applicationlevel;

import android.app.Activity;

import androidx.lifecycle.SavedStateHandle;

import com.google.common.collect.ImmutableMap;
import com.galridex.reader.feature_home.data.SearchRepository;
import com.galridex.reader.feature_home.ui.SearchActivity;
import com.galridex.reader.feature_home.ui.SearchViewModel;
import com.galridex.reader.feature_home.ui.SearchViewModel_HiltModules;
import com.galridex.reader.feature_home.ui.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galridex.reader.feature_home.ui.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.galridex.reader.feature_setting.data.SettingRepository;
import com.galridex.reader.feature_setting.ui.PasswordChangeActivity;
import com.galridex.reader.feature_setting.ui.viewmodel.PasswordChangeViewModel;
import com.galridex.reader.feature_setting.ui.viewmodel.PasswordChangeViewModel_HiltModules;
import com.galridex.reader.feature_setting.ui.viewmodel.PasswordChangeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.galridex.reader.feature_setting.ui.viewmodel.PasswordChangeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import components.AppActivityComponent;
import components.AppRetainedComponent;
import components.AppSingletonComponent;
import components.AppViewModelComponent;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

import module.ContextHelperFactory;
import module.OkHttpClientFactory;
import module.RetrofitFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import support.ContextHelper;

public abstract class DaggerApplicationComponent {
  /**
   * Starts the chain: setApplicationModule must be called before build.
   */
  public static ApplicationComponentBuilder applicationComponentBuilder() {
    return new ApplicationComponentBuilder();
  }

  public static final class ApplicationComponentBuilder {
    private ApplicationContextModule applicationModule;

    private ApplicationComponentBuilder() {
    }


    public ApplicationComponentBuilder setApplicationModule(ApplicationContextModule applicationModule) {
      // A null module fails here, before build is reached.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }


    public AppSingletonComponent build() {
      // Throws if setApplicationModule was never called.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationContextModule.class);
      return new ApplicationComponentImpl(applicationModule);
    }
  }

  private static final class ApplicationComponentImpl extends AppSingletonComponent {
    private final ApplicationContextModule applicationModule;

    /**
     * Passed to the nested providers so they can reach this component's cached providers.
     */
    private final ApplicationComponentImpl self = this;

    private Provider<Object> okHttpClientProvider;

    private Provider<Object> retrofitProvider;

    private Provider<Object> contextHelperProvider;

    private ApplicationComponentImpl(ApplicationContextModule applicationModuleParam) {
      this.applicationModule = applicationModuleParam;
      initialize(applicationModuleParam);

    }

    /**
     * Ids map as 0 Retrofit, 1 OkHttpClient, 2 ContextHelper. Providers build nothing until get,
     * so the order here does not matter. DoubleCheck keeps the first result, and Retrofit pulls
     * its OkHttpClient from the cached provider, so both share one client.
     */
    private void initialize(final ApplicationContextModule applicationModuleParam) {
      this.okHttpClientProvider = DoubleCheck.provider(new ApplicationSwitchingProvider(self, 1));
      this.retrofitProvider = DoubleCheck.provider(new ApplicationSwitchingProvider(self, 0));
      this.contextHelperProvider = DoubleCheck.provider(new ApplicationSwitchingProvider(self, 2));
    }

    @Override
    public void injectApplicationLevel(ApplicationLevel applicationLevel) {
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call returns a new builder tied to this application component.
      return new ActivityRetainedComponentBuilderImpl(self);
    }

    private static final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {
      private final ApplicationComponentImpl singletonImpl;

      private SavedStateHandleHolder activityRetainedModule;

      private ActivityRetainedComponentBuilderImpl(ApplicationComponentImpl singletonImpl) {
        this.singletonImpl = singletonImpl;
      }

      @Override
      public ActivityRetainedComponentBuilderImpl savedStateHandleHolder(
          SavedStateHandleHolder activityRetainedModule) {
        this.activityRetainedModule = Preconditions.checkNotNull(activityRetainedModule);
        return this;
      }

      @Override
      public AppRetainedComponent build() {
        // Throws if savedStateHandleHolder was never supplied.
        Preconditions.checkBuilderRequirement(activityRetainedModule, SavedStateHandleHolder.class);
        return new ActivityRetainedComponentImpl(singletonImpl, activityRetainedModule);
      }
    }

    private static final class ActivityRetainedComponentImpl extends AppRetainedComponent {
      private final ApplicationComponentImpl singletonImpl;

      private final ActivityRetainedComponentImpl self = this;

      private Provider<Object> serviceProvider;

      private ActivityRetainedComponentImpl(ApplicationComponentImpl singletonImpl,
          SavedStateHandleHolder activityRetainedModuleParam) {
        this.singletonImpl = singletonImpl;

        initialize(activityRetainedModuleParam);

      }

      private void initialize(final SavedStateHandleHolder activityRetainedModuleParam) {
        // Cached by DoubleCheck, so each retained component hands out one lifecycle object.
        this.serviceProvider = DoubleCheck.provider(new ActivityRetainedSwitchingProvider(singletonImpl, self, 0));
      }

      @Override
      public ActivityComponentBuilder activityComponentBuilder() {
        return new ActivityComponentBuilderImpl(singletonImpl, self);
      }

      @Override
      public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return (ActivityRetainedLifecycle) serviceProvider.get();
      }

      private static final class ActivityRetainedSwitchingProvider implements Provider<Object> {
        private final ApplicationComponentImpl singletonImpl;

        private final ActivityRetainedComponentImpl self;

        private final int id;

        ActivityRetainedSwitchingProvider(ApplicationComponentImpl singletonImpl,
            ActivityRetainedComponentImpl self, int id) {
          this.singletonImpl = singletonImpl;
          this.self = self;
          this.id = id;
        }

        @Override
        public Object get() {
          // Only id 0 exists at this level; any other id throws AssertionError.
          switch (id) {
            case 0: // dagger.hilt.android.ActivityRetainedLifecycle
            return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

            default: throw new AssertionError(id);
          }
        }
      }
    }

    private static final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
      private final ApplicationComponentImpl singletonImpl;

      private final ActivityRetainedComponentImpl retainedImpl;

      private Activity activity;

      private ActivityComponentBuilderImpl(ApplicationComponentImpl singletonImpl,
          ActivityRetainedComponentImpl retainedImpl) {
        this.singletonImpl = singletonImpl;
        this.retainedImpl = retainedImpl;
      }

      @Override
      public ActivityComponentBuilderImpl activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public AppActivityComponent build() {
        // Throws if activity was never supplied.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityComponentImpl(singletonImpl, retainedImpl, activity);
      }
    }

    private static final class ActivityComponentImpl extends AppActivityComponent {
      private final ApplicationComponentImpl singletonImpl;

      private final ActivityRetainedComponentImpl retainedImpl;

      private final ActivityComponentImpl self = this;

      private ActivityComponentImpl(ApplicationComponentImpl singletonImpl,
          ActivityRetainedComponentImpl retainedImpl, Activity activityParam) {
        this.singletonImpl = singletonImpl;
        this.retainedImpl = retainedImpl;

      }

      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Pairs the known view-model keys with a builder for view-model components that share this
        // activity's parents.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(singletonImpl, retainedImpl));
      }

      @Override
      public void injectPasswordChangeActivity(PasswordChangeActivity passwordChangeActivity) {
      }

      @Override
      public void injectSearchActivity(SearchActivity searchActivity) {
      }

      public Map<Class<?>, Boolean> getViewModelKeys() {
        // LazyClassKeyMap is keyed by class-name strings, so the view-model classes are looked up
        // by name.
        return LazyClassKeyMap.of(ImmutableMap.of(
            PasswordChangeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName,
            PasswordChangeViewModel_HiltModules.KeyModule.provide(),
            SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName,
            SearchViewModel_HiltModules.KeyModule.provide()));
      }
    }

    private static final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {
      private final ApplicationComponentImpl singletonImpl;

      private final ActivityRetainedComponentImpl retainedImpl;

      private SavedStateHandle lifecycleOwner;

      private ViewModelLifecycle viewModelModule;

      private ViewModelComponentBuilderImpl(ApplicationComponentImpl singletonImpl,
          ActivityRetainedComponentImpl retainedImpl) {
        this.singletonImpl = singletonImpl;
        this.retainedImpl = retainedImpl;
      }

      @Override
      public ViewModelComponentBuilderImpl savedStateHandle(SavedStateHandle lifecycleOwner) {
        this.lifecycleOwner = Preconditions.checkNotNull(lifecycleOwner);
        return this;
      }

      @Override
      public ViewModelComponentBuilderImpl viewModelLifecycle(ViewModelLifecycle viewModelModule) {
        this.viewModelModule = Preconditions.checkNotNull(viewModelModule);
        return this;
      }

      @Override
      public AppViewModelComponent build() {
        // Both the SavedStateHandle and the ViewModelLifecycle must have been supplied, or build
        // throws.
        Preconditions.checkBuilderRequirement(lifecycleOwner, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelModule, ViewModelLifecycle.class);
        return new ViewModelComponentImpl(singletonImpl, retainedImpl, lifecycleOwner, viewModelModule);
      }
    }

    private static final class ViewModelComponentImpl extends AppViewModelComponent {
      private final ApplicationComponentImpl singletonImpl;

      private final ActivityRetainedComponentImpl retainedImpl;

      private final ViewModelComponentImpl self = this;

      private Provider<Object> passwordViewModelProvider;

      private Provider<Object> searchViewModelProvider;

      private ViewModelComponentImpl(ApplicationComponentImpl singletonImpl,
          ActivityRetainedComponentImpl retainedImpl, SavedStateHandle lifecycleOwnerParam,
          ViewModelLifecycle viewModelModuleParam) {
        this.singletonImpl = singletonImpl;
        this.retainedImpl = retainedImpl;

        initialize(lifecycleOwnerParam, viewModelModuleParam);

      }

      private SettingRepository createSettingRepository() {
        // Builds a new repository on each call, over the shared Retrofit.
        return new SettingRepository((Retrofit) singletonImpl.retrofitProvider.get());
      }

      private void initialize(final SavedStateHandle lifecycleOwnerParam, final ViewModelLifecycle viewModelModuleParam) {
        // Not wrapped in DoubleCheck, so every get creates a new view model.
        this.passwordViewModelProvider = new ViewModelSwitchingProvider(singletonImpl, retainedImpl, self, 0);
        this.searchViewModelProvider = new ViewModelSwitchingProvider(singletonImpl, retainedImpl, self, 1);
      }

      @Override
      public Map getHiltViewModelMap() {
        // Maps each view-model class name to the provider that creates it; get 0 gives
        // PasswordChangeViewModel and get 1 gives SearchViewModel.
        return LazyClassKeyMap.of(ImmutableMap.of(
            PasswordChangeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, passwordViewModelProvider,
            SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider));
      }

      @Override
      public Map getHiltViewModelAssistedMap() {
        // No assisted view models are registered, so this map is empty.
        return ImmutableMap.of();
      }

      private SearchRepository createSearchRepository() {
        return new SearchRepository((Retrofit) singletonImpl.retrofitProvider.get());
      }

      private static final class ViewModelSwitchingProvider implements Provider<Object> {
        private final ApplicationComponentImpl singletonImpl;

        private final ActivityRetainedComponentImpl retainedImpl;

        private final ViewModelComponentImpl self;

        private final int id;

        ViewModelSwitchingProvider(ApplicationComponentImpl singletonImpl,
            ActivityRetainedComponentImpl retainedImpl, ViewModelComponentImpl self, int id) {
          this.singletonImpl = singletonImpl;
          this.retainedImpl = retainedImpl;
          this.self = self;
          this.id = id;
        }

        @Override
        public Object get() {
          switch (id) {
            case 0: // com.galridex.reader.feature_setting.ui.viewmodel.PasswordChangeViewModel
            // A new SettingRepository is paired with the single shared ContextHelper.
            return new PasswordChangeViewModel(self.createSettingRepository(), (ContextHelper) singletonImpl.contextHelperProvider.get());
            case 1: // com.galridex.reader.feature_home.ui.SearchViewModel
            return new SearchViewModel(self.createSearchRepository());
            default: throw new AssertionError(id);
          }
        }
      }
    }

    private static final class ApplicationSwitchingProvider implements Provider<Object> {
      private final ApplicationComponentImpl singletonImpl;

      private final int id;

      ApplicationSwitchingProvider(ApplicationComponentImpl singletonImpl, int id) {
        this.singletonImpl = singletonImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        // An unknown id throws AssertionError, and each case is reached once per component because
        // the caller wraps it in DoubleCheck.
        switch (id) {
          case 0: // retrofit2.Retrofit
          return RetrofitFactory.provide((OkHttpClient) singletonImpl.okHttpClientProvider.get());

          case 1: // okhttp3.OkHttpClient
          return OkHttpClientFactory.provide();

          case 2: // support.ContextHelper
          // The ContextHelper is built from the application context held by the module.
          return ContextHelperFactory.provide(ApplicationContextModule_ProvideContextFactory.provideContext(singletonImpl.applicationModule));

          default: throw new AssertionError(id);
        }
      }
    }
  }
}
