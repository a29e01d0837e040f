package com.galridex.reader;

/** The app's build constants, as a Gradle build would generate them. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galridex.reader";

    private BuildConfig() {
    }
}
