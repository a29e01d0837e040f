// Stand-in for the Fetch2 download library (not served by the registry): the settings an instance is built from.
package app.meeting.fetch.core

import app.meeting.fetch.FetcherConfiguration

class FetchConfigs private constructor(val configuration: FetcherConfiguration) {
    companion object {
        fun create(configuration: FetcherConfiguration) = FetchConfigs(configuration)
    }
}
