/*
 * Keeps one optional plugin listener and, when the meeting reports a room join, runs the inherited
 * join handler and then asks that listener to load the active plugins.
 */
package plugin.realtime

import app.meeting2.MeetingListener
import socket.model.WebSocketJoinRoomModel

class ListenerHolder : PluginStore, MeetingListener {
      private var listener: PluginListener? = null

      override fun clearListener() {
          listener = null
      }

    override fun setListener(listener: PluginListener) {
        this.listener = listener
    }

    override fun onJoinRoom(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        super.onJoinRoom(webSocketJoinRoomModel)
        listener?.loadActivePluginsOnStart()
    }
}
