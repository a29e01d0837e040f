/*
 * Both accessors return the Context from ZmBaseApplication, and !! turns a null there into a
 * NullPointerException.
 */
package com.belrozo.videobox

import android.content.Context
import us.zoom.libtools.ZmBaseApplication

object VideoBoxApplication {
    fun getGlobalContext(): Context = ZmBaseApplication.a()!!

    fun getNonNullInstance(): Context = getGlobalContext()
}
