package com.galridex.reader.utility

import android.content.Context

/** The kind of screen the app runs on: 1 for a phone, 2 for a tablet (smallest width 600dp or more). */
object DeviceType {
    const val PHONE = 1
    const val TABLET = 2

    fun getScreenType(context: Context): Int =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) TABLET else PHONE
}
