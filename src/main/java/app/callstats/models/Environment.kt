package app.callstats.models

/** Which call-stats collector a meeting reports to. */
enum class Environment {
    PRODUCTION,
    DEVELOPMENT,
}

/** The meeting's environment as its call stats name it. */
class Environment2(val environment: Environment) {
    fun getMeetingEnv(): String = environment.name.lowercase()
}
