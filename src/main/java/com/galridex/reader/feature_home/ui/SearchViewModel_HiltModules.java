/*
 * Groups two nested holders tied to SearchViewModel: an abstract method binding it to the
 * ViewModel type, and a key holder whose provide() always returns true. Private constructors block
 * instantiation.
 */
package com.galridex.reader.feature_home.ui;

import androidx.lifecycle.ViewModel;

public final class SearchViewModel_HiltModules {
    private SearchViewModel_HiltModules() {
    }

    public abstract static class BindsModule {
        private BindsModule() {
        }

        public abstract ViewModel binds(SearchViewModel vm);
    }

    public static final class KeyModule {
        private KeyModule() {
        }

        public static boolean provide() {
            return true;
        }
    }
}
