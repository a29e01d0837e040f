package callstats

/** The call-stats settings of the domain a meeting runs on. */
class CallStats(val baseDomain: String)
