/*
 * Gives callers the plugin host's active and registered plugin lists by reading them inside the
 * service scope's context, blocking the calling thread until each read returns, and shuts the host
 * down by clearing its plugins before cancelling that scope.
 */
package plugin.realtime

import app.meeting2.MeetingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class PluginsService(private val pluginsController: RealtimePluginHost, private val scope: CoroutineScope) :
    MeetingService() {

    suspend fun shutdown() {
        withContext(scope.coroutineContext) {
            getPluginsController().clearPlugins()
        }
        // Cancelling comes after the clearing, because a withContext on an already cancelled
        // scope's context would throw instead of running clearPlugins.
        scope.cancel()
    }

    fun getPlugins(): List<RealtimePlugin> {
        return runBlocking {
            withContext(scope.coroutineContext) {
                getPluginsController().activePluginList
            }
        }
    }

    /** The active plugins, in the property form the grid reads. */
    val plugins: List<RealtimePlugin> @JvmName("activePlugins") get() = getPlugins()

    fun getPluginStates(): List<RealtimePlugin> {
        return runBlocking {
            withContext(scope.coroutineContext) {
                getPluginsController().registeredPluginList
            }
        }
    }

    fun getPluginsController() = pluginsController
}
