// Stand-in for the Fetch2 download library (not served by the registry): a missing or bad configuration.
package app.meeting.fetch.exception

class FetchConfigException(message: String) : RuntimeException(message)
