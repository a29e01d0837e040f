/*
 * Holds one process-wide community session, which startSession replaces and reset clears. The
 * companion's accessors read its fields and return null, or false, when no session exists. The
 * private constructor makes startSession the only way to build one, and startSession stores the
 * application context when there is one.
 */
package app.attachment

import android.content.Context
import components.SessionListener

/**
 * The community session: ids and tokens handed over by the app at start, read by the community
 * Retrofit client and the socket.
 */
class SessionManager private constructor(
    val context: Context,
    val orgId: String?,
    val sessionId: String?,
    val microToken: String?,
    val deviceId: String?,
    val baseUrl: String?,
    val sessionSecret: String?,
    val communityToken: String?,
    val userId: String?,
    val role: String?,
    val tenantId: String?,
    val syncInProgress: Boolean,
    val listener: SessionListener?
) {
    companion object {
        private var session: SessionManager? = null

        @JvmStatic
        fun startSession(
            context: Context, orgId: String?, sessionId: String?, microToken: String?,
            deviceId: String?, baseUrl: String?, sessionSecret: String?, communityToken: String?,
            userId: String?, role: String?, tenantId: String?, syncInProgress: Boolean,
            listener: SessionListener?
        ) {
            session = SessionManager(
                context.applicationContext ?: context, orgId, sessionId, microToken, deviceId,
                baseUrl, sessionSecret, communityToken, userId, role, tenantId, syncInProgress,
                listener
            )
        }

        @JvmStatic
        fun reset() {
            session = null
        }

        /** The community socket's token. */
        val token: String?
            get() = session?.communityToken

        /**
         * An empty base URL is treated the same as a missing one and yields null.
         */
        fun overrideBaseUrl(): String? = session?.baseUrl?.takeIf { it.isNotEmpty() }

        fun bearerToken(): String? = session?.communityToken

        fun authorizationHeader(): String? = session?.sessionSecret

        fun orgId(): String? = session?.orgId

        fun userId(): String? = session?.userId

        fun authToken(): String? = session?.microToken

        /**
         * Reads versionName for the stored context's own package.
         */
        fun appVersion(): String? = session?.context?.let {
            it.packageManager.getPackageInfo(it.packageName, 0).versionName
        }

        /**
         * Both role checks compare exact strings, and a null session or role gives false.
         */
        fun isHost(): Boolean = session?.role == "host"

        fun isCreator(): Boolean = session?.role == "creator"
    }
}
