package com.belrozo.videobox

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import us.zoom.uicommon.activity.ZMActivity

/** An activity that shows one fragment, named by class in its intent, with the fragment's arguments. */
open class SimpleActivity : ZMActivity() {
    companion object {
        /**
         * Opens the fragment's screen from [fragment]; a positive request code brings its result
         * back to that fragment. A dialog-style screen gets "show_as_dialog" in its arguments.
         */
        @JvmStatic
        fun show(
            fragment: Fragment, fragmentClass: String, args: Bundle, requestCode: Int,
            animType: Int, showAsDialog: Boolean, flags: Int,
        ) {
            if (showAsDialog) args.putBoolean("show_as_dialog", true)
            val intent = Intent(fragment.requireContext(), SimpleActivity::class.java)
                .putExtra("fragmentClass", fragmentClass)
                .putExtra("fragmentArguments", args)
                .putExtra("animType", animType)
                .addFlags(flags)
            if (requestCode > 0) {
                @Suppress("DEPRECATION")
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val fragmentClass = intent.getStringExtra("fragmentClass")
        if (fragmentClass == null) {
            finish()
            return
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass)
        fragment.arguments = intent.getBundleExtra("fragmentArguments")
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    fun findMainFragment(): Fragment? = supportFragmentManager.findFragmentById(android.R.id.content)
}
