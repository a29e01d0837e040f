/*
 * Shows the user's blocked accounts. onCreate sets up the status bar, localized texts and back
 * button, then shows a loader and starts FetchBlockedUsersTask. The task's callback hands the list
 * to populateBlockedUsers, which hides the loader, fills the adapter and shows the empty-state
 * icon when there is nothing to list.
 */
package com.galridex.reader.home.activities

import AppResources.ColorRes
import AppResources.StringRes
import app.adapters.BlockedUsersAdapter
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.BlockedUsersList
import com.galridex.reader.utility.FetchBlockedUsersTask
import com.galridex.reader.utility.LoaderUtility
import com.galridex.reader.utility.enableEdgeToEdge
import app.databinding.ActivityBlockedUsersBinding

class BlockedUsersActivity : BaseActivity() {

    lateinit var binding : ActivityBlockedUsersBinding


    @Override
    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.colorPrimary99))

        binding = ActivityBlockedUsersBinding.inflate(layoutInflater)

        setContentView(binding.root)

        val rootView = binding.rootLayout
        enableEdgeToEdge(rootView, false)

        binding.emptyLayout.txtTitle.setText(ApplicationLevel.getInstance().getSpString(
            StringRes.you_have_not_blocked_any_user_yet, "you_have_not_blocked_any_user_yet"))

        binding.titleText.setText(ApplicationLevel.getInstance().getSpString(
            StringRes.blocked_accounts, "blocked_accounts"))

        binding.backButton.setOnClickListener {
            closeActivity(view = it)
        }

        // The loader stays up until the fetch callback runs populateBlockedUsers, which is the
        // only place that hides it.
        LoaderUtility.show(this@BlockedUsersActivity)
        // THREAD_POOL_EXECUTOR lets this fetch run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        FetchBlockedUsersTask(this@BlockedUsersActivity) { blockedUsersList ->
            populateBlockedUsers(
                blockedUsersList
            )
        }
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }

    private fun closeActivity(view : View) {
        this.finish()
    }

    /**
     * The adapter is set even for a null or empty result, so the list always reflects the latest
     * fetch.
     */
    private fun populateBlockedUsers(blockedUsersList : BlockedUsersList?) {

        LoaderUtility.hide()
        binding.blockedUsersList.adapter = BlockedUsersAdapter(
            this@BlockedUsersActivity,
            blockedUsersList
        )
        // Null and empty both count as no blocked users; the icon is only ever shown here, never
        // hidden again.
        if(blockedUsersList.isNullOrEmpty())
            binding.emptyLayout.titleIcon.visibility = View.VISIBLE
    }



}
