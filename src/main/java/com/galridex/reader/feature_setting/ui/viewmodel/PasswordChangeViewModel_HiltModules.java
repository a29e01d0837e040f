/*
 * Groups two nested holders tied to PasswordChangeViewModel: an abstract method binding it to the
 * ViewModel type, and a key holder whose provide() always returns true. Private constructors
 * prevent any instance.
 */
package com.galridex.reader.feature_setting.ui.viewmodel;

import androidx.lifecycle.ViewModel;

public final class PasswordChangeViewModel_HiltModules {
    private PasswordChangeViewModel_HiltModules() {
    }

    public abstract static class BindsModule {
        private BindsModule() {
        }

        public abstract ViewModel binds(PasswordChangeViewModel vm);
    }

    public static final class KeyModule {
        private KeyModule() {
        }

        public static boolean provide() {
            return true;
        }
    }
}
