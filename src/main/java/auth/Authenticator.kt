package auth

import app.callstats.models.Environment2
import logging.Logger2
import models.AuthPayload

/** Holds the peer that call stats are sent for, once it is known, and the environment they go to. */
interface Authenticator {
    val environment: Environment2
    val payload: AuthPayload?

    fun authenticate(authPayload: AuthPayload)
}

class DefaultAuthenticator(private val logger: Logger2, override val environment: Environment2) : Authenticator {
    override var payload: AuthPayload? = null
        private set

    override fun authenticate(authPayload: AuthPayload) {
        logger.info("CallStats::authenticated ${authPayload.peerId} in ${environment.getMeetingEnv()}")
        payload = authPayload
    }
}
