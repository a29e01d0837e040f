/*
 * Plays an item through a course player fragment or, when the intent's HLS flag is set, as a live
 * stream with a chat panel. Every path attaches a VideoPlayerFragment2 that receives key, back,
 * permission, picture-in-picture and state-saving events. onCreate reads intent extras, restores
 * or creates the fragments, seeds the watch-time view model and registers a receiver that finishes
 * the screen on a "finish_activity" broadcast. Chat visibility follows three static flags shared
 * by every instance; the chat fragment's callbacks update them, and they are saved and restored
 * across recreation. Leaving the app enters picture-in-picture, and exiting it marks the screen so
 * finish removes the whole task.
 */
package com.galridex.reader.activity;

import AppResources.StringRes;
import AppResources.IdRes;
import AppResources.DrawableRes;
import app.catalog.WatchTimeViewModel;

import com.galridex.reader.R;



import app.databinding.ExoPlayerBinding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.ChatFragment;
import com.galridex.reader.fragments.CoursePlayerFragment;
import com.galridex.reader.fragments.VideoPlayerFragment2;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import listeners.CompletionListener;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Hosts the {@link VideoPlayerFragment2} and, for HLS streams, the live chat UI.
 */
public class ExoPlayerActivity extends AppCompatActivity  implements ChatFragment.ChatListener, View.OnClickListener, CompletionListener {

    /**
     * Static, so the value outlives this instance and is visible to any other instance; written to
     * and read back from the saved-state bundle under "is_live".
     */
    public static Boolean isLive = false;
    /**
     * Together with isChatEnabled this gates the chat toolbar, placeholder and live indicator: all
     * three show only when both flags are true.
     */
    public static Boolean isLiveChat = true;
    public static Boolean isChatEnabled = true;
    private String itemId = "", itemTitle = "", chatToken;
    private SessionUtility sessionUtility;
    private ApplicationLevel appLevel;
    private ImageView sendButton;
    private EditText chatInput;
    private LinearLayout chatInputContainer, controlsBar;
    private LinearLayout chatToolbar;
    private RelativeLayout dummyChatContainer;
    private Boolean isHls = false;
    FrameLayout embedFrame,hlsFrame;
    CoursePlayerFragment videoFragment;
    VideoPlayerFragment2 liveStreamFragment;
    ExoPlayerBinding binding;
    public Bundle savedState;
    /**
     * Set only when picture-in-picture is left while the media receiver is registered; it makes
     * finish remove the whole task instead of just this screen.
     */
    private boolean finishing;
    /**
     * Non-null only while in picture-in-picture; onPictureInPictureModeChanged and onDestroy clear
     * it after unregistering, so it is never unregistered twice from this code.
     */
    private BroadcastReceiver pipReceiver;

    private void sendChatMessage() {
        String message = chatInput.getText().toString();
        if (!message.equals("")) {
            // replaceAll treats the separator as a regex, so every line break is removed and a
            // multi-line entry is sent as one line.
            String str = message.replaceAll(System.getProperty("line.separator"), "");
            // The input is cleared before the fragment lookup, so if no chat fragment is found the
            // typed text is discarded rather than kept for a retry.
            clearChatInput();

            // Get the chat fragment and send the message
            ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(IdRes.chat_frame);
            if (chatFragment != null) {
                chatFragment.sendMessage(str);
            }
        }
    }

    /**
     * The typing row is hidden in both orientations. Portrait only sets the fullscreen flag and
     * shows the HLS chat chrome, while landscape goes fully immersive and hides that chrome so the
     * video fills the screen. Non-HLS playback only gets the system UI change.
     */
    private void applyLayoutForOrientation() {
        chatInputContainer.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            if(isHls)
            {
                controlsBar.setVisibility(View.VISIBLE);
                chatToolbar.setVisibility(View.VISIBLE);
                binding.liveIndicator.setVisibility(View.VISIBLE);
                dummyChatContainer.setVisibility(View.VISIBLE);
            }
        } else {

            hideSystemUi();
            if(isHls)
            {
                controlsBar.setVisibility(View.GONE);
                chatToolbar.setVisibility(View.GONE);
                binding.liveIndicator.setVisibility(View.GONE);
                dummyChatContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Example: isChatEnabled true and isLiveChat false hides the toolbar, placeholder and live
     * indicator. The real input row stays hidden here in every case, and the placeholder stands in
     * for it.
     */
    private void updateChatVisibility() {
        chatToolbar.setVisibility(isChatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
        dummyChatContainer.setVisibility(isChatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
        chatInputContainer.setVisibility( View.GONE);
        binding.liveIndicator.setVisibility(!isChatEnabled || !isLiveChat ? View.GONE:View.VISIBLE);

    }
    private void clearChatInput() {
        chatInput.setText("");
    }
    /**
     * Acts only when the input has focus, so tapping the video while not typing changes nothing.
     * It drops the draft, closes the keyboard and swaps the placeholder for the input row.
     */
    private void handleChatFocusLoss() {
        if (chatInput.hasFocus()) {
            clearChatInput();
            chatInput.clearFocus();
            hideKeyboard(chatInput);
            chatInputContainer.setVisibility(View.VISIBLE);
            dummyChatContainer.setVisibility(View.GONE);

        }
    }
    /**
     * Only called on a fresh HLS start. On recreation the fragment manager brings the existing
     * chat fragment back instead. replace swaps out any fragment already in the container, so a
     * repeat call leaves one chat fragment, not two.
     */
    private void addChatFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ChatFragment chatFragment= new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ITEM_ID", itemId);
        bundle.putString("ITEM_TITLE", itemTitle);
        // The first name comes from the stored session, not from the intent.
        bundle.putString("FNAME", sessionUtility.getString("fname"));
        bundle.putString("CHAT_TOKEN", chatToken);
        chatFragment.setArguments(bundle);
        chatFragment.setChatListener(this);
        ft.replace(binding.chatContainer.getId(), chatFragment);
        ft.commit();
    }
    public void pauseLiveStream() {
        VideoPlayerFragment2 fragment = liveStreamFragment;
        if (fragment != null) {
            fragment.pausePlayback();
        }
    }

    /**
     * Delegates to the fragment's quality dialog; nothing happens when no live-stream fragment is
     * set.
     */
    public void resumeLiveStream() {
        VideoPlayerFragment2 fragment = liveStreamFragment;
        if (fragment != null) {
            fragment.showQualityDialog();
        }
    }
    public void stopLiveStream() {
        VideoPlayerFragment2 fragment = liveStreamFragment;
        if (fragment != null) {
            fragment.stopPlayback();
        }
    }
    /**
     * Returns the fragment's hasQualityOptions result, or false when no fragment is set.
     */
    public boolean isLiveStreamActive() {
        VideoPlayerFragment2 fragment = liveStreamFragment;
        if (fragment != null) {
            return fragment.hasQualityOptions();
        }
        return false;
    }
    /**
     * Used on the landscape path. When chat is on, the real input row replaces the placeholder;
     * when off, both are hidden. The placeholder is hidden in both branches.
     */
    public void setChatEnabled(boolean enabled) {
        isChatEnabled = enabled;
        chatToolbar.setVisibility(enabled && isLiveChat ? View.VISIBLE:View.GONE);
        if(enabled && isLiveChat) {

            dummyChatContainer.setVisibility( View.GONE);
            chatInputContainer.setVisibility(View.VISIBLE);
        }else {
            dummyChatContainer.setVisibility( View.GONE);
            chatInputContainer.setVisibility(View.GONE);
        }

    }
    @Override
    public void onChatCleared() {

    }

    @Override
    public void onChatBlockedChanged(boolean isBlocked) {
        // INVISIBLE rather than GONE keeps the send button's space so the input row does not
        // shift. The hint switches to a localized message while typing is disabled.
        if(isBlocked) {
            sendButton.setVisibility(View.INVISIBLE);
            chatInput.setHint(appLevel.getLocalizedString(StringRes.chat_blocked_user_msg, "chat_blocked_user_msg"));
            chatInput.setEnabled(false);
        }else {
            sendButton.setVisibility(View.VISIBLE);
            chatInput.setHint(appLevel.getLocalizedString(StringRes.enter_chat_hint, "enter_chat_hint"));
            chatInput.setEnabled(true);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        VideoPlayerFragment2 fragment = liveStreamFragment;
        if (fragment != null) {

            // The fragment sees each key first; because || short-circuits, the activity's default
            // handling runs only when the fragment does not consume the event.
            return fragment.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void finish() {
        // finishAndRemoveTask also drops the task from recents, which matters after
        // picture-in-picture, where this screen may sit in its own task.
        if (finishing) {

            // Close all activities in the task when finishing
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onLiveStateChanged(boolean isLive, boolean isLiveChat) {

        if(isLiveChat)
            ExoPlayerActivity.isLiveChat = isLive;
        ExoPlayerActivity.isChatEnabled = isLive;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setChatEnabled(isChatEnabled);
        else
            updateChatVisibility();
    }

    @Override
    public void onBackPressed() {
        VideoPlayerFragment2 fragment = liveStreamFragment;
        // With a live-stream fragment present, back handling belongs entirely to it and the
        // activity's default back action is not run.
        if (fragment != null) {

            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == IdRes.back_button)
            onBackPressed();
        else if (v.getId() == IdRes.send_chat) {
            sendChatMessage();
        } else if (v.getId() == IdRes.dummy_chat_container) {
            chatInputContainer.setVisibility(View.GONE);
            dummyChatContainer.setVisibility(View.VISIBLE);
            chatInput.requestFocus();
        }  else if ((v.getId() == IdRes.thumbnail || v.getId() == IdRes.timer_view)&& isChatEnabled) {
            handleChatFocusLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayoutForOrientation();
        // liveStreamFragment is always assigned in onCreate; videoFragment only exists for non-HLS
        // items, hence the guard.
        liveStreamFragment.updateLayoutForOrientation();
        if(!isHls)
            videoFragment.updateLayoutForOrientation();


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ExoPlayerBinding.inflate(getLayoutInflater());
        // Edge-to-edge is applied to the inflated layout before it becomes the content view.
        EdgeToEdgeKt.enableEdgeToEdge(this, binding.mainLayout, false);

        // The view model is scoped to this activity, so it survives configuration changes and is
        // shared with fragments that request it from the activity.
        WatchTimeViewModel viewModel = new ViewModelProvider(this).get(WatchTimeViewModel.class);

        setContentView(binding.getRoot());
        itemId = getIntent().getStringExtra("ITEM_ID");
        itemTitle = getIntent().getStringExtra("ITEM_TITLE");
        chatToken = getIntent().getStringExtra("CHAT_TOKEN");
        sessionUtility = SessionUtility.getInstance(this);
        appLevel = ApplicationLevel.getInstance();
        isHls = getIntent().getBooleanExtra("HLS", false);
        embedFrame = binding.embedFrame;
        hlsFrame = binding.hlsFrame;
        if(isHls) {
            embedFrame.setVisibility(View.VISIBLE);
            hlsFrame.setVisibility(View.GONE);
        } else {
            hlsFrame.setVisibility(View.VISIBLE);
            embedFrame.setVisibility(View.GONE);
        }

        // On recreation the chat flags come from the bundle written by onSaveInstanceState; a
        // fresh HLS start keeps the static values and adds the chat fragment instead.
        if(isHls && savedInstanceState != null) {
            isLive = savedInstanceState.getBoolean("is_live");
            isChatEnabled = savedInstanceState.getBoolean("is_chat_enabled");
            isLiveChat = savedInstanceState.getBoolean("is_live_chat");
        } else if(isHls) {
            addChatFragment();
        }


        chatToolbar = binding.chatToolbar;
        ImageView userImage = binding.avatar;
        chatInput = binding.chatInput;
        chatInputContainer = binding.chatInputContainer;
        controlsBar = binding.controlsBar;
        TextView title = binding.title;
        dummyChatContainer = binding.dummyChatContainer;
        sendButton = binding.sendButton;



        title.setText(itemTitle);
        sendButton.setOnClickListener(this);
        chatInputContainer.setOnClickListener(this);


        savedState = savedInstanceState;
        // After recreation the fragment manager has already restored the fragment, so looking it
        // up by container id avoids adding a second player on top of it.
        VideoPlayerFragment2 videoPlayerFragment = savedInstanceState != null
                ? (VideoPlayerFragment2) getSupportFragmentManager().findFragmentById(binding.liveStreamContainer.getId())
                : null;
        if (videoPlayerFragment == null) {
            videoPlayerFragment = VideoPlayerFragment2.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(binding.liveStreamContainer.getId(), videoPlayerFragment)
                    .commit();
        }
        // Assigned whether the fragment was restored or newly created. The add transaction is
        // committed asynchronously, so the new fragment may not yet be attached when onCreate
        // returns.
        liveStreamFragment = videoPlayerFragment;

        // This block sets the final visibility of the two frames and overrides the earlier
        // assignment: a non-HLS item shows the course player in embedFrame, and an HLS item shows
        // hlsFrame.
        if(!isHls) {
            embedFrame.setVisibility(View.VISIBLE);
            hlsFrame.setVisibility(View.GONE);
            CoursePlayerFragment coursePlayerFragment = savedInstanceState != null
                    ? (CoursePlayerFragment) getSupportFragmentManager().findFragmentById(binding.embedFrame.getId())
                    : null;
            if (coursePlayerFragment == null) {
                coursePlayerFragment = CoursePlayerFragment.newInstance(); // Create a new instance
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(binding.embedFrame.getId(), coursePlayerFragment)
                        .commit();
            }
            videoFragment = coursePlayerFragment;
        }
        else {
            embedFrame.setVisibility(View.GONE);
            hlsFrame.setVisibility(View.VISIBLE);
        }

        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        double totalWatchTime = getIntent().getDoubleExtra("TOTAL_WATCH_TIME", 0);
        // Any missing watch-time extra defaults to 0.
        viewModel.setWatchTime(getIntent().getDoubleExtra("ALLOWED_WATCH_TIME", 0), getIntent().getDoubleExtra("CRITICAL_TIME_SPENT", 0), totalWatchTime);
        AppUtils.registerReceiver(this, finishReceiver, new IntentFilter("finish_activity"), true);
            // Fetch and apply profile image
            String userImageUrl = ApiUrls.Companion.getEndpointUrl(ApiEnvironment.BASE_URL.name()) +
                    "profile/" + (appLevel.getUserId()) + "/thumb";
            Glide.with(ExoPlayerActivity.this)
                    .load(userImageUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .error(R.drawable.avatar)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(userImage);

    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so any "finish_activity" broadcast
     * delivered in between closes this screen.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("finish_activity"))
                finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        if (pipReceiver != null) {
            unregisterReceiver(pipReceiver);
            pipReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The player is released before the new intent is stored. Fields that onCreate read from
        // the old intent, such as the item id, title and chat token, are not re-read here.
        liveStreamFragment.releaseAndReset();

        setIntent(intent);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                              Configuration newConfig) {

        // Leaving picture-in-picture while the media receiver exists marks the task for removal on
        // finish and restores the player controls. A receiver that is already unregistered raises
        // IllegalArgumentException, which is caught.
        if (!isInPictureInPictureMode && pipReceiver != null) {
            // Handle PiP mode exit
            finishing = true;  // Set flag to finish the entire task
            liveStreamFragment.showControls();
            try {
                unregisterReceiver(pipReceiver);
                pipReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (isInPictureInPictureMode) {
            // Handle PiP mode entry
            pipReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !"media_control".equals(intent.getAction())) return;

                    intent.getIntExtra("control_type", 0);

                    }
            };
            AppUtils.registerReceiver(this, pipReceiver, new IntentFilter("media_control"), true);
            // Entering picture-in-picture switches the player to audio-only mode after the
            // receiver is registered.
            liveStreamFragment.enterAudioOnlyMode();
        }
        // CREATED means the activity is stopped, as when the picture-in-picture window is
        // dismissed, so the player gets its back handling to close out.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {

            liveStreamFragment.onBackPressed();
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VideoPlayerFragment2 fragment = liveStreamFragment;
        if (fragment != null) {
            fragment.onStoragePermissionResult(grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate; the fragment adds its own state to the
        // same bundle.
        outState.putBoolean("is_live", isLive);
        outState.putBoolean("is_live_chat", isLiveChat);
        outState.putBoolean("is_chat_enabled", isChatEnabled);
        if (liveStreamFragment != null) {
            liveStreamFragment.saveState(outState);
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Any navigation away, such as pressing home, enters picture-in-picture instead of
        // stopping playback.
        enterPictureInPicture();
    }
    public void enterPictureInPicture() {
        enterPictureInPictureMode();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only outside portrait: the system may reveal the bars when focus is lost, so immersive
        // mode is reapplied when focus returns.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (hasFocus)
                hideSystemUi();
        }

        super.onWindowFocusChanged(hasFocus);
    }
    public void hideSystemUi() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars temporarily; they hide again on their own
        // without a focus change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
