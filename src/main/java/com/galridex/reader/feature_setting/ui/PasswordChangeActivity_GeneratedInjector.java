/*
 * Injection entry point the activity component implements to populate PasswordChangeActivity's
 * fields.
 */
package com.galridex.reader.feature_setting.ui;

public interface PasswordChangeActivity_GeneratedInjector {
    void injectPasswordChangeActivity(PasswordChangeActivity passwordChangeActivity);
}
