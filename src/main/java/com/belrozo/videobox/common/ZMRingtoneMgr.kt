package com.belrozo.videobox.common

import us.zoom.proguard.RingtoneManagers

/** Ringtones are on where the core ships any. */
object ZMRingtoneMgr {
    @JvmStatic fun isEnabled(): Boolean = RingtoneManagers.getRingtoneMgr()?.ringtones?.isNotEmpty() == true
}
