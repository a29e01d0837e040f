package featureflag

/** The feature flags of one participant identity. */
class FeatureFlagService(val identity: String)
