/*
 * Shows the system screen-capture consent prompt as soon as the activity is created and passes on
 * the user's answer. On approval, the granted intent is stored in ProjectionDataHolder and handed
 * to ScreenCaptureService, which is started in the foreground. On refusal, the stored callback
 * gets null. The activity finishes after any result and clears the callback in onDestroy, so
 * setResultCallback must be called before the activity starts.
 */
package com.mireto.realtimekit.media

import screenshare.ProjectionDataHolder

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle

internal class ScreenCaptureActivity : Activity() {
  companion object {
    /**
     * This lives in the companion, so it is shared by every instance and outlives any one of them
     * until onDestroy clears it.
     */
    private var resultCallback: ((Intent?) -> Unit)? = null

    fun setResultCallback(callback: ((Intent?) -> Unit)?) {
      resultCallback = callback
    }
  }

  private val projectionManager by lazy { fetchProjectionManager() }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // onActivityResult matches request code 100 to know that the reply comes from this prompt.
    startActivityForResult(projectionManager.createScreenCaptureIntent(), 100)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      100 -> {
        if (resultCode == RESULT_OK) {
          data?.let {
            ProjectionDataHolder.instance.setProjectionData(it)
            val serviceIntent = ScreenCaptureService.createIntent(this, RESULT_OK, it)
            startForegroundService(serviceIntent)
          }
        } else {
          resultCallback?.invoke(null)
        }
      }
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
    // This runs for every request code, so the activity never stays open after a reply.
    finish()
  }

  private fun fetchProjectionManager(): MediaProjectionManager {
    return getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
  }

  override fun onDestroy() {
    resultCallback = null
    super.onDestroy()
  }
}
