/*
 * Holds the auth token, meeting config and base URL fixed at construction, plus a mutable title
 * and timestamp. Equality uses only the three constructor values, so instances that differ only in
 * title or timestamp are equal.
 */
package app.meeting5

class MeetingInfo(val authToken: String, val config: MeetingConfig, val baseUrl: String) {

    var meetingTitle: String? = null
    var timestamp: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingInfo) return false

        if (authToken != other.authToken) return false
        if (config != other.config) return false
        if (baseUrl != other.baseUrl) return false

        return true
    }

    /**
     * Folds the same three fields that equals compares, using the usual multiplier of 31, so equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = authToken.hashCode()
        result = 31 * result + config.hashCode()
        result = 31 * result + baseUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "MeetingInfo(authToken=$authToken, config=$config, baseUrl=$baseUrl)"
    }
}
