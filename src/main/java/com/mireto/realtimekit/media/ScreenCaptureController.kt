/*
 * Starts and stops screen capture from the application context. start stores the same callback in
 * both ScreenCaptureActivity and ScreenCaptureService before it launches the activity. The
 * activity can then report a refusal with null, and the service can report the granted intent.
 */
package com.mireto.realtimekit.media

import android.content.Context
import android.content.Intent

import realtimekit.org.webrtc.ApplicationContextProvider

class ScreenCaptureController {
  fun start(onResult: (Intent?) -> Unit) {
    val apiContext = ApplicationContextProvider.getApplicationContext()
    val intent = Intent(apiContext, ScreenCaptureActivity::class.java).apply {
      // NEW_TASK is required because an application context, not an activity, starts the activity.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    ScreenCaptureActivity.setResultCallback(onResult)
    ScreenCaptureService.setResultCallback(onResult)
    apiContext.startActivity(intent)
  }

  fun stop() {
    stopService {
    }
  }

  /** The screen share's producer went away: the capture stops. */
  fun onProducerDisconnected() = stop()

  fun stopService(callback: () -> Unit) {
    val applicationContext: Context = ApplicationContextProvider.getApplicationContext()
    val intent = Intent(applicationContext, ScreenCaptureService::class.java)
    applicationContext.stopService(intent)
    // The callback runs as soon as the stop is requested, not once the service has actually been
    // destroyed.
    callback()
  }
}
