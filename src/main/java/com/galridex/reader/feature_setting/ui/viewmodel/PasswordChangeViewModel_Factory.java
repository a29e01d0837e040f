/*
 * Builds PasswordChangeViewModel instances by drawing a SettingRepository and a ContextHelper from
 * two held providers on each get(), then passing both to the view model constructor in that order.
 * newInstance is the only place that constructor is called. The two create overloads differ only
 * in the provider kind they accept, and javax providers are converted before construction.
 */
package com.galridex.reader.feature_setting.ui.viewmodel;

import dagger.internal.Provider;
import dagger.internal.Providers;


import support.ContextHelper;

import com.galridex.reader.feature_setting.data.SettingRepository;

public final class PasswordChangeViewModel_Factory implements Provider<PasswordChangeViewModel> {
    private final Provider<SettingRepository> settingRepositoryProvider;

    /**
     * This field is named resourceProvider but holds a Provider of ContextHelper. get() unwraps
     * it before construction.
     */
    private final Provider<ContextHelper> resourceProvider;

    public PasswordChangeViewModel_Factory(Provider<SettingRepository> settingRepositoryProvider,
                                           Provider<ContextHelper> resourceProvider) {
        this.settingRepositoryProvider = settingRepositoryProvider;
        this.resourceProvider = resourceProvider;
    }

    @Override
    public PasswordChangeViewModel get() {
        // Both providers are queried on every call, repository first, and nothing is cached here.
        // Each view model therefore receives whatever instances the providers return at that
        // moment, which may or may not be shared depending on their scope.
        return newInstance(settingRepositoryProvider.get(), resourceProvider.get());
    }

    public static PasswordChangeViewModel_Factory create(
            Provider<SettingRepository> settingRepositoryProvider,
            Provider<ContextHelper> resourceProvider) {
        return new PasswordChangeViewModel_Factory(settingRepositoryProvider, resourceProvider);
    }

    /**
     * Each javax.inject.Provider is wrapped independently. The argument order must stay the same as the
     * constructor's: repository first, then resources.
     */
    public static PasswordChangeViewModel_Factory create(
            javax.inject.Provider<SettingRepository> settingRepositoryProvider,
            javax.inject.Provider<ContextHelper> resourceProvider) {
        return new PasswordChangeViewModel_Factory(Providers.asDaggerProvider(settingRepositoryProvider),
                Providers.asDaggerProvider(resourceProvider));
    }

    /**
     * Callers holding both dependencies can build the view model directly and skip the providers.
     * Here the parameter named resourceProvider is the ContextHelper instance itself.
     */
    public static PasswordChangeViewModel newInstance(SettingRepository settingRepository,
                                                      ContextHelper resourceProvider) {
        return new PasswordChangeViewModel(settingRepository, resourceProvider);
    }
}
