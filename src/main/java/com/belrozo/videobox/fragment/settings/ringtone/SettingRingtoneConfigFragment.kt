/*
 * Builds the ringtone list as a RadioGroup from the core ringtone manager when the view is
 * created, and releases that manager when the view is destroyed.
 */
package com.belrozo.videobox.fragment.settings.ringtone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.belrozo.videobox.SimpleActivity
import us.zoom.proguard.RingtoneManagers
import us.zoom.uicommon.fragment.ZmBaseFragment

/** The ringtone settings: the core's ringtones, the chosen one checked; choosing one plays it. */
class SettingRingtoneConfigFragment : ZmBaseFragment() {
    companion object {
        @JvmStatic fun show(fragment: Fragment) {
            SimpleActivity.show(fragment, SettingRingtoneConfigFragment::class.java.name, Bundle(), 0, 0, false, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mgr = RingtoneManagers.getRingtoneMgr()
        return RadioGroup(inflater.context).apply {
            // Each button's tag holds its list index, which the change listener passes to select;
            // with no manager the group stays empty.
            mgr?.ringtones?.forEachIndexed { i, name ->
                addView(RadioButton(context).apply { id = View.generateViewId(); text = name; isChecked = i == mgr.selected; tag = i })
            }
            // Set after all buttons are added, so checking the chosen one during construction
            // selects nothing; only later taps reach select.
            setOnCheckedChangeListener { group, checkedId -> mgr?.select(group.findViewById<View>(checkedId).tag as Int) }
        }
    }

    override fun onDestroyView() {
        RingtoneManagers.getRingtoneMgr()?.release(true)
        super.onDestroyView()
    }
}
