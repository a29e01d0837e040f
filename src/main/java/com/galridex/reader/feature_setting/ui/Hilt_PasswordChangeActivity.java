/*
 * Base activity that injects PasswordChangeActivity's dependencies through Hilt and hands
 * ViewModel creation to Hilt's factory. Constructors register a context-available listener, so
 * injection happens once the context exists during onCreate. One lazily created
 * ActivityComponentManager backs injection, generatedComponent and the saved-state holder.
 * onCreate prepares that holder and onDestroy clears it.
 */
package com.galridex.reader.feature_setting.ui;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class Hilt_PasswordChangeActivity extends AppCompatActivity implements GeneratedComponentManager {
    /**
     * Declared volatile so the unlocked read in activityComponentManager sees a completely
     * constructed manager after another thread publishes it.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    /**
     * Ensures injection happens at most once, even if the listener is called again.
     */
    private boolean injected = false;

    Hilt_PasswordChangeActivity() {
        super();
        _initHiltInternal();
    }

    Hilt_PasswordChangeActivity(int contentLayoutId) {
        super(contentLayoutId);
        _initHiltInternal();
    }

    /**
     * Runs in every constructor so the listener exists before the context attaches. Registering
     * later would leave the activity uninjected.
     */
    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public GeneratedComponentManager componentManager() {
        return activityComponentManager();
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * Double-checked locking: the outer test avoids the lock after creation, and the inner test
     * keeps a thread that waited on the lock from building a second manager.
     */
    public final ActivityComponentManager activityComponentManager() {
        if (this.componentManager == null) {
            synchronized(this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            // Throws ClassCastException unless this activity's component implements
            // PasswordChangeActivity_GeneratedInjector.
            PasswordChangeActivity_GeneratedInjector injector = ((PasswordChangeActivity_GeneratedInjector) generatedComponent());
            PasswordChangeActivity uncheckedPasswordChangeActivity = UnsafeCasts.<PasswordChangeActivity>unsafeCast(this);
            injector.injectPasswordChangeActivity(uncheckedPasswordChangeActivity);
        }
    }

    private SavedStateHandleHolder savedStateHandleHolder;

    private void initSavedStateHandleHolder() {
        // When the application is not a GeneratedComponentManager, no holder is fetched and the
        // field remains null.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = activityComponentManager().getSavedStateHandleHolder();
            // Only an invalid holder receives the default creation extras. A valid one is left
            // unchanged.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate dispatches the context-available listener, so injection is
        // finished before the holder is initialized.
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against the case where the holder was never set because the application lacked
        // Hilt's component manager.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    @Override
    public final Object generatedComponent() {
        return activityComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory receives the superclass factory to fall back on.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
