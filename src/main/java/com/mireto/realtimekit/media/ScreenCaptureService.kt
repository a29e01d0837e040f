/*
 * Runs as a foreground service while the granted capture intent is used. Each start command first
 * moves the service into the foreground with the notification built by ScreenShareNotification. It
 * then passes the intent stored under "DATA" to the callback held in the companion. Destroying the
 * service clears that callback.
 */
package com.mireto.realtimekit.media

import android.app.Service
import android.content.Context
import android.content.Intent

import notifications.ScreenShareNotification

/**
 * Service which holds the screen-capture permission from the user
 */
internal class ScreenCaptureService : Service() {
  companion object {
    private var resultCallback: ((Intent) -> Unit)? = null

    fun setResultCallback(callback: ((Intent) -> Unit)?) {
      resultCallback = callback
    }

    /**
     * The intent carries the keys "ACTION", "RESULT_CODE" and "DATA", but onStartCommand reads
     * only "DATA".
     */
    fun createIntent(context: Context, resultCode: Int, data: Intent): Intent {
      return Intent(context, ScreenCaptureService::class.java).apply {
        putExtra("ACTION", "START")
        putExtra("RESULT_CODE", resultCode)
        putExtra("DATA", data)
      }
    }
  }

  override fun onBind(intent: Intent?): Nothing? {
    return null
  }

  override fun onDestroy() {
    super.onDestroy()
    resultCallback = null
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // The service enters the foreground before the callback runs, so any capture work done in the
    // callback starts inside a foreground service.
    ScreenShareNotification.instance.createForegroundNotification(this).also {
      startForeground(it.first, it.second)
    }

    intent?.getParcelableExtra<Intent>("DATA")?.let {
      resultCallback?.invoke(it)
    }
    // With START_NOT_STICKY, the system does not restart the service after killing it.
    return START_NOT_STICKY
  }
}
