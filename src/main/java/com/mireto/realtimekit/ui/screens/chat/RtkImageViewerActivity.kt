/*
 * Shows one image full-screen. A caller builds the launch intent with createIntent, which stores
 * the URL as an extra. onCreate reads the URL back, hands it to Coil to load asynchronously into
 * the image view, and makes the close button finish the activity.
 */
package com.mireto.realtimekit.ui.screens.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import coil.Coil
import coil.request.ImageRequest
import app.uikit.LayoutIds
import app.uikit.ViewIds

internal class RtkImageViewerActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(LayoutIds.activity_rtk_image_viewer)
		val imageView = findViewById<ImageView>(ViewIds.image_viewer_image_view)
		// Throws IllegalStateException when the extra is absent, so launching without createIntent
		// fails here in onCreate.
		val imageUrl = getImageUrl(intent)
		Coil.imageLoader(imageView.context).enqueue(
			ImageRequest.Builder(imageView.context).data(imageUrl).target(imageView).build(),
		)
		findViewById<AppCompatImageButton>(ViewIds.image_viewer_button_close).setOnClickListener { finish() }
	}

	companion object {
		private const val EXTRA_URL: String = "image_url"

		private fun getImageUrl(intent: Intent): String = intent.extras?.getString(EXTRA_URL)
			?: error("Image URL must be passed")

		fun createIntent(context: Context, imageUrl: String): Intent =
			Intent(context, RtkImageViewerActivity::class.java).apply {
				putExtra(EXTRA_URL, imageUrl)
			}
	}
}
