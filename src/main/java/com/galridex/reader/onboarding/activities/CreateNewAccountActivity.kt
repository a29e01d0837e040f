package com.galridex.reader.onboarding.activities

import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.activity.viewModels
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.galridex.reader.retrofit.ErrorDetails
import databinding.AccountFormBinding
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONObject
import verify.VerifyContract
import verify.VerifyViewModel

class CreateNewAccountActivity : BaseActivity2(), kotlinx.coroutines.CoroutineScope,
    IpInfoRepository.IpInfoCallback {

    private lateinit var binding: AccountFormBinding
    private val viewModel: VerifyViewModel by viewModels()

    @Inject
    lateinit var store: DataStore<Preferences>

    @Inject
    lateinit var sharedPreferences: SharedPreferences


    /**
     * Collectors started here are cancelled in onStop, so each onStart begins with a fresh pair
     * and never stacks duplicates.
     */
    override fun onStart() {
        super.onStart()
        launch {
            viewModel.state.collectLatest {
                // Device registration runs on every state emission that reports loaded data, not
                // just the first one.
                if(it.isDataLoaded?.peekContent()==true){
                    // The profile is written before the device is registered. The `!!` throws if
                    // application or ReaderManager.userProfile is null.
                    UserConfig.getInstance(application!!).writeUserIfo(this@CreateNewAccountActivity, ReaderManager.userProfile!!,true)
                    registerDevice()
                }
            }
        }

        launch {
            viewModel.tempData.collectLatest {
                binding.loading = it
            }
        }
    }
    private val items = mutableListOf<JSONObject>()

    override fun onIpInfoReceived(ipInfoJson: JSONObject) {
        Log.d("GjjGj","onIpInfoReceived")
        // Only the latest IP info is kept, so the list holds at most one item.
        items.clear() // clear previous items to avoid duplicates
        items.add(ipInfoJson)
    }

    override fun onIpInfoReceived(ipAddress: String?) {

    }

    override fun onDestroy() {
        // The callback is detached before super.onDestroy runs.
        IpInfoRepository.getInstance(applicationContext).removeIpInfoCallback()
        super.onDestroy()
    }

    private fun registerDevice() {
            FCM.newInstance.registerDeviceWithFCM(
                onSuccess = ::onFCMRegistered,
                onFailure = ::onFailed
            )

    }



    private fun onFCMRegistered(token: String) {
        viewModel.dispatch(
            VerifyContract.RegisterDevice(
                token,
                "android",
                BuildConfig.APPLICATION_ID,
                Build.VERSION.RELEASE,
                Settings.Global.getString(
                    applicationContext.contentResolver,
                    Settings.Global.DEVICE_NAME
                )
            )
        )
    }

    /**
     * When FCM fails, the device is still registered, with "not_found" in place of the token and
     * the same other fields.
     */
    private fun onFailed(error: ErrorDetails) {
        Log.d("FailureListener", error.toString())
        viewModel.dispatch(
            VerifyContract.RegisterDevice(
                "not_found", "android", BuildConfig.APPLICATION_ID, Build.VERSION.RELEASE,
                Settings.Global.getString(
                    applicationContext.contentResolver,
                    Settings.Global.DEVICE_NAME
                )
            )
        )
    }

    override fun onStop() {
        super.onStop()
        coroutineContext.cancelChildren()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
