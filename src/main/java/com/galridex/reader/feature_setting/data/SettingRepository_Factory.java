/*
 * Supplies SettingRepository instances by taking a Retrofit from a held provider on every get()
 * and passing it to the repository constructor. newInstance holds the only construction path. Both
 * create overloads end in the same constructor, and the javax variant wraps its provider first.
 */
package com.galridex.reader.feature_setting.data;

import dagger.internal.Provider;
import dagger.internal.Providers;


import retrofit2.Retrofit;

public final class SettingRepository_Factory implements Provider<SettingRepository> {
    private final Provider<Retrofit> retrofitProvider;

    public SettingRepository_Factory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public SettingRepository get() {
        // Creates a new repository on each call. Any sharing of the Retrofit instance depends on
        // the provider's scope.
        return newInstance(retrofitProvider.get());
    }

    public static SettingRepository_Factory create(Provider<Retrofit> retrofitProvider) {
        return new SettingRepository_Factory(retrofitProvider);
    }

    /**
     * Adapts a javax.inject.Provider into the internal Provider type expected by the constructor.
     */
    public static SettingRepository_Factory create(javax.inject.Provider<Retrofit> retrofitProvider) {
        return new SettingRepository_Factory(Providers.asDaggerProvider(retrofitProvider));
    }

    public static SettingRepository newInstance(Retrofit retrofit) {
        return new SettingRepository(retrofit);
    }
}
