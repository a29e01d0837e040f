/*
 * Runs the audio settings screen. The user picks one of three audio profile types (1, 2 or 4),
 * updates or deletes the stored audio iso record that type 4 relies on, and opens ringtone
 * settings. SettingAudioViewModel holds the current profile type and the audio iso visibility and
 * enabled flags as observable values, and the observers set in onViewCreated redraw the check
 * marks and the update/delete buttons whenever these change. Clicks go to the view model directly
 * or through checkPaiAndRecord, which can open SettingPAIRecordFragment; its result comes back
 * through onActivityResult, which either keeps type 4 or restores the earlier profile. The
 * ringtone panel is shown or hidden again on every resume, based on sign-in state.
 */
package com.belrozo.videobox.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.VideoBoxApplication
import com.belrozo.videobox.common.ZMRingtoneMgr
import com.belrozo.videobox.fragment.settings.ringtone.SettingRingtoneConfigFragment
import com.belrozo.videobox.mainboard.ZmMainBoardMgr
import com.belrozo.videobox.ptapp.SystemInfoHelper
import com.belrozo.videobox.ptapp.ZmPTApp
import com.belrozo.videobox.viewmodel.SettingAudioViewModel
import us.zoom.common.setting.audio.AudioProfileResult
import us.zoom.common.setting.audio.AudioSettingHelper
import us.zoom.libtools.utils.ZmDeviceUtils
import us.zoom.module.api.sign.IZmSignService
import us.zoom.prism.dialog.ZmPrismDialog
import us.zoom.prism.dialog.ZmPrismDialogActions
import us.zoom.prism.dialog.ZmPrismDialogBuilder
import us.zoom.proguard.DebugLog
import us.zoom.proguard.FragmentRouter
import us.zoom.proguard.RingtoneManagers
import us.zoom.proguard.RingtoneNavigator
import us.zoom.proguard.SettingAudioBinding
import us.zoom.proguard.ZmServiceLoader
import us.zoom.uicommon.fragment.ZmBaseFragment
import us.zoom.videomeetings.R

/**
 * A single click listener serves every button and option; onClick picks the action by comparing
 * the clicked view with the bound views.
 */
class SettingAudioFragment : ZmBaseFragment(), View.OnClickListener {
    /**
     * Created lazily and scoped to this fragment; it is read only through the settingViewModel
     * getter.
     */
    private val viewModelLazy = viewModels<SettingAudioViewModel>()

    /**
     * Assigned in onCreateView, so any access before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBindingView: SettingAudioBinding

    companion object {
        private const val TAG = "SettingAudioFragment"

        /**
         * Passed to SettingPAIRecordFragment.show and matched in onActivityResult to tell the
         * recorder's result apart from other results.
         */
        const val REQUEST_CODE_PAI_RECORD = 1025

        @JvmStatic
        fun show(fragment: Fragment?) {
            if (fragment == null) {
                return
            }

            // The Bundle is empty, so the show_as_dialog flag read in initViews is absent and the
            // back button stays visible.
            SimpleActivity.show(
                fragment,
                SettingAudioFragment::class.java.name,
                Bundle(),
                0,
                3,
                false,
                0,
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        mBindingView = SettingAudioBinding.inflate(inflater, container, false)
        return mBindingView.root
    }

    override fun onResume() {
        super.onResume()
        // Sign-in state can change while the screen is in the background, so the ringtone panel is
        // re-evaluated on every resume, not only when the view is created.
        updateSignedInState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an activity, no listeners, observers or view setup are installed, and the screen
        // stays inert.
        if (activity == null) {
            return
        }

        mBindingView.btnBack.setOnClickListener(this)
        mBindingView.btnClose.setOnClickListener(this)

        mBindingView.optionRingtone.setOnClickListener(this)
        mBindingView.optionAutoNoise.setOnClickListener(this)
        mBindingView.optionOriginalSound.setOnClickListener(this)
        mBindingView.optionAudioIso.setOnClickListener(this)

        mBindingView.btnUpdateAudioIso.setOnClickListener(this)
        mBindingView.btnDeleteAudioIso.setOnClickListener(this)

        // init model
        observeViewModel()
        // The view model receives this fragment's lifecycle events; the LiveData observers above
        // are registered first, so they are in place before those events reach it.
        lifecycle.addObserver(settingViewModel)

        // release ringtones
        releaseRingtone()

        // init views
        initViews(view)
    }

    private val settingViewModel: SettingAudioViewModel
        get() = viewModelLazy.value

    private fun observeViewModel() {
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed, while the
        // fragment and its view model may live on.
        settingViewModel.getAudioProfileType().observe(viewLifecycleOwner) {
            val audioProfileType = it.getContent()
            DebugLog.e(TAG, "initModel, audioProfileType:%d", audioProfileType)
            reSelectAudioProfileViews(audioProfileType)
        }

        settingViewModel.getAudioIsoVisible().observe(viewLifecycleOwner) {
            val visible = it.getContent()
            DebugLog.e(TAG, "initModel, visible:%b", visible)
            mBindingView.panelAudioIso.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }

        // When enabled, the audio iso option takes its editability from the profile result; when
        // disabled, it is forced off. Both paths then redraw the update/delete buttons for the
        // current profile type.
        settingViewModel.getAudioIsoEnabled().observe(viewLifecycleOwner) {
            val enable = it.getContent()
            DebugLog.e(TAG, "initModel, enable:$enable")

            if (enable) {
                syncEnableStateFromValue()
            } else {
                syncAudioProfileFromValue()
            }
        }
    }

    private fun initViews(view: View) {
        // If arguments are null, the safe call yields null, which is not true, so the phone layout
        // with a back button is kept.
        if (arguments?.getBoolean("show_as_dialog") == true) {
            mBindingView.btnBack.visibility = View.GONE
            mBindingView.btnClose.visibility = View.VISIBLE
        }

        // On tablets the title bar, title text, back icon and window background are restyled.
        if (ZmDeviceUtils.isTabletNew(VideoBoxApplication.getNonNullInstance())) {
            view.findViewById<View>(R.id.panelTitleBar)
                .setBackgroundColor(resources.getColor(R.color.zm_white))
            (view.findViewById<View>(R.id.txtTitle) as TextView).setTextColor(
                resources.getColor(
                    R.color.zm_v2_txt_primary
                )
            )

            mBindingView.btnBack.setImageDrawable(
                resources.getDrawable(
                    R.drawable.zm_ic_back_tablet
                )
            )
            mBindingView.root.setBackgroundResource(R.drawable.zm_window_bg)
        }

        // When the profile result is marked mandatory, all three profile options are disabled and
        // the user cannot change the profile here.
        val enable = isAudioProfileEditable()

        mBindingView.optionAutoNoise.setEnabled(enable)
        mBindingView.optionOriginalSound.setEnabled(enable)
        mBindingView.optionAudioIso.setEnabled(enable)
    }

    /**
     * Example: type 2 shows only chkOriginalSound and sets the other two to INVISIBLE, which keeps
     * their layout space. A null or unknown type hides all three marks.
     */
    private fun reSelectAudioProfileViews(audioProfileType: Int?) {
        DebugLog.e(
            TAG,
            "reSelectAudioProfileViews, audioProfileType:%d",
            audioProfileType
        )
        // profile types: 1 auto noise, 2 original sound, 4 audio iso
        val list = ArrayList<Pair<Int, View>>().apply {
            add(Pair(1, mBindingView.chkAutoNoise))
            add(Pair(2, mBindingView.chkOriginalSound))
            add(Pair(4, mBindingView.chkAudioIso))
        }

        for (viewPair in list) {
            val view = viewPair.second
            val typeInt = viewPair.first
            view.visibility =
                if (audioProfileType != null && typeInt == audioProfileType) View.VISIBLE else View.INVISIBLE
        }
        updateAudioIsoViews(audioProfileType)
    }

    private fun updateAudioIsoViews(audioProfileType: Int?) {

        // Both buttons appear only when all five conditions hold: type 4 is selected, the option
        // is enabled, the device is supported, capability is not limited and a record exists. For
        // example, type 4 with no stored record hides both buttons.
        if (audioProfileType != 4
            || !mBindingView.optionAudioIso.isEnabled
            || !settingViewModel.isDeviceSupported()
            || settingViewModel.isCapabilityLimited()
            || !AudioSettingHelper.getInstance().hasAudioIso(true)
        ) {
            mBindingView.btnDeleteAudioIso.visibility = View.GONE
            mBindingView.btnUpdateAudioIso.visibility = View.GONE
        } else {
            mBindingView.btnDeleteAudioIso.visibility = View.VISIBLE
            mBindingView.btnUpdateAudioIso.visibility = View.VISIBLE
            // The delete button stays usable while the update button can still be disabled by the
            // view model.
            mBindingView.btnUpdateAudioIso.setEnabled(!settingViewModel.isAudioIsoUpdateDisabled())
        }
    }

    /**
     * Every tracking call in this screen goes through here. pageId defaults to 46, and the dialog
     * handlers pass their own page ids (101 and 110).
     */
    private fun trackingClientInteract(stringIdNumber: Int, pageId: Int = 46) {
        ZmPTApp.getInstance().getCommonApp().trackingClientInteract(
            25,
            stringIdNumber,
            "",
            pageId,
            85,
            0,
            SystemInfoHelper.getDeviceId(),
            "",
            3
        )
    }

    /**
     * Releases the ringtone manager only when the main board exists and is initialized and the
     * ringtone feature is enabled; a null manager is skipped.
     */
    private fun releaseRingtone() {
        val mainboard = ZmMainBoardMgr.getMainboard()
        if (mainboard != null && mainboard.isInitialized()) {
            if (ZMRingtoneMgr.isEnabled()) {
                RingtoneManagers.getRingtoneMgr()
                    ?.let { ringtoneMgr -> ringtoneMgr.release(true) }
            }
        }
    }

    /**
     * Checks run in order: unsupported device, then limited capability. Each shows an
     * informational dialog and returns without touching the profile. If a record exists, type 4 is
     * selected right away and the recorder opens only when isStart is true. With no record, a
     * dialog offers to create one; OK opens the recorder without selecting type 4, and the
     * selection then happens in onActivityResult on success.
     */
    private fun checkPaiAndRecord(isStart: Boolean) {
        if (!settingViewModel.isDeviceSupported()) { // Device not supported
            ZmPrismDialogBuilder(requireContext())
                .setTitle(R.string.zm_title_pai_unavailable_804107)
                .setMessage(R.string.zm_msg_pai_unavailable_device_804107)
                .setPositiveButton(R.string.zm_btn_close, NoOpDialogListener)
                .show()
            return
        }

        if (settingViewModel.isCapabilityLimited()) { // Device is limited
            ZmPrismDialogBuilder(requireContext())
                .setTitle(R.string.zm_title_pai_unavailable_804107)
                .setMessage(R.string.zm_msg_pai_unavailable_cap_804107)
                .setPositiveButton(R.string.zm_btn_close, NoOpDialogListenerAlt)
                .show()
            return
        }

        val enable = AudioSettingHelper.getInstance().hasAudioIso(true)
        if (enable) {
            settingViewModel.selectAudioProfile(4)
            if (isStart) {
                SettingPAIRecordFragment.show(this, REQUEST_CODE_PAI_RECORD)
            }
        } else {
            ZmPrismDialogBuilder(requireContext())
                .setTitle(R.string.zm_title_pai_create_804107)
                .setMessage(R.string.zm_msg_pai_create_804107)
                .setPositiveButton(R.string.zm_btn_ok, object : ZmPrismDialogActions.OnButtonClickListener {
                    override fun onClick(dialog: ZmPrismDialog, which: Int) {
                        SettingPAIRecordFragment.show(
                            this@SettingAudioFragment,
                            REQUEST_CODE_PAI_RECORD
                        )
                        trackingClientInteract(366, 101)
                    }
                })
                .setNegativeButton(R.string.zm_btn_cancel, object : ZmPrismDialogActions.OnButtonClickListener {
                    override fun onClick(dialog: ZmPrismDialog, which: Int) {
                        trackingClientInteract(20, 101)
                    }
                })
                .setCancelable(false)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // RESULT_OK selects type 4. Any other result code, including a cancelled recording,
            // restores the previous profile. Other request codes get only the super handling.
            REQUEST_CODE_PAI_RECORD -> when (resultCode) {
                Activity.RESULT_OK -> {
                    DebugLog.e(TAG, "onActivityResult, save success")
                    settingViewModel.selectAudioProfile(4)
                }
                else -> {
                    settingViewModel.restoreAudioProfile()
                }
            }
        }
    }

    override fun onClick(v: View) {
        if (v == mBindingView.btnBack) {
            closeFragment()
        } else if (v == mBindingView.btnClose) {
            // Unlike the back button, the close button finishes the fragment directly and skips
            // the tablet routing in closeFragment.
            finishFragment(true)
        } else if (v == mBindingView.optionRingtone) {
            openRingtoneConfig()
        } else if (v == mBindingView.optionAutoNoise) {
            selectAutoNoise()
            trackingClientInteract(358)
        } else if (v == mBindingView.optionOriginalSound) {
            selectOriginalSound()
            trackingClientInteract(360)
        } else if (v == mBindingView.optionAudioIso) {
            // Passes false, so with an existing record the tap only selects type 4. The update
            // button passes true to open the recorder as well.
            checkPaiAndRecord(false)
            trackingClientInteract(359)
        } else if (v == mBindingView.btnDeleteAudioIso) {
            confirmDeleteAudioIso()
            trackingClientInteract(369)
        } else if (v == mBindingView.btnUpdateAudioIso) {
            onClickUpdateAudioIso()
            trackingClientInteract(368)
        }
    }

    /**
     * Runs when audio iso is enabled: re-derives whether the option may be edited, then redraws
     * the buttons from the last profile value, which may be null.
     */
    private fun syncEnableStateFromValue() {
        mBindingView.optionAudioIso.setEnabled(isAudioProfileEditable())
        val value = settingViewModel.getAudioProfileType().getValue()
        updateAudioIsoViews(value?.getContent())
    }

    /**
     * Runs when audio iso is disabled: the option is turned off, which makes updateAudioIsoViews
     * hide both buttons.
     */
    private fun syncAudioProfileFromValue() {
        mBindingView.optionAudioIso.setEnabled(false)
        val value = settingViewModel.getAudioProfileType().getValue()
        updateAudioIsoViews(value?.getContent())
    }

    private fun isAudioProfileEditable(): Boolean {
        val audioProfileResult: AudioProfileResult? = AudioSettingHelper.getInstance().getAudioProfileResult()
        // A missing profile result counts as editable. Only a result flagged mandatory blocks
        // editing.
        return audioProfileResult == null || !audioProfileResult.isIs_mandatory()
    }

    private fun closeFragment() {
        // On tablets the close request goes through FragmentRouter to the settings container, and
        // nothing happens if that fragment manager is null. On phones a dialog is dismissed;
        // otherwise the hosting activity is finished.
        if (ZmDeviceUtils.isTabletNew(
                VideoBoxApplication.getNonNullInstance()
            )
        ) {
            val fm = getFragmentManagerByType(1)
            if (fm != null) {
                FragmentRouter.route(
                    "route_action",
                    "fragment_route_close",
                    fm,
                    "tablet_settings_fragment_route"
                )
            }
        } else {
            if (showsDialog) {
                dismiss()
            } else {
                val fragmentActivity = activity
                if (fragmentActivity != null) {
                    fragmentActivity.finish()
                }
            }
        }
    }

    private fun confirmDeleteAudioIso() {
        DebugLog.e(TAG, "onClickBtnDeleteAudioIso")

        ZmPrismDialogBuilder(requireContext())
            .setTitle(R.string.zm_btn_delete_audio_iso_804107)
            .setMessage(R.string.zm_msg_pai_delete_804107)
            .setPositiveButton(R.string.zm_btn_ok, object : ZmPrismDialogActions.OnButtonClickListener {
                override fun onClick(dialog: ZmPrismDialog, which: Int) {
                    settingViewModel.deleteAudioIso()
                    trackingClientInteract(418, 110)
                }
            })
            .setNegativeButton(R.string.zm_btn_cancel, object : ZmPrismDialogActions.OnButtonClickListener {
                override fun onClick(dialog: ZmPrismDialog, which: Int) {
                    trackingClientInteract(20, 110)
                }
            })
            .setCancelable(false)
            .show()
    }

    private fun onClickUpdateAudioIso() {
        DebugLog.e(TAG, "onClickBtnUpdateAudioIso")
        checkPaiAndRecord(true)
    }

    private fun onClickClose() {
        finishFragment(true)
    }

    /**
     * Behaves the same as tapping the audio iso option: no recorder opens when a record already
     * exists.
     */
    private fun onClickSetupAudioIso() {
        checkPaiAndRecord(false)
    }

    private fun selectAutoNoise() {
        settingViewModel.selectAudioProfile(1)
    }

    private fun selectOriginalSound() {
        settingViewModel.selectAudioProfile(2)
    }

    /**
     * Tablets open ringtone settings through the fragment manager from
     * getFragmentManagerByType(1); phones push SettingRingtoneConfigFragment.
     */
    private fun openRingtoneConfig() {
        if (ZmDeviceUtils.isTabletNew(VideoBoxApplication.getNonNullInstance())) {
            val fm = getFragmentManagerByType(1)
            RingtoneNavigator.showRingtoneConfig(fm)
        } else {
            SettingRingtoneConfigFragment.show(this)
        }
    }

    private fun updateSignedInState() {
        val service =
            ZmServiceLoader.getService(IZmSignService::class.java) as IZmSignService?
        val isWebSignedOn = service?.loginApp?.isWebSignedOn()
        // The chain yields null when the service or its login app is missing, and that counts as
        // not signed in. The panel is shown only when web sign-on is true and a ringtone manager
        // exists.
        if (isWebSignedOn == null || !isWebSignedOn) { // Not signed in
            mBindingView.panelRingtone.setVisibility(View.GONE)
        } else {
            if (RingtoneManagers.getRingtoneMgr() == null) {
                mBindingView.panelRingtone.setVisibility(View.GONE)
            } else {
                mBindingView.panelRingtone.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Both listeners do nothing in onClick; the informational dialogs in checkPaiAndRecord use
     * them for their close buttons.
     */
    private object NoOpDialogListener : ZmPrismDialogActions.OnButtonClickListener {
        override fun onClick(dialog: ZmPrismDialog, which: Int) {
            // no-op
        }
    }

    private object NoOpDialogListenerAlt : ZmPrismDialogActions.OnButtonClickListener {
        override fun onClick(dialog: ZmPrismDialog, which: Int) {
            // no-op
        }
    }
}
