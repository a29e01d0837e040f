/*
 * Supplies SearchRepository instances by taking a Retrofit from a held provider on each get() call
 * and passing it to the repository constructor. newInstance is the one place the constructor is
 * called. The two create overloads differ only in the kind of provider they accept.
 */
package com.galridex.reader.feature_home.data;

import dagger.internal.Provider;
import dagger.internal.Providers;


import retrofit2.Retrofit;

public final class SearchRepository_Factory implements Provider<SearchRepository> {
    private final Provider<Retrofit> retrofitProvider;

    public SearchRepository_Factory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public SearchRepository get() {
        // Returns a new repository on every call. Whether the Retrofit inside it is shared depends
        // on the scope of the provider.
        return newInstance(retrofitProvider.get());
    }

    public static SearchRepository_Factory create(Provider<Retrofit> retrofitProvider) {
        return new SearchRepository_Factory(retrofitProvider);
    }

    /**
     * Wraps a javax.inject.Provider so that both provider kinds reach the same constructor.
     */
    public static SearchRepository_Factory create(javax.inject.Provider<Retrofit> retrofitProvider) {
        return new SearchRepository_Factory(Providers.asDaggerProvider(retrofitProvider));
    }

    public static SearchRepository newInstance(Retrofit retrofit) {
        return new SearchRepository(retrofit);
    }
}
