package us.zoom.proguard

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

/** Runs a fragment transaction unless the activity is going away; state loss after onSaveInstanceState is allowed. */
fun FragmentActivity.startSafeTransaction(block: FragmentTransaction.() -> Unit) {
    if (isFinishing || isDestroyed) return
    supportFragmentManager.beginTransaction().apply(block).commitAllowingStateLoss()
}
