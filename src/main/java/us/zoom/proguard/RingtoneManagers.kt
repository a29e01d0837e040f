package us.zoom.proguard

import androidx.fragment.app.FragmentManager
import com.belrozo.videobox.fragment.settings.ringtone.SettingRingtoneConfigFragment

/** The PT app core's ringtone manager. */
object RingtoneManagers {
    private val ringtoneMgr = RingtoneMgr()

    @JvmStatic fun getRingtoneMgr(): RingtoneMgr? = ringtoneMgr
}

/** Opens the ringtone settings in the given fragment manager, as a dialog. */
object RingtoneNavigator {
    @JvmStatic fun showRingtoneConfig(fm: FragmentManager?) {
        fm?.let { SettingRingtoneConfigFragment().show(it, SettingRingtoneConfigFragment::class.java.name) }
    }
}
