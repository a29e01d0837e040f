/*
 * Inflates the viewer-count layout into this linear layout and keeps a reference to its count
 * label. Both inflating constructors run the same two steps, and the single-argument constructor
 * reaches them through the two-argument one.
 */
package com.mireto.realtimekit.ui.view

import app.uikit.LayoutIds
import app.uikit.ViewIds

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class RtkLivestreamViewerCount : LinearLayout {
	private lateinit var countLabel: RtkLabel

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		inflate(getContext(), LayoutIds.livestream_viewer, this)
		countLabel = findViewById(ViewIds.tvCount)
	}

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int
	) : super(context, attrs, defStyleAttr) {
		inflate(getContext(), LayoutIds.livestream_viewer, this)
		countLabel = findViewById(ViewIds.tvCount)
	}
}
