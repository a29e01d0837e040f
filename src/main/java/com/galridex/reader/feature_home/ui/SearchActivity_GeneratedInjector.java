/*
 * Single injection entry point that the activity component implements to fill SearchActivity's
 * fields.
 */
package com.galridex.reader.feature_home.ui;

public interface SearchActivity_GeneratedInjector {
    void injectSearchActivity(SearchActivity searchActivity);
}
