/*
 * Builds SearchViewModel instances by drawing a SearchRepository from a held provider on each
 * get() and passing it to the view model constructor. newInstance contains the single constructor
 * call. The second create overload converts a javax provider before storing it.
 */
package com.galridex.reader.feature_home.ui;

import dagger.internal.Provider;
import dagger.internal.Providers;


import com.galridex.reader.feature_home.data.SearchRepository;

public final class SearchViewModel_Factory implements Provider<SearchViewModel> {
    private final Provider<SearchRepository> searchRepositoryProvider;

    public SearchViewModel_Factory(Provider<SearchRepository> searchRepositoryProvider) {
        this.searchRepositoryProvider = searchRepositoryProvider;
    }

    @Override
    public SearchViewModel get() {
        // Queries the provider on every call and caches nothing, so each view model gets whatever
        // repository the provider yields at that moment.
        return newInstance(searchRepositoryProvider.get());
    }

    public static SearchViewModel_Factory create(Provider<SearchRepository> searchRepositoryProvider) {
        return new SearchViewModel_Factory(searchRepositoryProvider);
    }

    /**
     * This overload adapts a javax.inject.Provider so both provider kinds share the one constructor.
     */
    public static SearchViewModel_Factory create(javax.inject.Provider<SearchRepository> searchRepositoryProvider) {
        return new SearchViewModel_Factory(Providers.asDaggerProvider(searchRepositoryProvider));
    }

    /**
     * Callers that already hold a repository can call this directly and bypass the provider.
     */
    public static SearchViewModel newInstance(SearchRepository searchRepository) {
        return new SearchViewModel(searchRepository);
    }
}
