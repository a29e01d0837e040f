/*
 * Base activity that injects SearchActivity's dependencies through Hilt and routes its ViewModel
 * creation through Hilt's factory. Each constructor registers a context-available listener, so
 * injection runs when the context becomes available during onCreate. A lazily built
 * ActivityComponentManager is shared by injection, generatedComponent and the saved-state holder.
 * onCreate sets up the SavedStateHandleHolder and onDestroy clears it.
 */
package com.galridex.reader.feature_home.ui;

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

public abstract class Hilt_SearchActivity extends AppCompatActivity implements GeneratedComponentManager {
    /**
     * It is volatile so that a thread reading it outside the lock sees a fully built manager once
     * another thread has assigned it.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    /**
     * Makes inject() a one-time action even if the context-available callback fires more than
     * once.
     */
    private boolean injected = false;

    Hilt_SearchActivity() {
        super();
        _initHiltInternal();
    }

    Hilt_SearchActivity(int contentLayoutId) {
        super(contentLayoutId);
        _initHiltInternal();
    }

    /**
     * Both constructors call this so the listener is in place before the context is attached. A
     * listener added after that point would never trigger injection.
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

    public final ActivityComponentManager activityComponentManager() {
        // First check skips locking once the manager exists. The second check inside the lock
        // stops a thread that waited on the lock from replacing a manager another thread just
        // created.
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
            // The component returned for this activity must implement
            // SearchActivity_GeneratedInjector, otherwise this cast throws ClassCastException.
            SearchActivity_GeneratedInjector injector = ((SearchActivity_GeneratedInjector) generatedComponent());
            // The unchecked cast holds only when the running instance is a SearchActivity.
            SearchActivity uncheckedSearchActivity = UnsafeCasts.<SearchActivity>unsafeCast(this);
            injector.injectSearchActivity(uncheckedSearchActivity);
        }
    }

    private SavedStateHandleHolder savedStateHandleHolder;

    private void initSavedStateHandleHolder() {
        // If the application does not implement GeneratedComponentManager, the holder field stays
        // null and onDestroy skips clearing it.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = activityComponentManager().getSavedStateHandleHolder();
            // Extras are set only when the holder reports itself invalid, so an already valid
            // holder keeps its existing extras.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, and it dispatches the context-available listener, so
        // injection has completed before the holder is set up.
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initSavedStateHandleHolder skipped setup because the application is not a
        // GeneratedComponentManager.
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
        // Delegates to Hilt's activity factory and passes the superclass factory along as the
        // fallback.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
