/*
 * Keeps PasswordChangeViewModel's fully qualified class name as a string key, next to a static
 * field of that view model type.
 */
package com.galridex.reader.feature_setting.ui.viewmodel;

public final class PasswordChangeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    static PasswordChangeViewModel keepFieldType;
    public static String lazyClassKeyName = "com.galridex.reader.feature_setting.ui.viewmodel.PasswordChangeViewModel";
}
