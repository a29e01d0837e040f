/*
 * Shared base for activities: the application singleton is taken at construction and the session
 * utility in onCreate, so subclasses must call super.onCreate before using mSessionUtility.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.SessionUtility

abstract class BaseActivity : AppCompatActivity() {

    internal var mApp: ApplicationLevel
    internal lateinit var mSessionUtility: SessionUtility
    init {
        mApp = ApplicationLevel.getInstance()
    }


     /**
      * Sets FLAG_SECURE only if a sync is in progress at the moment of the call; the flag is not
      * cleared afterwards.
      */
     fun addScreenshotSecurity() {
        if (mApp.isSyncInProgress) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSessionUtility = SessionUtility.getInstance(this@BaseActivity)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow is treated the same as back.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
