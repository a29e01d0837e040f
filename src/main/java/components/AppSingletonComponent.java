package components;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The application's component: it injects the application and builds the activity-retained
 * components that Hilt's managers ask it for.
 */
public abstract class AppSingletonComponent implements SingletonComponent, GeneratedComponent,
    ApplicationLevelInjector,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
}
