/*
 * Holds a meeting's auth token, initial audio and video flags and base domain.
 */
package app.meeting.config

class AuthConfig @JvmOverloads constructor(
  val authToken: String,
  val audioEnabled: Boolean,
  val videoEnabled: Boolean,
  val baseDomain: String = "dyte.io",
) {
  companion object
}
