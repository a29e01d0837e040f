package app.telritra

/** The feature flags and config values of the meeting's identity. */
interface FeatureFlagProvider {
    fun isFeatureEnabled(featureName: String): Boolean

    fun getConfigValue(configName: String): String
}
