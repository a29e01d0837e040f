package com.galridex.reader.onboarding.activities

import android.content.SharedPreferences
import android.os.CountDownTimer
import androidx.activity.viewModels
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.galridex.reader.utility.CategoryRepository
import databinding.LoginBinding
import javax.inject.Inject
import org.json.JSONObject
import verify.VerifyViewModel

class LoginActivity : BaseActivity2(), kotlinx.coroutines.CoroutineScope,
    IpInfoRepository.IpInfoCallback {

    private lateinit var binding: LoginBinding

    private val viewModel: VerifyViewModel by viewModels()


    /**
     * Public, so code outside this class can set it before or during login.
     */
    var isForceLogin = false

    private var providerId: String? = null

    private var countDownTimer: CountDownTimer? = null

    private var gso: GoogleSignInOptions? = null

    private var mGoogleSignInClient: GoogleSignInClient? = null

    @Inject
    lateinit var store: DataStore<Preferences>

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * CategoryRepository is initialised before getInstance. The result arrives through this
     * activity's onIpInfoReceived.
     */
    fun fetchIpInfoAsync() {
        CategoryRepository.init()
        CategoryRepository.getInstance().getIpInfoJson(this)
    }

    override fun onIpInfoReceived(ipInfoJson: JSONObject) {

    }

    override fun onIpInfoReceived(ipAddress: String?) {
        TODO("Not yet implemented")
    }

}
