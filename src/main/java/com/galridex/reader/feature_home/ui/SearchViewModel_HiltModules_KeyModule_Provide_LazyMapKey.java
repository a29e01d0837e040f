/*
 * Holds the same SearchViewModel class-name key string, together with a field of that type.
 */
package com.galridex.reader.feature_home.ui;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
    static SearchViewModel keepFieldType;
    public static String lazyClassKeyName = "com.galridex.reader.feature_home.ui.SearchViewModel";
}
