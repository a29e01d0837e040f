package com.galridex.reader.onboarding.activities

import com.galridex.reader.home.activities.BaseActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base of the sign-in screens: the app's BaseActivity (mApp, mSessionUtility) with a coroutine
 * scope on the main thread that ends with the screen.
 */
abstract class BaseActivity2 : BaseActivity(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    override fun onDestroy() {
        coroutineContext.cancel()
        super.onDestroy()
    }
}
