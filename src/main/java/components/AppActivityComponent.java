package components;

import com.galridex.reader.feature_home.ui.SearchActivity_GeneratedInjector;
import com.galridex.reader.feature_setting.ui.PasswordChangeActivity_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * One activity's component: it injects the entry-point activities and hands out the factory that
 * creates their Hilt view models.
 */
public abstract class AppActivityComponent implements ActivityComponent, GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint, PasswordChangeActivity_GeneratedInjector,
    SearchActivity_GeneratedInjector {
}
