package com.galridex.reader.binding;

import static org.junit.Assert.assertNotNull;

import androidx.lifecycle.ViewModelProvider;

import com.galridex.reader.feature_setting.ui.PasswordChangeActivity;
import com.galridex.reader.feature_setting.ui.viewmodel.PasswordChangeViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The application's component builds the view model of an injected activity: PasswordChangeViewModel
 * has no constructor without arguments, so only the Hilt factory of DaggerApplicationComponent can
 * make it. (Pending until ApplicationLevel, the manifest's application, is in the build.)
 */
@RunWith(RobolectricTestRunner.class)
public class HiltInjectionTest {

    @Test
    public void injectedActivityGetsItsViewModel() {
        PasswordChangeActivity activity = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        assertNotNull(new ViewModelProvider(activity).get(PasswordChangeViewModel.class).getChangePasswordState());
    }
}
