package rtc

import livestream.StreamInfo
import network.models.IceServersWrapper
import network.models.IpDetailsResponsePayload
import network.models.PluginAuthResponse
import observability.PostRtkLogs

/** The meeting's REST API as the livestream, plugin, stats and log parts call it. */
interface ApiService {
    val baseUrl: String

    suspend fun startLivestream()

    suspend fun stopLivestream()

    suspend fun getActiveLivestreamId(): String

    suspend fun getActiveLivestreamInfo(): StreamInfo

    suspend fun authorizePlugin(pluginId: String): PluginAuthResponse

    suspend fun fetchLocation(ip: String, enrich: Boolean = true): IpDetailsResponsePayload?

    suspend fun getIceServers(): IceServersWrapper

    suspend fun sendLogs(logs: PostRtkLogs?)
}
