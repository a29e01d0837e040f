/*
 * Builds the app-wide dependency component on demand and injects the ApplicationLevel subclass
 * exactly once at start. ApplicationComponentManager holds a supplier that creates the component
 * from DaggerApplicationComponent with an ApplicationContextModule wrapping this app. onCreate
 * injects before handing on to MultiDexApplication.
 */
package com.galridex.applicationlevel;

import androidx.multidex.MultiDexApplication;

import components.ApplicationLevelInjector;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A Multi-dex base Application
 */
abstract class BaseApplication extends MultiDexApplication implements GeneratedComponentManagerHolder {
  // Acts as a lock and prevents multiple inject calls.
  private boolean initialized = false;
  /**
   * The supplier runs when the manager first needs the component. BaseApplication.this gives the
   * module the application itself as its context.
   */
  private final ApplicationComponentManager componentHolder = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerApplicationComponent.applicationComponentBuilder()
          .setApplicationModule(new ApplicationContextModule(BaseApplication.this)).build();
    }
  });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ApplicationComponentManager componentManager() {
    return componentHolder;
  }

  /**
   * The initialized flag makes repeat calls do nothing. The cast to ApplicationLevel throws
   * ClassCastException if the running subclass is any other type.
   */
  protected void injectMembers() {
    if (!initialized) {
      initialized = true;
      ((ApplicationLevelInjector) generatedComponent()).injectApplicationLevel((ApplicationLevel) UnsafeCasts.unsafeCast(this));
    }
  }


  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so ApplicationLevel's own setup, which follows its
    // super call, sees the injected state.
    injectMembers();
    super.onCreate();
  }
}
