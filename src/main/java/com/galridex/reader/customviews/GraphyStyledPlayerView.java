/*
 * Stacks two full-size children in a FrameLayout: a StyledPlayerView with its own controller
 * switched off, then the app's control view, added after it so it draws on top. Almost every
 * public method only forwards to one of the two, and setPlayer hands the same player to both. The
 * useController flag decides whether the controls can be shown and whether they receive key
 * events.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

/**
 * The course player's view: ExoPlayer's StyledPlayerView shows the video, subtitles and ads, and
 * the app's GraphyStyledPlayerControlView on top of it holds the controls.
 */
public class GraphyStyledPlayerView extends FrameLayout implements AdViewProvider {

    private final StyledPlayerView videoView;
    private final GraphyStyledPlayerControlView controls;
    private boolean useController = true;

    public GraphyStyledPlayerView(Context context) {
        this(context, null);
    }

    public GraphyStyledPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        videoView = new StyledPlayerView(context);
        // The built-in controller is off so that only the app's control view shows and reacts.
        videoView.setUseController(false);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controls = new GraphyStyledPlayerControlView(context, null);
        // Added second, so it is drawn above the video and its ad group.
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the same player on both children so the picture and the controls follow one player.
     */
    public void setPlayer(@Nullable Player player) {
        videoView.setPlayer(player);
        controls.setPlayer(player);
    }

    public void setErrorMessageProvider(@Nullable ErrorMessageProvider<? super PlaybackException> provider) {
        videoView.setErrorMessageProvider(provider);
    }

    public void setPlayerEventsListener(GraphyStyledPlayerControlView.PlayerControlListener listener, boolean isPortrait,
            boolean isLive, boolean hideSubtitleOnSettings, String title, boolean isAudioOnly,
            boolean showSubtitleButton, boolean isTrackSelectionEnabled, boolean isSpeedVisible) {
        controls.setPlayerEventsListener(listener, isPortrait, isLive, hideSubtitleOnSettings, title, isAudioOnly,
                showSubtitleButton, isTrackSelectionEnabled, isSpeedVisible);
    }

    /** Lays the controls out for the screen's orientation. */
    public void setPortraitMode(boolean isPortrait) {
        if (isPortrait) {
            controls.setControllerViewForPortrait();
        } else {
            controls.setControllerViewForLandscape();
        }
    }

    public void setControllerViewForPortrait() {
        controls.setControllerViewForPortrait();
    }

    public void setControllerViewForLandscape() {
        controls.setControllerViewForLandscape();
    }

    public void setNextPrevButtonLabel(String nextLabel, String previousLabel) {
        controls.setNextPrevButtonLabel(nextLabel, previousLabel);
    }

    public void hideNextPrevButtons() {
        controls.hidePreviousNextButtons();
    }

    public void disableNextButton() {
        controls.disableNextButton();
    }

    public void disablePreviousButton() {
        controls.disablePreviousButton();
    }

    public void hideFullscreenButton() {
        controls.disableFullscreenButton();
    }

    /** Shows the rewind and fast-forward buttons (the player seeks 10 s each way). */
    public void initControllerButtons() {
        controls.setShowRewindButton(true);
        controls.setShowFastForwardButton(true);
    }

    public void initSettingsButton() {
        controls.showSettingsButton();
    }

    /** A tap on the picture shows the controls, or hides them when they show. */
    public void initGestureControls() {
        // The listener goes on the video view beneath the controls; because showing goes through
        // showController, a tap cannot bring the controls up while useController is false, though
        // hiding still works.
        videoView.setOnClickListener(v -> {
            if (controls.isControllerVisible()) {
                hideController();
            } else {
                showController();
            }
        });
    }

    /** A live stream has no seek bar or times to show. */
    public void enableHlsMode() {
        controls.hideTimeViews();
    }

    public void setCaptionsEnabled(boolean enabled) {
        controls.setSubtitleOn(enabled);
    }

    /**
     * GONE takes the controls out of layout and touch handling; together with the checks in
     * showController and dispatchKeyEvent, this keeps them hidden and deaf to keys until they are
     * turned back on.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
        controls.setVisibility(useController ? VISIBLE : GONE);
    }

    public void showController() {
        if (useController) {
            controls.showController();
        }
    }

    /**
     * Unlike showController, hiding ignores useController.
     */
    public void hideController() {
        controls.hideController();
    }

    public void hideControllerImmediately() {
        controls.hideControllerNow();
    }

    /**
     * Only the video view gets the lifecycle calls; the controls view is not told of resume or
     * pause.
     */
    public void onResume() {
        videoView.onResume();
    }

    public void onPause() {
        videoView.onPause();
    }

    /** The view that shows the picture, scaled for pinch zoom. */
    public View getContentFrame() {
        return videoView;
    }

    /**
     * Ads are laid out in the video view's group, which sits beneath the app's controls.
     */
    @Override
    public ViewGroup getAdViewGroup() {
        return videoView.getAdViewGroup();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the controls are in use they get each key first; a key they don't consume, or any
        // key while they are off, goes through the FrameLayout's normal dispatch.
        return (useController && controls.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }
}
