/*
 * Drives a media controller overlay: it inflates a control layout, binds its buttons, time bar and
 * text views to an ExoPlayer Player, and forwards many clicks to a host PlayerControlListener. A
 * single ComponentListener receives player events, scrubbing, most clicks and popup dismissals. It
 * routes them to update methods that return early while the view is hidden or detached, so
 * attaching and setPlayer both end in updateAll. One PopupWindow hosts a RecyclerView whose
 * adapter switches between a settings list, a speed list and track lists that write
 * TrackSelectionParameters overrides. setPlayerEventsListener supplies the host, the mode flags
 * and the animator's managed views.
 */
package com.galridex.reader.customviews;

import exoplayer.ArrayRes;
import exoplayer.DimenRes;
import exoplayer.DrawableRes;
import exoplayer.IdRes;
import exoplayer.IntegerRes;
import exoplayer.LayoutRes;
import exoplayer.PluralsRes;
import exoplayer.StringRes;
import exoplayer.StyleableRes;
import exoplayer.TimeBarStyleableRes;
import com.galridex.reader.R;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;

import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import com.galridex.reader.utility.ScreenUtils;


import com.google.android.exoplayer2.source.TrackGroup;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Child views come from the inflated layout and are looked up once in the constructor. Player
 * state reaches them through ComponentListener and the update methods, while the settings popup
 * and its adapters are built once and reused for every page.
 */
public class GraphyStyledPlayerControlView extends FrameLayout {



    static {
        // Runs once when the class is loaded and adds the "goog.exo.ui" module name to
        // ExoPlayerLibraryInfo's registered modules.
        ExoPlayerLibraryInfo.registerModule("goog.exo.ui");
    }

    /**
     * Speeds offered in the speed list. Index i pairs with the i-th label of the
     * exo_controls_playback_speeds array read in the constructor, and selectNearestSpeed maps the
     * player's current speed onto one of these indices.
     */
    private static final float[] PLAYBACK_SPEEDS =
            new float[] {0.25f, 0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    /**
     * Upper bound in ms for the wait between progress refreshes. It is also the polling delay
     * while paused and the largest value setTimeBarMinUpdateInterval accepts.
     */
    private static final long MAX_UPDATE_INTERVAL_MS = 1000;
    /**
     * A timeline with more windows than this never gets the combined multi-window time bar.
     */
    private static final int MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR = 100;
    /**
     * Compared against window and period durations to detect an unknown duration, and passed as
     * the seek position when an ended player is restarted.
     */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /**
     * Playback-state values compared with Player.getPlaybackState(); these are the only states
     * this class checks by name.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_ENDED = 4;


    /**
     * Listener to be notified about changes of the visibility of the UI control.
     */
    public interface VisibilityListener {

        /**
         * Called when the visibility changes.
         *
         * @param visibility The new visibility.
         */
        void onVisibilityChange(int visibility);
    }

    public interface ProgressUpdateListener {
    }


    /**
     * Host callback for most button clicks and for hide requests. setPlayerEventsListener sets it,
     * and it stays null until then.
     */
    private  PlayerControlListener playerEventsListener;
    /**
     * Decides which fullscreen icon is shown. It starts as the inverse of the isPortrait argument
     * and flips on each fullscreen click.
     */
    private boolean isFullscreen;

    public void setProgressUpdateListener(ProgressUpdateListener progressUpdateListener) {
    }

    /**
     * Set by setPlayerEventsListener and forced false for audio-only or live content. The settings
     * click passes it to onSettingsClicked and may clear it.
     */
    private boolean showSubtitleButton = false;
    /**
     * Whether the settings click may report track selection as shown; live content and
     * hideSubtitleOnSettings both override it to false in the report.
     */
    private boolean isTrackSelectionEnabled = false;

    /**
     * Only setPlayerEventsListener writes this field, and only to true. While it is true, the
     * settings click reports track selection as hidden.
     */
    private boolean isLive = false;

    /**
     * Hooks into the hosting screen. Each button in onClick, the fullscreen click and each hide
     * request maps to exactly one of these methods.
     */
    public interface PlayerControlListener {

        void onSpeedClicked();

        /**
         * Receives the three visibility flags worked out in the settings-button branch of onClick.
         */
        void onSettingsClicked(boolean showSubtitle, boolean showTrackSelection, boolean showSpeed);

        void next();

        void previous();

        /**
         * Called after isFullscreen has been flipped and the icon swapped, so the host sees the
         * new state.
         */
        void onFullscreenClicked();


        /**
         * Called before every hide request that is not skipped for audio-only mode.
         */
        void onControllerVisibilityChange();

        void onPipClicked();

        void onCaptionsClicked();

        void onBackClicked();
    }

    /**
     * Cleared only while showSettingsWindow dismisses an already open popup before reshowing it.
     * This way onDismiss restarts the hide timer for user dismissals but not for that internal
     * swap.
     */
    private boolean isPopupAutoDismiss;

    /**
     * Row indexes of the top-level settings list: row 0 is playback speed and row 1 is audio
     * track. They match the order of the settings array built in the constructor, and
     * showSettingsPage and the sub-text updates rely on that order.
     */
    private static final int SETTINGS_TRACKS_POSITION = 1;
    private static final int SETTINGS_SIMPLE_OPTIONS_POSITION = 0;


    /**
     * Subtitle track list. Its items also decide the subtitle button's icon, description and
     * enabled state.
     */
    private TrackSelectionAdapter trackSelectionAdapter;

    /**
     * Audio track list. It also writes the current audio choice into the sub-text of settings row
     * 1.
     */
    private  AudioTrackAdapter audioTrackAdapter;

    private  PlaybackSpeedAdapter playbackSpeedAdapter;

    /**
     * Copy-on-write, so a listener can add or remove listeners while notifyVisibilityListeners is
     * iterating over them.
     */
    private  final CopyOnWriteArrayList<VisibilityListener> visibilityListeners;

    private Player player;

    private SettingsAdapter settingsAdapter;
    /**
     * One popup and one RecyclerView are reused for every settings page; only the adapter changes.
     */
    private PopupWindow settingsPopupWindow;
    private RecyclerView settingsRecyclerView;
    /**
     * Pixel gap kept between the popup and the edges of this view, used both for sizing and for
     * positioning.
     */
    private int settingsWindowMargin;

    /**
     * Auto-hide timeout in ms: 5000 unless the show_timeout attribute overrides it.
     */
    private int showTimeoutMs;
    private int repeatToggleModes;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow; the update methods return early
     * while it is false.
     */
    private boolean isAttached;
    /**
     * True while the user drags the time bar. While set, updateProgress does not overwrite the
     * position text with the player position.
     */
    private boolean isScrubbing;

    /**
     * Shows, hides and auto-hides the child views registered with it through setManagedView.
     */
    private ControlsVisibilityAnimator controlsVisibilityAnimator;
    /**
     * The requested mode, set by setShowMultiWindowTimeBar. isMultiWindowTimeBar is the effective
     * value and is true only when the timeline also passes canShowMultiWindowTimeBar.
     */
    private boolean showMultiWindowTimeBar;
    private boolean isMultiWindowTimeBar;
    /**
     * The previous default comes from the show_previous_button attribute. Both flags are used when
     * setPlayerEventsListener registers the previous and next buttons with the animator.
     */
    boolean showPreviousButton = true;
    boolean showNextButton = true;
    /**
     * Reused buffers for ad marker times and played flags. updateTimeline grows them, and only the
     * first totalAdGroupCount entries are meaningful.
     */
    private long[] adGroupTimesMs;
    private boolean[] playedAdGroups;
    /**
     * Caller-supplied markers from setExtraAdGroupMarkers, always equal in length and appended
     * after the timeline's own markers.
     */
    private long[] extraAdGroupTimesMs;
    private boolean[] extraPlayedAdGroups;
    /**
     * Start of the current window in ms on the time bar's scale. In multi-window mode it is the
     * sum of the durations of earlier windows; otherwise it is 0. updateProgress adds it to the
     * player position.
     */
    private  long windowStartTimeMs;

    /**
     * Shared by every Util.getStringForTime call that formats position and duration text, so no
     * new builder is created per update.
     */
    private  final StringBuilder formatBuilder;
    private  final Formatter formatter;
    /**
     * Scratch objects filled by Timeline.getPeriod and getWindow. Their contents are valid only
     * until the next such call.
     */
    private  final Timeline.Period period;
    private  final Timeline.Window window;
    private final ComponentListener componentListener;

    /**
     * A single method reference to updateProgress kept in a field, so removeCallbacks can cancel
     * the exact Runnable that postDelayed scheduled.
     */
    private final Runnable updateProgressAction;

    @Nullable private final TextView durationView;
    @Nullable private final  TextView positionView;
    @Nullable private final TextView titleView;
    private LinearLayout topControls;

    private LinearLayout nextLayout;
    private LinearLayout seekbarLayout;
    private ImageView defaultAudioImage;

    /**
     * Each of these views is looked up by id and is null when the inflated layout lacks it.
     */
    @Nullable private final ImageButton fullscreenButton;
    @Nullable private final View settingsButton;
    @Nullable private final View pipButton;
    @Nullable private final ImageButton subtitleButton;
    @Nullable private final View audioTrackButton;
    @Nullable private final View subtitleButtonPlaceholder;
    @Nullable private final TimeBar timeBar;
    @Nullable private final View playPauseButton;
    @Nullable private final TextView previousButton;
    @Nullable private final TextView nextButton;
    @Nullable private final View speedButton;
    @Nullable private final View backButton;


    /**
     * When the layout has no exo_rew view, this text view acts as the rewind button and shows the
     * seek increment in seconds; otherwise it is null. The fast-forward pair follows the same
     * rule.
     */
    @Nullable private final TextView rewindWithAmountView;
    @Nullable private final View rewindButton;
    @Nullable private final TextView fastForwardWithAmountView;
    @Nullable private final View fastForwardButton;
    @Nullable private final View vrButton;

    private  Resources resources;

    /**
     * Alphas for enabled and disabled buttons, taken from integer percentage resources divided by
     * 100, so a value of 50 becomes 0.5.
     */
    private  float enabledAlpha;
    private  float disabledAlpha;


    /**
     * Audio-only mode stops hideController and hideControllerAfterDelay from hiding the controls.
     */
    private boolean isAudioOnly = false;
    /**
     * When true, the settings click clears showSubtitleButton and reports track selection as
     * hidden.
     */
    private boolean hideSubtitleOnSettings = false;
    private boolean isSpeedVisible = false;

    public void setTitleHidden(boolean visible) {
       // A true argument hides the title with INVISIBLE, which keeps its layout space; false makes
       // it visible again.
       if (visible){
           titleView.setVisibility(View.INVISIBLE);
       }else {
           titleView.setVisibility(View.VISIBLE);
       }
    }

    private int timeBarMinUpdateIntervalMs;
    private TrackNameProvider trackNameProvider;


    private Drawable subtitleOnDrawable ;
    private Drawable subtitleOffDrawable;
    private String subtitleOnDescription;
    private String subtitleOffDescription;

    private Drawable fullscreenExitDrawable ;
    private Drawable fullscreenEnterDrawable;
    private String fullscreenExitDescription;
    private String fullscreenEnterDescription;


    public GraphyStyledPlayerControlView(
            Context context,
            @Nullable AttributeSet attrs) {
        // Delegates with default style attribute 0.
        this(context, attrs, 0);
    }

    public GraphyStyledPlayerControlView(
            Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        // Uses the same attrs both for the FrameLayout itself and as the attribute set read for
        // controller options.
        this(context, attrs, defStyleAttr, attrs);
    }

    public GraphyStyledPlayerControlView(
            Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            @Nullable AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr);
        // Defaults that the StyledPlayerControlView attributes below may override. The layout id
        // must be resolved before inflation, which is why the attributes are read first.
        int controllerLayoutId = R.layout.graphy_styled_player_control_view;
        showTimeoutMs = 5000;
        repeatToggleModes = 0;
        timeBarMinUpdateIntervalMs = 200;
        boolean animationEnabled = true;
        // Without playback attributes, every default above stays in place.
        if (playbackAttrs != null) {
            TypedArray a =
                    context
                            .getTheme()
                            .obtainStyledAttributes(
                                    playbackAttrs, StyleableRes.StyledPlayerControlView, defStyleAttr, 0);
            try {
                controllerLayoutId =
                        a.getResourceId(
                                StyleableRes.StyledPlayerControlView_controller_layout_id, controllerLayoutId);
                showTimeoutMs = a.getInt(StyleableRes.StyledPlayerControlView_show_timeout, showTimeoutMs);
                repeatToggleModes = readRepeatToggleModes(a, repeatToggleModes);
                a.getBoolean(StyleableRes.StyledPlayerControlView_show_rewind_button, true);
                a.getBoolean(StyleableRes.StyledPlayerControlView_show_fastforward_button, true);
                showPreviousButton =
                        a.getBoolean(StyleableRes.StyledPlayerControlView_show_previous_button, showPreviousButton);
                // Goes through the setter so the value is clamped to the 16 to 1000 ms range.
                setTimeBarMinUpdateInterval(
                        a.getInt(
                                StyleableRes.StyledPlayerControlView_time_bar_min_update_interval,
                                timeBarMinUpdateIntervalMs));
                animationEnabled =
                        a.getBoolean(StyleableRes.StyledPlayerControlView_animation_enabled, true);
            } finally {
                // A TypedArray must be recycled, and the finally block does so even if a read
                // throws.
                a.recycle();
            }
        }
        // Inflates the control layout as children of this view; every findViewById lookup below
        // depends on it.
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        // This container takes focus only when none of its descendants wants it, so buttons such
        // as play/pause get focus first.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Created before any setOnClickListener call below, because that listener is passed to
        // most of the buttons.
        componentListener = new ComponentListener();
        this.visibilityListeners =
                new CopyOnWriteArrayList<>();
        period = new Timeline.Period();
        window = new Timeline.Window();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        adGroupTimesMs = new long[0];
        playedAdGroups = new boolean[0];
        extraAdGroupTimesMs = new long[0];
        extraPlayedAdGroups = new boolean[0];
        // Built once so the same instance is posted and removed in updateProgress and
        // onDetachedFromWindow.
        updateProgressAction = this::updateProgress;
        durationView = findViewById(IdRes.exo_duration);
        positionView = findViewById(IdRes.exo_position);
        titleView = findViewById(R.id.video_title);
        topControls = findViewById(R.id.top_controls);
        nextLayout = findViewById(R.id.next_layout);
        seekbarLayout = findViewById(R.id.seekbar_layout);
        defaultAudioImage = findViewById(R.id.default_audio_image);
        fullscreenButton = findViewById(IdRes.exo_fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(this::onFullscreenClick);
        }
        settingsButton = findViewById(IdRes.exo_settings);
        pipButton = findViewById(R.id.pip_mode);

        if (settingsButton != null) {
            settingsButton.setOnClickListener(componentListener);
        }
        if (pipButton != null) {
            pipButton.setVisibility(View.VISIBLE);
            pipButton.setOnClickListener(componentListener);
        }


        subtitleButton = findViewById(IdRes.exo_subtitle);
        if (subtitleButton != null) {
            subtitleButton.setOnClickListener(componentListener);
        }
        audioTrackButton = findViewById(IdRes.exo_playback_speed);
        if (audioTrackButton != null) {
                audioTrackButton.setOnClickListener(componentListener);
        }

        subtitleButtonPlaceholder = findViewById(IdRes.exo_audio_track);
        if (subtitleButtonPlaceholder!= null) {
            subtitleButtonPlaceholder.setOnClickListener(componentListener);
        }
        TimeBar customTimeBar = (TimeBar) findViewById(IdRes.exo_progress);
        View timeBarPlaceholder = findViewById(IdRes.exo_progress_placeholder);
        // Three cases. A time bar already in the layout is used as is. Otherwise a placeholder is
        // replaced by a new DefaultTimeBar. With neither, timeBar is null and every time bar
        // update is skipped.
        if (customTimeBar != null) {
            this.timeBar = customTimeBar;
        } else if (timeBarPlaceholder != null) {
            // Propagate attrs as timebarAttrs so that DefaultTimeBar's custom attributes are transferred,
            // but standard attributes (e.g. background) are not.
            DefaultTimeBar defaultTimeBar =
                    new DefaultTimeBar(
                            context, null, 0, playbackAttrs, TimeBarStyleableRes.ExoStyledControls_TimeBar);
            // The new bar takes the placeholder's id, layout params and child index, so it sits in
            // the same slot of the same parent.
            defaultTimeBar.setId(IdRes.exo_progress);
            defaultTimeBar.setLayoutParams(timeBarPlaceholder.getLayoutParams());
            ViewGroup parent = ((ViewGroup) timeBarPlaceholder.getParent());
            int timeBarIndex = parent.indexOfChild(timeBarPlaceholder);
            parent.removeView(timeBarPlaceholder);
            parent.addView(defaultTimeBar, timeBarIndex);
            this.timeBar = defaultTimeBar;
        } else {
            this.timeBar = null;
        }
        if (timeBar != null) {
            // Through this listener, scrub start, move and stop reach ComponentListener.
            timeBar.addListener(componentListener);
        }
        playPauseButton = findViewById(IdRes.exo_play_pause);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(componentListener);
        }

        previousButton = findViewById(IdRes.exo_prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(componentListener);
        }
        nextButton = findViewById(IdRes.exo_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(componentListener);
        }
        speedButton = findViewById(R.id.player_speed);
        if(speedButton != null){
            speedButton.setOnClickListener(componentListener);
        }
        backButton = findViewById(R.id.back_button);
        if(backButton != null){
            backButton.setOnClickListener(componentListener);
        }
        // Font applied to the text views that show rewind and fast-forward amounts.
        Typeface typeface = ResourcesCompat.getFont(context, R.font.roboto_medium_numbers);
        View rewButton = findViewById(IdRes.exo_rew);
        rewindWithAmountView = rewButton == null ? findViewById(IdRes.exo_rew_with_amount) : null;
        if (rewindWithAmountView != null) {
            rewindWithAmountView.setTypeface(typeface);
        }
        // The rewind target is the exo_rew view if present, otherwise the with-amount text view,
        // and it may end up null.
        rewindButton = rewButton == null ? rewindWithAmountView : rewButton;
        if (rewindButton != null) {
            rewindButton.setOnClickListener(componentListener);
        }

        View ffwdButton = findViewById(IdRes.exo_ffwd);
        fastForwardWithAmountView = ffwdButton == null ? findViewById(IdRes.exo_ffwd_with_amount) : null;
        if (fastForwardWithAmountView != null) {
            fastForwardWithAmountView.setTypeface(typeface);
        }
        fastForwardButton = ffwdButton == null ? fastForwardWithAmountView : ffwdButton;
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(componentListener);
        }
        resources = context.getResources();
        // Read once here; setButtonEnabled uses these values for every enable or disable.
        enabledAlpha = (float) resources.getInteger(IntegerRes.exo_media_button_opacity_percentage_enabled) / 100;
        disabledAlpha =
                (float) resources.getInteger(IntegerRes.exo_media_button_opacity_percentage_disabled) / 100;
        vrButton = findViewById(IdRes.exo_vr);
        if (vrButton != null) {
            // The VR button starts disabled; setVrButtonListener enables it once a non-null
            // listener is given.
            setButtonEnabled(false, vrButton);
        }
        controlsVisibilityAnimator = new ControlsVisibilityAnimator(this);
        // Auto-hide follows the animation_enabled attribute, which is true when absent.
        controlsVisibilityAnimator.setAutoHideEnabled(animationEnabled);
        // Top-level settings rows. Their order must match SETTINGS_SIMPLE_OPTIONS_POSITION (0,
        // speed) and SETTINGS_TRACKS_POSITION (1, audio track).
        String[] settings = new String[]{resources.getString( StringRes.exo_controls_playback_speed),
                resources.getString( StringRes.exo_track_selection_title_audio)};
        Drawable[] drawables = new Drawable[]{resources.getDrawable(DrawableRes.exo_styled_controls_speed),resources.getDrawable(DrawableRes.exo_styled_controls_audiotrack)};

        settingsAdapter = new SettingsAdapter(settings,drawables);
        settingsWindowMargin = resources.getDimensionPixelSize(DimenRes.exo_settings_offset);
        // One RecyclerView is shared by every settings page, and showSettingsWindow swaps its
        // adapter.
        settingsRecyclerView = (RecyclerView) LayoutInflater.from(context)
                .inflate(LayoutRes.exo_styled_settings_list, null);
        settingsRecyclerView.setAdapter(settingsAdapter);
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Sized to its content and focusable (last argument), so it takes input while shown.
        // updateSettingsWindowSize later clamps its size.
        settingsPopupWindow =
                new PopupWindow(
                        settingsRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            if (Util.SDK_INT < 23) {
            settingsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Dismissals go to ComponentListener.onDismiss, which restarts the hide timer unless
        // isPopupAutoDismiss is false.
        settingsPopupWindow.setOnDismissListener(componentListener);
        isPopupAutoDismiss = true;
        // Produces the display names that buildTrackSelections stores in each TrackInfo.
        trackNameProvider = new com.google.android.exoplayer2.ui.DefaultTrackNameProvider(getResources());
        subtitleOnDrawable = resources.getDrawable(DrawableRes.exo_styled_controls_subtitle_on);
        subtitleOffDrawable = resources.getDrawable(DrawableRes.exo_styled_controls_subtitle_off);
        subtitleOnDescription = resources.getString(StringRes.exo_controls_cc_enabled_description);
        subtitleOffDescription = resources.getString(StringRes.exo_controls_cc_disabled_description);
        trackSelectionAdapter = new TrackSelectionAdapter();
        audioTrackAdapter = new AudioTrackAdapter();
        // Labels come from resources and pair index by index with PLAYBACK_SPEEDS; getItemCount
        // follows the label array.
        playbackSpeedAdapter = new PlaybackSpeedAdapter(resources.getStringArray(ArrayRes.exo_controls_playback_speeds),PLAYBACK_SPEEDS);

        fullscreenExitDrawable = resources.getDrawable(DrawableRes.exo_styled_controls_fullscreen_exit);
        fullscreenEnterDrawable = resources.getDrawable(DrawableRes.exo_styled_controls_fullscreen_enter);
        fullscreenExitDescription = resources.getString(StringRes.exo_controls_fullscreen_exit_description);
        fullscreenEnterDescription = resources.getString(StringRes.exo_controls_fullscreen_enter_description);
    }

    /**
     * Plays the rotate_left animation on the rewind view on each rewind click; it does nothing
     * when there is no rewind view.
     */
    private void startRewindAnimation() {
        if (rewindButton != null) {
            View myImage = rewindButton;
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_left);
            myImage.startAnimation(myFadeInAnimation);
        }
    }

    /**
     * Single place where seeks by window index and position are issued.
     */
    private void seekToWindow(Player player, int windowIndex, long positionMs) {
        player.seekTo(windowIndex, positionMs);
    }

    /**
     * Turns a time bar position into a window index and an in-window position. In multi-window
     * mode it walks the windows and subtracts each duration. With windows of 10000 and 20000 ms,
     * 25000 maps to window 1 at 15000, while 40000 runs past the last window and is clamped to
     * window 1 at 20000. Otherwise the position counts as relative to the current window. Progress
     * is refreshed right after the seek.
     */
    private void seekToTimeBarPosition(Player player, long positionMs) {
        Timeline timeline = player.getCurrentTimeline();
        int windowIndex;
        if (isMultiWindowTimeBar && !timeline.isEmpty()) {
            int windowCount = timeline.getWindowCount();
            windowIndex = 0;
            while (true) {
                long windowDurationMs = timeline.getWindow(windowIndex, window).getDurationMs();
                if (positionMs < windowDurationMs) {
                    break;
                } else if (windowIndex == windowCount - 1) {
                    // Seeking past the end of the last window should seek to the end of the timeline.
                    positionMs = windowDurationMs;
                    break;
                }
                positionMs -= windowDurationMs;
                windowIndex++;
            }
        } else {
            windowIndex = player.getCurrentWindowIndex();
        }
        seekToWindow(player, windowIndex, positionMs);
        updateProgress();
    }

    /**
     * Buffering counts as playing when playWhenReady is set. Idle and ended count as not playing,
     * so the play icon shows in those states.
     */
    private boolean isPlaying() {
        return player!= null && player.getPlaybackState() != STATE_ENDED && player.getPlaybackState() != STATE_IDLE && player.getPlayWhenReady();
    }

    /**
     * Disabled views stay visible but are dimmed to disabledAlpha; a null view is ignored.
     */
    private void setButtonEnabled(boolean enabled, View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? enabledAlpha : disabledAlpha);
    }

    /**
     * Shows the increment in whole seconds, truncating, so 15500 ms shows 15. Without a player
     * 15000 ms is assumed. The plural description uses the count as both the quantity and the
     * format argument.
     */
    private void updateFastForwardButton() {
        long seekForwardIncrementMs = player != null ? player.getSeekForwardIncrement() : 15000L;
        int seconds = (int) (seekForwardIncrementMs / 1000);
        if (fastForwardWithAmountView != null) {
            fastForwardWithAmountView.setText(String.valueOf(seconds));
        }
        if (fastForwardButton != null) {
            fastForwardButton.setContentDescription(
                    resources.getQuantityString(
                            PluralsRes.exo_controls_fastforward_by_amount_description, seconds, seconds));
        }
    }

    /**
     * The icon shows the action available: exit while fullscreen, enter otherwise. A null view is
     * ignored.
     */
    private void updateFullscreenButton(ImageView view, boolean isFull) {
        if (view == null) {
            return;
        }
        if (isFull) {
            view.setImageDrawable(fullscreenExitDrawable);
            view.setContentDescription(fullscreenExitDescription);
        } else {
            view.setImageDrawable(fullscreenEnterDrawable);
            view.setContentDescription(fullscreenEnterDescription);
        }
    }

    /**
     * Skipped while hidden or detached; updateAll runs it again after attach. Rewind and fast
     * forward are enabled, and their labels refreshed, only when the player reports commands 11
     * and 12 available, and the time bar follows command 5. With no player, all three are
     * disabled.
     */
    private void updateNavigationButtons() {
        if (!isControllerVisible() || !isAttached) {
            return;
        }

        Player player = this.player;
        boolean enableSeeking = false;

        boolean enableRewind = false;
        boolean enableFastForward = false;

        if (player != null) {
            enableSeeking = player.isCommandAvailable(5);
            player.isCommandAvailable(7);
            enableRewind = player.isCommandAvailable(11);
            enableFastForward = player.isCommandAvailable(12);
        }
        if (enableRewind) {
            updateRewindButton();
        }
        if (enableFastForward) {
            updateFastForwardButton();
        }
        setButtonEnabled(enableRewind, rewindButton);
        setButtonEnabled(enableFastForward, fastForwardButton);
        if(timeBar !=null) {
            timeBar.setEnabled(enableSeeking);
        }
    }

    /**
     * Picks the pause or play icon from isPlaying() along with a matching content description. The
     * play icon comes from this app's drawables, the pause icon from the library's.
     */
    private void updatePlayPauseButton() {
        if (!isControllerVisible() || !isAttached || playPauseButton == null) {
            return;
        }
        if (isPlaying()) {
            ((ImageView) playPauseButton).setImageDrawable(resources.getDrawable(DrawableRes.exo_controls_pause));
            playPauseButton.setContentDescription(resources.getString(StringRes.exo_controls_pause_description));
        } else {
            ((ImageView) playPauseButton).setImageResource(R.drawable.ic_play_player);
            playPauseButton.setContentDescription(resources.getString(StringRes.exo_controls_play_description));
        }
    }

    /**
     * Marks the listed speed nearest to the player's current speed and shows its label as the
     * sub-text of settings row 0.
     */
    private void updateSpeedSettings() {
        if(player== null){
            return;
        }
        playbackSpeedAdapter.selectNearestSpeed(player.getPlaybackParameters().speed);
        settingsAdapter.setSubText(SETTINGS_SIMPLE_OPTIONS_POSITION,playbackSpeedAdapter.getSelectedText());
    }

    /**
     * Writes the player position, offset by windowStartTimeMs, to the position text and the time
     * bar, then schedules itself again. Any earlier post is removed first, so at most one refresh
     * is ever pending. An early return while hidden or detached stops the loop, and player events,
     * attach and updateAll start it again.
     */
    private void updateProgress() {
        if (!isControllerVisible() || !isAttached) {
            return;
        }
        Player pl = player;

        long position = 0;
        long bufferedPosition = 0;

        if (pl != null) {
            // Both positions are shifted onto the time bar's scale, which spans all windows in
            // multi-window mode.
            position = windowStartTimeMs + pl.getCurrentPosition();
            bufferedPosition = windowStartTimeMs + pl.getBufferedPosition();
        }
        if (positionView != null && !isScrubbing) {
            positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
        }
        if (timeBar != null) {
            timeBar.setPosition(position);
            timeBar.setBufferedPosition(bufferedPosition);
        }

        // Remove scheduled updates.
        removeCallbacks(updateProgressAction);
        // Schedule an update if necessary.
        int playbackState = player == null ? STATE_IDLE : player.getPlaybackState();
        long delayMs;
        // While playing, the wait is the time bar's preferred delay capped at the next whole
        // second of media time, divided by playback speed, then clamped between
        // timeBarMinUpdateIntervalMs and 1000 ms. Example: position 12300 ms, preferred delay 50
        // and speed 2 give min(50, 700) = 50, then 25, which is raised to the default minimum of
        // 200.
        if (pl != null && pl.isPlaying()) {
            long mediaTimeDelayMs =
                    timeBar != null ? timeBar.getPreferredUpdateDelay() : MAX_UPDATE_INTERVAL_MS;

            // Limit delay to the start of the next full second to ensure position display is smooth.
            long mediaTimeUntilNextFullSecondMs = 1000 - position % 1000;
            mediaTimeDelayMs = Math.min(mediaTimeDelayMs, mediaTimeUntilNextFullSecondMs);

            // Calculate the delay until the next update in real time, taking playback speed into
            // account.
            float playbackSpeed = pl.getPlaybackParameters().speed;
            delayMs =
                    playbackSpeed > 0 ? (long) (mediaTimeDelayMs / playbackSpeed) : MAX_UPDATE_INTERVAL_MS;

            // Constrain the delay to avoid too frequent / infrequent updates.
            delayMs = Util.constrainValue(delayMs, timeBarMinUpdateIntervalMs, MAX_UPDATE_INTERVAL_MS);
        } else if (playbackState != STATE_ENDED && playbackState != STATE_IDLE) {
            // Paused or otherwise not playing, but not idle or ended: poll once a second. Idle and
            // ended stop polling altogether.
            delayMs = MAX_UPDATE_INTERVAL_MS;
        } else {
            return;
        }
        postDelayed(updateProgressAction, delayMs);
    }

    /**
     * Same scheme as updateFastForwardButton, with a 5000 ms default when there is no player.
     */
    private void updateRewindButton() {
        long seekBackIncrementMs = player != null ? player.getSeekBackIncrement() : 5000L;
        int seconds = (int) (seekBackIncrementMs / 1000);
        if (rewindWithAmountView != null) {
            rewindWithAmountView.setText(String.valueOf(seconds));
        }
        if (rewindButton != null) {
            rewindButton.setContentDescription(
                    resources.getQuantityString(
                            PluralsRes.exo_controls_rewind_by_amount_description, seconds, seconds));
        }
    }

    /**
     * Measures the list without constraints, then limits the popup to this view's size minus one
     * margin on each side. For example, a width of 1080 px with a 16 px margin caps the popup
     * width at 1048 px.
     */
    private void updateSettingsWindowSize(){
        settingsRecyclerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int maxWidth = getWidth() - 2 * settingsWindowMargin;
        int itemWidth = settingsRecyclerView.getMeasuredWidth();
        settingsPopupWindow.setWidth(Math.min(itemWidth, maxWidth));

        int maxHeight = getHeight() - 2 * settingsWindowMargin;
        int itemHeight = settingsRecyclerView.getMeasuredHeight();
        settingsPopupWindow.setHeight(Math.min(itemHeight, maxHeight));
    }

    /**
     * Rebuilds both track lists from the player's current tracks. Both are emptied first, so they
     * stay empty when there is no player or when command 29 or 30 is unavailable. Type 1 groups
     * feed the audio list. Type 3 groups feed the subtitle list only while the animator manages
     * the subtitle button as shown; otherwise the subtitle list is set empty, which also switches
     * its button to the off icon.
     */
    private void updateSubtitleTracks(){
        trackSelectionAdapter.clear();
        audioTrackAdapter.clear();
        if (player == null
                || !player.isCommandAvailable(30)
                || !player.isCommandAvailable(29)) {
            return;
        }
        Tracks currentTracks = player.getCurrentTracks();
        audioTrackAdapter.setItems(buildTrackSelections(currentTracks, 1));
        if (controlsVisibilityAnimator.containsManagedView(subtitleButton)) {
            trackSelectionAdapter.setItems(buildTrackSelections(currentTracks, 3));

        }else{
            trackSelectionAdapter.setItems(ImmutableList.of());
        }

    }

    /**
     * Keeps the other playback parameters and changes only the speed; ignored when there is no
     * player.
     */
    private void setPlaybackSpeed(float selectedSpeed){
        if(player== null){
            return;
        }
        player.setPlaybackParameters(player.getPlaybackParameters().withSpeed(selectedSpeed));
    }

    /**
     * The subtitle button is enabled only when the rebuilt subtitle list has at least one entry.
     */
    private void updateSubtitleSettings(){
        updateSubtitleTracks();
        setButtonEnabled(trackSelectionAdapter.getItemCount() > 0, subtitleButton);

    }

    /**
     * Multi-window display needs at most 100 windows and a known duration for every window; a
     * single unknown duration rules it out.
     */
    private static boolean canShowMultiWindowTimeBar(
            Timeline timeline, Timeline.Window window) {
        if (timeline.getWindowCount() > MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR) {
            return false;
        }
        int windowCount = timeline.getWindowCount();
        for (int i = 0; i < windowCount; i++) {
            if (timeline.getWindow(i, window).durationUs == TIME_UNSET) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recomputes the total duration, the current window's start offset and the ad markers, pushes
     * them to the duration text and time bar, and then refreshes progress. Single-window mode sums
     * only the current window. Multi-window mode sums all windows; for example, windows of 30 s
     * and 60 s with the second one current give a start of 30000 ms and a total of 90000 ms.
     */
    private void updateTimeline() {
        if (player == null) {
            return;
        }

        isMultiWindowTimeBar =
                showMultiWindowTimeBar && canShowMultiWindowTimeBar(player.getCurrentTimeline(), window);
        windowStartTimeMs = 0;
        long durationUs = 0;
        int adGroupCount = 0;
        Timeline timeline = player.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            int currentWindowIndex = player.getCurrentWindowIndex();
            int firstWindowIndex = isMultiWindowTimeBar ? 0 : currentWindowIndex;
            int lastWindowIndex = isMultiWindowTimeBar ? timeline.getWindowCount() - 1 : currentWindowIndex;
            for (int i = firstWindowIndex; i <= lastWindowIndex; i++) {
                if (i == currentWindowIndex) {
                    // Set before window i is added, so it holds the combined duration of the
                    // windows before the current one.
                    windowStartTimeMs = Util.usToMs(durationUs);
                }
                timeline.getWindow(i, window);
                if (window.durationUs == TIME_UNSET) {
                    // Multi-window mode is chosen only when every duration is known, so an unknown
                    // duration can appear here only in single-window mode, where the loop simply
                    // stops.
                    Assertions.checkState(!isMultiWindowTimeBar);
                    break;
                }
                for (int j = window.firstPeriodIndex; j <= window.lastPeriodIndex; j++) {
                    timeline.getPeriod(j, period);
                    int periodAdGroupCount = period.getAdGroupCount();
                    // Starts after the removed ad groups, so they get no markers.
                    for (int adGroupIndex = period.getRemovedAdGroupCount(); adGroupIndex < periodAdGroupCount; adGroupIndex++) {
                        long adGroupTimeInPeriodUs = period.getAdGroupTimeUs(adGroupIndex);
                        // Long.MIN_VALUE marks an ad group at the end of the period.
                        if (adGroupTimeInPeriodUs == Long.MIN_VALUE) {
                            if (period.durationUs == TIME_UNSET) {
                                // Don't show ad markers for postrolls in periods with unknown duration.
                                continue;
                            }
                            adGroupTimeInPeriodUs = period.durationUs;
                        }
                        long adGroupTimeInWindowUs = adGroupTimeInPeriodUs + period.getPositionInWindowUs();
                        // Ad groups placed before the window's start produce negative times and
                        // are skipped.
                        if (adGroupTimeInWindowUs >= 0) {
                            // Grows by doubling from an empty array (0, 1, 2, 4 and so on) and
                            // keeps the played flags the same length.
                            if (adGroupCount == adGroupTimesMs.length) {
                                int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                                adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                                playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
                            }
                            // durationUs holds the start of window i here, so the marker lands on
                            // the combined time bar scale.
                            adGroupTimesMs[adGroupCount] = Util.usToMs(durationUs + adGroupTimeInWindowUs);
                            playedAdGroups[adGroupCount] = period.hasPlayedAdGroup(adGroupIndex);
                            adGroupCount++;
                        }
                    }
                }
                durationUs += window.durationUs;
            }
        }
        long durationMs = Util.usToMs(durationUs);
        if (durationView != null) {
            durationView.setText(Util.getStringForTime(formatBuilder, formatter, durationMs));
        }
        if (timeBar != null) {
            timeBar.setDuration(durationMs);
            // Extra markers go after the timeline's markers. The arrays grow to exactly the total
            // when needed, and the count passed to the time bar limits it to the valid prefix of
            // the reused buffers.
            int extraAdGroupCount = extraAdGroupTimesMs.length;
            int totalAdGroupCount = adGroupCount + extraAdGroupCount;
            if (totalAdGroupCount > adGroupTimesMs.length) {
                adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, totalAdGroupCount);
                playedAdGroups = Arrays.copyOf(playedAdGroups, totalAdGroupCount);
            }
            System.arraycopy(extraAdGroupTimesMs, 0, adGroupTimesMs, adGroupCount, extraAdGroupCount);
            System.arraycopy(extraPlayedAdGroups, 0, playedAdGroups, adGroupCount, extraAdGroupCount);
            timeBar.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, totalAdGroupCount);
        }
        updateProgress();
    }

    /**
     * Starts playback when the player is idle, ended or not set to play, and pauses it otherwise,
     * so a buffering player with playWhenReady set gets paused.
     */
    private void playOrPause(Player player){
        int playbackState = player.getPlaybackState();
        if (playbackState == STATE_IDLE || playbackState == STATE_ENDED || !player.getPlayWhenReady()) {
            startPlayer(player);
        } else {
            pausePlayer(player);
        }
    }

    private void pausePlayer(Player player){
        player.pause();
    }

    /**
     * From idle the player is prepared first. From ended it is sent back into the current window
     * before play is called.
     */
    private void startPlayer(Player player){
        int playbackState = player.getPlaybackState();
        if (playbackState == STATE_IDLE) {
            player.prepare();
        } else if (playbackState == STATE_ENDED) {
            seekToWindow(player, player.getCurrentWindowIndex(), TIME_UNSET);
        }
        player.play();
    }

    /**
     * Puts the given adapter into the popup and shows it at the bottom-right of this view. An open
     * popup is first dismissed with isPopupAutoDismiss cleared, so that internal dismissal does
     * not restart the hide timer. showAsDropDown places the popup's top-left at the anchor's
     * bottom-left. Thus x = width - popupWidth - margin puts the popup's right edge one margin
     * inside, and y = -popupHeight - margin lifts its bottom one margin above the anchor's bottom.
     */
    private void showSettingsWindow(RecyclerView.Adapter adapter){
        settingsRecyclerView.setAdapter(adapter);

        updateSettingsWindowSize();
        isPopupAutoDismiss = false;
        settingsPopupWindow.dismiss();
        isPopupAutoDismiss = true;
        int xOffset = getWidth() - settingsPopupWindow.getWidth() - settingsWindowMargin;
        int yOffset = -settingsPopupWindow.getHeight() - settingsWindowMargin;
        settingsPopupWindow.showAsDropDown(GraphyStyledPlayerControlView.this, xOffset, yOffset);
    }

    /**
     * Plays rotate_right on the fast-forward view on each fast-forward click.
     */
    private void rotateForwardIcon(){
        if (fastForwardButton != null) {
            View myImage = fastForwardButton;
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_right);
            myImage.startAnimation(myFadeInAnimation);
        }
    }

    /**
     * Collects only the currently selected tracks of groups of the given type, in group order and
     * then track order. Each entry keeps the group and track index that overrides need later.
     */
    private ImmutableList buildTrackSelections(Tracks currentTracks, int trackType){
        ImmutableList.Builder builder = new ImmutableList.Builder();
        List<Tracks.Group> trackGroups = currentTracks.getGroups();
        for (int i = 0; i < trackGroups.size(); i++) {
            Tracks.Group trackGroup = trackGroups.get(i);
            if (trackGroup.getType() == trackType){
                TrackGroup group = trackGroup.getMediaTrackGroup();
                for (int j = 0; j < group.length; j++) {
                    if (trackGroup.isTrackSelected(j)) {
                        String trackName = trackNameProvider.getTrackName(group.getFormat( /* index= */j));
                        builder.add(new TrackInfo(currentTracks, i, j, trackName));
                    }
                }
            }
        }
        return builder.build();
    }



    /**
     * Key codes that dispatchMediaKey consumes; any other key goes on to normal dispatch.
     */
    private static boolean isMediaKeyCode(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    }

    private static int readRepeatToggleModes(TypedArray a, int defaultValue) {
        return a.getInt(StyleableRes.StyledPlayerControlView_repeat_toggle_modes, defaultValue);
    }

    /**
     * Reports whether the animator considers the controls fully shown, not merely whether a time
     * bar exists.
     */
    public boolean isTimeBarShown() {
        return controlsVisibilityAnimator.isFullyVisible();
    }

    /**
     * Ignored until a PlayerControlListener has been set. Otherwise it flips isFullscreen, swaps
     * the icon and then notifies the listener.
     */
    private void onFullscreenClick(View view) {
        if(playerEventsListener == null){
            return;
        }
        isFullscreen = !isFullscreen;
        updateFullscreenButton((ImageView) fullscreenButton,isFullscreen);
        playerEventsListener.onFullscreenClicked();
    }

    /**
     * Runs on layout changes once setPlayerEventsListener has registered it. An open popup is
     * resized and moved to the new bottom-right position only when the width or height changed.
     * Passing -1 for width and height to PopupWindow.update keeps the size that
     * updateSettingsWindowSize just set.
     */
    private void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        int oldWidth = oldRight - oldLeft;
        int oldHeight = oldBottom - oldTop;
        // Update the settings window size if visible and width or height have changed.
        if ((width != oldWidth || height != oldHeight) && settingsPopupWindow.isShowing()){
            updateSettingsWindowSize();
            int xOffset = getWidth() - settingsPopupWindow.getWidth() - settingsWindowMargin;
            int yOffset = -settingsPopupWindow.getHeight() - settingsWindowMargin;
            settingsPopupWindow.update(v, xOffset, yOffset, -1, -1);
        }
    }

    /**
     * Maps a top-level settings row to its sub-page. Any other position, including
     * RecyclerView.NO_POSITION (-1) from a holder no longer bound, just closes the popup.
     */
    private void showSettingsPage(int position){
        if (position == SETTINGS_SIMPLE_OPTIONS_POSITION) {
            showSettingsWindow(playbackSpeedAdapter);
        } else if (position == SETTINGS_TRACKS_POSITION) {
            showSettingsWindow(audioTrackAdapter);
        } else {
            settingsPopupWindow.dismiss();
        }
    }

    /**
     * One object handles player events, scrubbing, most button clicks and popup dismissal, which
     * makes it the listener that setPlayer adds to and removes from the player.
     */
    private final class ComponentListener
            implements Player.Listener, TimeBar.OnScrubListener, OnClickListener, PopupWindow.OnDismissListener {





        @Override
        public void onDismiss() {
            // False only during the internal dismiss in showSettingsWindow.
            if (isPopupAutoDismiss) {
                controlsVisibilityAnimator.resetHideTimer();
            }
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            // Event codes are grouped by the controls they affect, and one Events batch can
            // trigger several refreshes. updateTimeline ends with updateProgress, so a batch
            // holding 11 or 0 together with 4, 5 or 7 refreshes progress twice.
            if (events.containsAny(4, 5)) {
                updatePlayPauseButton();
            }
            if (events.containsAny(4, 5, 7)) {
                updateProgress();
            }
            if (events.containsAny(8, 9, 11, 0, 16, 17, 13)) {
                updateNavigationButtons();
            }
            if (events.containsAny(11, 0)) {
                updateTimeline();
            }
            if (events.contains(12)) {
                updateSpeedSettings();
            }
            if (events.contains(2)) {
                updateSubtitleSettings();
            }
        }

        @Override
        public void onScrubMove(TimeBar timeBar, long position) {
            // Shows the dragged position only; no seek happens until onScrubStop.
            if (positionView != null) {
                positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
            }
        }

        @Override
        public void onScrubStart(TimeBar timeBar, long position) {
            // Set first, so updateProgress leaves the position text to the scrubber. Pending hides
            // are cancelled so the controls stay up while dragging.
            isScrubbing = true;
            if (positionView != null) {
                positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
            }
            controlsVisibilityAnimator.cancelPendingHides();
        }

        @Override
        public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            // A cancelled scrub leaves the player where it was; otherwise the release position is
            // converted and sought to. The hide timer restarts either way.
            isScrubbing = false;
            if (!canceled && player != null) {
                seekToTimeBarPosition(player, position);
            }
            controlsVisibilityAnimator.resetHideTimer();
        }

        @Override
        public void onClick(View view) {

            // No click does anything without a player, and every click that gets past this check
            // restarts the auto-hide timer.
            Player player = GraphyStyledPlayerControlView.this.player;
            if (player == null) {
                return;
            }
            controlsVisibilityAnimator.resetHideTimer();
            // Next, previous, back, speed, caption and picture-in-picture clicks go to
            // playerEventsListener, which setPlayerEventsListener supplies.
            if (nextButton == view) {
                playerEventsListener.next();
            } else if (previousButton == view) {
                playerEventsListener.previous();
            } else if(backButton == view){
                playerEventsListener.onBackClicked();
            } else if(speedButton == view){
                playerEventsListener.onSpeedClicked();
            } else if (fastForwardButton == view) {
                // Fast forward is ignored once playback has ended, while rewind has no such check.
                if (player.getPlaybackState() != STATE_ENDED) {
                    rotateForwardIcon();
                    player.seekForward();
                }
            } else if (rewindButton == view) {
                startRewindAnimation();
                player.seekBack();
            } else if (playPauseButton == view) {
                playOrPause(player);
            } else if (settingsButton == view) {
                controlsVisibilityAnimator.cancelPendingHides();
                // Track selection is reported hidden for live content. When hideSubtitleOnSettings
                // is true, the showSubtitleButton field itself is cleared, so later clicks report
                // false as well, and track selection stays false.
                boolean isTrackSel = isTrackSelectionEnabled;

                if (isLive){
                    isTrackSel = false;
                }

                boolean showTrackSelection = false;
                if (hideSubtitleOnSettings){
                    showSubtitleButton = false;
                }else {
                    showTrackSelection = isTrackSel;
                }
                playerEventsListener.onSettingsClicked(showSubtitleButton, showTrackSelection, isSpeedVisible);
            } else if (audioTrackButton == view) {
                // These two views open the speed list and the audio track list in the popup, and
                // cancel pending hides so the controls stay up behind it.
                controlsVisibilityAnimator.cancelPendingHides();
                showSettingsWindow(playbackSpeedAdapter);
            }else if (subtitleButtonPlaceholder == view) {
                controlsVisibilityAnimator.cancelPendingHides();
                showSettingsWindow(audioTrackAdapter);
            }
            else if(subtitleButton == view){
              controlsVisibilityAnimator.cancelPendingHides();
                playerEventsListener.onCaptionsClicked();
            }
            else if(pipButton == view){
              playerEventsListener.onPipClicked();
            }
        }


    }


    public GraphyStyledPlayerControlView(Context context) {
        this(context, null);
    }

    /** Returns the player currently being controlled by this view, or null if no player is set. */

    public Player getPlayer() {
        return player;
    }

    /** Returns the repeat toggle modes. */

    public int getRepeatToggleModes() {
        return repeatToggleModes;
    }

    /** Returns whether the subtitle button is shown. */
    public boolean getShowSubtitleButton() {
        // "Shown" here means registered as visible with the animator, not the view's current
        // visibility. getShowVrButton works the same way.
        return controlsVisibilityAnimator.containsManagedView((subtitleButton));
    }

    /** Returns whether the VR button is shown. */
    public boolean getShowVrButton() {
        return controlsVisibilityAnimator.containsManagedView((vrButton));
    }

    /** Returns the playback controls timeout. The playback controls are automatically hidden after
     * this duration of time has elapsed without user input. */

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        // The hide timer is restarted only while the controls are fully visible.
        this.showTimeoutMs = showTimeoutMs;
        if (isTimeBarShown()) {
            controlsVisibilityAnimator.resetHideTimer();
        }
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        controlsVisibilityAnimator.setAutoHideEnabled(animationEnabled);
    }

    /** Adds the {@link VisibilityListener}. */
    public void addVisibilityListener(VisibilityListener listener) {
        // A null listener fails at once instead of being stored.
        Assertions.checkNotNull(listener);
        visibilityListeners.add(listener);
    }

    public void hideController(){
        // Controls for audio-only content are never hidden by this call. Otherwise the host is
        // told before the animator starts hiding.
        if (isAudioOnly) {
            return;
        }
        if (playerEventsListener!=null) {
            playerEventsListener.onControllerVisibilityChange();
        }

        controlsVisibilityAnimator.hide();
    }

    /** Removes the {@link VisibilityListener}. */
    public void removeVisibilityListener(VisibilityListener listener) {
        visibilityListeners.remove(listener);
    }

    /**
     * Sets the {@link Player} to control.
     *
     * @param player The {@link Player} to control, or {@code null} to detach the current player. Only
     *     players which are accessed on the main thread are supported ({@code
     *     player.getApplicationLooper() == Looper.getMainLooper()}).
     */

    public void setPlayer(@Nullable Player player) {
        // Must be called on the main thread, and the player's application looper must be the main
        // looper; each check throws otherwise.
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(
                player == null || player.getApplicationLooper() == Looper.getMainLooper());
        // Setting the same player again does nothing, which avoids registering the listener twice.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        // Refreshes every control for the new player, or resets them for null.
        updateAll();
    }

    public void setPlayerEventsListener(PlayerControlListener listener, boolean isPortrait, boolean isLive,
            boolean hideSubtitleOnSettings, String title, boolean isAudioOnly, boolean showSubtitleButton,
            boolean isTrackSelectionEnabled, boolean isSpeedVisible) {
        // Stores the host callbacks and mode flags, then decides which children the animator
        // manages. Audio-only forces the settings button visible, the subtitle button gone and the
        // audio image shown. Live content forces subtitles off. The title is hidden whenever
        // isPortrait is false.
        playerEventsListener = listener;
        isFullscreen = !isPortrait;
        this.isAudioOnly = isAudioOnly;
        this.showSubtitleButton = showSubtitleButton;
        this.isTrackSelectionEnabled = isTrackSelectionEnabled;
        this.hideSubtitleOnSettings = hideSubtitleOnSettings;
        this.isSpeedVisible = isSpeedVisible;
        if (isAudioOnly) {
            if (settingsButton != null) {
                settingsButton.setVisibility(View.VISIBLE);
            }
            if (subtitleButton != null) {
                subtitleButton.setVisibility(View.GONE);
            }
            this.showSubtitleButton = false;
        }
        if (isLive) {
            this.isLive = true;
            this.showSubtitleButton = false;
        }
        if (titleView != null) {
            titleView.setText(title);
        }
        if (isAudioOnly) {
            defaultAudioImage.setVisibility(View.VISIBLE);
        } else {
            defaultAudioImage.setVisibility(View.GONE);
        }
        ViewGroup bottomBar = findViewById(IdRes.exo_bottom_bar);
        // The bottom bar, fast forward and rewind are always managed as shown. Previous and next
        // follow their defaults, and the subtitle button follows the flag after the audio-only and
        // live overrides.
        controlsVisibilityAnimator.setManagedView(bottomBar, true);
        controlsVisibilityAnimator.setManagedView(fastForwardButton, true);
        controlsVisibilityAnimator.setManagedView(rewindButton, true);
        controlsVisibilityAnimator.setManagedView(previousButton, showPreviousButton);
        controlsVisibilityAnimator.setManagedView(nextButton, showNextButton);
        controlsVisibilityAnimator.setManagedView(subtitleButton, this.showSubtitleButton);
        addOnLayoutChangeListener(this::onLayoutChange);
        setTitleHidden(isFullscreen);
    }

    public void showSettingsButton() {
        if (settingsButton != null) {
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    public void setNextPrevButtonLabel(String nextLabel, String previousLabel) {
        if (nextButton != null) {
            nextButton.setText(nextLabel);
        }
        if (previousButton != null) {
            previousButton.setText(previousLabel);
        }
    }

    /**
     * Hides the views directly with GONE, apart from the animator's managed-view settings.
     */
    public void hidePreviousNextButtons(){
        if(previousButton != null){
            previousButton.setVisibility(View.GONE);
        }
        if(nextButton != null){
            nextButton.setVisibility(View.GONE);
        }
    }
    public void hidePipButton(){
        pipButton.setVisibility(View.GONE);
    }

    public void hideTimeViews() {
        if (durationView != null) {
            durationView.setVisibility(View.GONE);
        }
        if (positionView != null) {
            positionView.setVisibility(View.GONE);
        }
    }

    public void disableFullscreenButton() {
        // Only blocks clicks; the icon and alpha stay as they are.
        if (fullscreenButton != null) {
            fullscreenButton.setEnabled(false);
        }
    }

    public void disableNextButton() {
        if (nextButton != null) {
            // Greys the text and compound drawable tint with colorNeutral70 before disabling; no
            // method here restores the colours. disablePreviousButton does the same for the
            // previous button.
            nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorNeutral70));
            nextButton.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                    R.color.colorNeutral70)));
            nextButton.setEnabled(false);
        }
    }

    public void disablePreviousButton() {
        if (previousButton != null) {
            previousButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorNeutral70));
            previousButton.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                    R.color.colorNeutral70)));
            previousButton.setEnabled(false);
        }
    }

    public void setControllerViewForLandscape() {
        new LinearLayout(getContext()).setOrientation(LinearLayout.HORIZONTAL);
        // Applies landscape margins, converted from dp to px, to the top controls, the next row
        // and the seek bar row. The portrait method has the same structure with smaller values.
        ViewGroup.MarginLayoutParams topParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ScreenUtils screenUtils = ScreenUtils.INSTANCE;
        topParams.setMargins(screenUtils.dpToPx(12f), screenUtils.dpToPx(24f), screenUtils.dpToPx(18f),
                screenUtils.dpToPx(0f));
        topControls.setLayoutParams(topParams);
        ViewGroup.MarginLayoutParams nextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextParams.setMargins(screenUtils.dpToPx(24f), screenUtils.dpToPx(6f), screenUtils.dpToPx(24f),
                screenUtils.dpToPx(24f));
        nextLayout.setLayoutParams(nextParams);
        ViewGroup.MarginLayoutParams seekbarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekbarParams.setMargins(screenUtils.dpToPx(24f), screenUtils.dpToPx(0f), screenUtils.dpToPx(15f),
                screenUtils.dpToPx(0f));
        seekbarLayout.setLayoutParams(seekbarParams);
    }

    public void setControllerViewForPortrait() {
        new LinearLayout(getContext()).setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.MarginLayoutParams topParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ScreenUtils screenUtils = ScreenUtils.INSTANCE;
        topParams.setMargins(screenUtils.dpToPx(10f), screenUtils.dpToPx(16f), screenUtils.dpToPx(8f),
                screenUtils.dpToPx(0f));
        topControls.setLayoutParams(topParams);
        ViewGroup.MarginLayoutParams nextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextParams.setMargins(screenUtils.dpToPx(20f), screenUtils.dpToPx(0f), screenUtils.dpToPx(20f),
                screenUtils.dpToPx(8f));
        nextLayout.setLayoutParams(nextParams);
        ViewGroup.MarginLayoutParams seekbarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekbarParams.setMargins(screenUtils.dpToPx(20f), screenUtils.dpToPx(0f), screenUtils.dpToPx(8f),
                screenUtils.dpToPx(0f));
        seekbarLayout.setLayoutParams(seekbarParams);
    }

    /** Sets whether the next button is shown. */
    public void setShowNextButton(boolean showNextButton) {
        // The next, previous, rewind and fast-forward setters also refresh the navigation buttons'
        // enabled state; the subtitle and VR setters only change registration.
        controlsVisibilityAnimator.setManagedView(nextButton, showNextButton);
        updateNavigationButtons();
    }

    /** Sets whether the previous button is shown. */
    public void setShowPreviousButton(boolean showPreviousButton) {
        controlsVisibilityAnimator.setManagedView(previousButton, showPreviousButton);
        updateNavigationButtons();
    }

    /** Sets whether the rewind button is shown. */
    public void setShowRewindButton(boolean showRewindButton) {
        controlsVisibilityAnimator.setManagedView(this.rewindButton, showRewindButton);
        updateNavigationButtons();
    }

    /** Sets whether the fast forward button is shown. */
    public void setShowFastForwardButton(boolean showFastForwardButton) {
        controlsVisibilityAnimator.setManagedView(this.fastForwardButton, showFastForwardButton);
        updateNavigationButtons();
    }

    /** Sets whether the subtitle button is shown. */
    public void setShowSubtitleButton(boolean showSubtitleButton) {
        controlsVisibilityAnimator.setManagedView(this.subtitleButton, showSubtitleButton);
    }

    /** Sets whether the VR button is shown. */
    public void setShowVrButton(boolean showVrButton) {
        controlsVisibilityAnimator.setManagedView(this.vrButton, showVrButton);
    }

    /**
     * Sets the listener invoked when the VR button is clicked.
     *
     * @param onClickListener The listener to be invoked.
     */
    public void setVrButtonListener(@Nullable OnClickListener onClickListener) {
        if (vrButton != null) {
            vrButton.setOnClickListener(onClickListener);
            // The button is enabled exactly when a listener is given, so passing null disables it
            // again.
            setButtonEnabled(onClickListener != null, vrButton);
        }
    }

    /** Sets whether the time bar should show all windows, as opposed to just the current one. */
    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        // Takes effect at once, because updateTimeline recomputes whether multi-window mode
        // applies.
        this.showMultiWindowTimeBar = showMultiWindowTimeBar;
        updateTimeline();
    }

    /**
     * Sets the millisecond positions of extra ad markers relative to the start of the window (or
     * timeline, if in multi-window mode) and whether each extra ad has been played or not. The
     * markers are shown in addition to any ad markers for ads in the player's timeline.
     *
     * @param extraAdGroupTimesMs The millisecond timestamps of the extra ad markers to show, or
     *     {@code null} to show no extra ad markers.
     * @param extraPlayedAdGroups Whether each ad has been played, or {@code null} to show no extra ad
     *     markers.
     */
    public void setExtraAdGroupMarkers(@Nullable long[] extraAdGroupTimesMs, @Nullable boolean[] extraPlayedAdGroups) {
        // A null times array clears all extra markers, whatever the played array holds. Otherwise
        // both arrays must be non-null and equal in length, or an exception is thrown. The arrays
        // are stored rather than copied, so later edits by the caller show up at the next
        // updateTimeline.
        if (extraAdGroupTimesMs == null) {
            this.extraAdGroupTimesMs = new long[0];
            this.extraPlayedAdGroups = new boolean[0];
        } else {
            extraPlayedAdGroups = Assertions.checkNotNull(extraPlayedAdGroups);
            Assertions.checkArgument(extraAdGroupTimesMs.length == extraPlayedAdGroups.length);
            this.extraAdGroupTimesMs = extraAdGroupTimesMs;
            this.extraPlayedAdGroups = extraPlayedAdGroups;
        }
        updateTimeline();
    }

    /** Shows the playback controls. */
    public void showController() {
        // Hands showing entirely to the animator and does not notify the host.
        controlsVisibilityAnimator.show();
    }

    public void hideControllerNow() {
        // Unlike hideController, this hides the controls even in audio-only mode.
        if (playerEventsListener!=null) {
            playerEventsListener.onControllerVisibilityChange();
        }

        controlsVisibilityAnimator.hide();
    }

    public void hideControllerAfterDelay() {
        // Skipped in audio-only mode. Otherwise the host is notified and then the animator's
        // hideImmediately is called.
        if (isAudioOnly) {
            return;
        }
        if (playerEventsListener!=null) {
            playerEventsListener.onControllerVisibilityChange();
        }

        controlsVisibilityAnimator.hideImmediately();
    }

    /** Returns whether the controller is currently visible. */
    public boolean isControllerVisible() {
        // Visibility of this view itself; the update methods use it to skip work while hidden.
        return getVisibility() == VISIBLE;
    }

    /** Sets the minimum interval between TimeBar updates. */

    public void setTimeBarMinUpdateInterval(int minUpdateIntervalMs) {
        // Do not accept values below 16ms (60fps) and larger than the maximum update interval.
        timeBarMinUpdateIntervalMs = Util.constrainValue(
                minUpdateIntervalMs, 16, (int) MAX_UPDATE_INTERVAL_MS);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Media keys go to dispatchMediaKey first, and once consumed there, normal dispatch never
        // sees them.
        return dispatchMediaKey(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Called to process media key events. Any {@link KeyEvent} can be passed but only media key
     * events will be handled.
     *
     * @param event A key event.
     * @return Whether the key event was handled.
     */
    public  boolean dispatchMediaKey(KeyEvent event) {
        // Once a player is set, every media key is consumed, including key-up and repeated events,
        // but only ACTION_DOWN triggers an action.
        int keyCode = event.getKeyCode();
        Player player = this.player;
        if (player == null || !isMediaKeyCode(keyCode)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode){
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (player.getPlaybackState() != STATE_ENDED) {
                        player.seekForward();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    player.seekBack();
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Toggle-type keys act only on the first down event, so holding them does not
                    // switch play and pause over and over, while fast forward and rewind repeat
                    // while held.
                    if (event.getRepeatCount() == 0){
                        playOrPause(player);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (event.getRepeatCount() == 0){
                        startPlayer(player);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (event.getRepeatCount() == 0){
                        pausePlayer(player);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (event.getRepeatCount() == 0){
                        player.seekToNext();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (event.getRepeatCount() == 0){
                        player.seekToPrevious();
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isAttached is set before updateAll because every update method returns early while
        // detached.
        controlsVisibilityAnimator.addLayoutListener();
        isAttached = true;
        if (isTimeBarShown()) {
            controlsVisibilityAnimator.resetHideTimer();
        }
        updateAll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controlsVisibilityAnimator.removeLayoutListener();
        isAttached = false;
        // Cancels the scheduled progress refresh and pending hides so no callback runs against a
        // detached view.
        removeCallbacks(updateProgressAction);
        controlsVisibilityAnimator.cancelPendingHides();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Lets the animator lay out its background with the same bounds.
        controlsVisibilityAnimator.layoutBackground(changed, left, top, right, bottom);
    }

    void notifyVisibilityListeners() {
        for (VisibilityListener visibilityListener : visibilityListeners) {
            // Each listener receives this view's own visibility at the time of the call.
            visibilityListener.onVisibilityChange(getVisibility());
        }
    }

    void requestPlayPauseFocus() {
        if (playPauseButton != null){
            playPauseButton.requestFocus();
        }

    }



    void updateAll() {
        // Order: icons and enabled states first, then the track and speed lists, and last the
        // timeline and duration, which end with a progress refresh.
        updatePlayPauseButton();
        updateNavigationButtons();
        updateSubtitleSettings();
        updateSpeedSettings();
        updateTimeline();
    }

    public void setSubtitleOn(boolean subtitleOn) {
        if (subtitleButton == null) {
            return;
        }
        // Changes only the icon; the content description stays as TrackSelectionAdapter.setItems
        // last set it.
        subtitleButton.setImageDrawable(subtitleOn ? subtitleOnDrawable : subtitleOffDrawable);
    }

    /**
     * Top-level settings list with a title, an optional sub-text and an optional icon per row; the
     * row count comes from the titles array.
     */
    private class SettingsAdapter extends RecyclerView.Adapter<SettingsViewHolder>{
        private final String[] mainTexts;
        private final String[] subTexts;
        private final Drawable[] icons;

        public SettingsAdapter(String[] texts, Drawable[] icons) {
            this.mainTexts = texts;
            // Sub-texts start as null, and bindItem hides the sub-text of a null entry until
            // setSubText fills it.
            this.subTexts = new String[mainTexts.length];
            this.icons = icons;
        }
        @Override
        public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(GraphyStyledPlayerControlView.this.getContext())
                    .inflate(LayoutRes.exo_styled_settings_list_item, parent, false);
            return new SettingsViewHolder(v);
        }

        public void bindItem(SettingsViewHolder holder, int position){
            holder.mainText.setText(mainTexts[position]);
            if (subTexts[position] == null) {
                holder.subText.setVisibility(GONE);
            }else{
                holder.subText.setText(subTexts[position]);
            }
            if(icons[position] == null){
                holder.icon.setVisibility(GONE);
            }else {
                holder.icon.setImageDrawable(icons[position]);
            }
        }




        public void setSubText(int position,String subText){
            // Only stores the text; the row shows it the next time it is bound.
            this.subTexts[position] = subText;
        }

        @Override
        public void onBindViewHolder(SettingsViewHolder holder, int position) {
            bindItem(holder,position);
        }

        @Override
        public int getItemCount() {
            return mainTexts.length;
        }

        @Override
        public long getItemId(int position) {
            // Uses the row index as the item id.
            return position;
        }
    }

    /**
     * Base for the track lists: row 0 is a header (None or Auto), and rows 1 to n show items 0 to
     * n-1.
     */
    private abstract class TrackAdapter extends RecyclerView.Adapter<SubSettingsViewHolder>{
        protected List items;

        protected TrackAdapter(){
            items = new ArrayList();
        }

        @Override
        public SubSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(GraphyStyledPlayerControlView.this.getContext())
                    .inflate(LayoutRes.exo_styled_sub_settings_list_item, parent, false);
            return new SubSettingsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GraphyStyledPlayerControlView.SubSettingsViewHolder holder, int position) {
            bindItem(holder,position);
        }

        @Override
        public  int getItemCount() {
            // An empty list shows no rows at all, not even the header; two tracks give three rows.
            return items.isEmpty() ? 0 : items.size() + 1; //plus header
        }

        public void bindItem(SubSettingsViewHolder holder, int position){
            // Without a player the row is left unbound.
            if(player == null){
                return;
            }

            if(position == 0){
                bindHeader(holder);
                return;
            }

            TrackInfo trackInfo = ((TrackInfo)items.get(position-1));
            TrackGroup trackGroup = trackInfo.group.getMediaTrackGroup();
            // A row is checked when the player has an override for its track group and the group
            // reports the track as supported.
            boolean selected = ((Player)Assertions.checkNotNull(player)).getTrackSelectionParameters().overrides.get(trackGroup) != null &&trackInfo.isSupported();

            holder.textView.setText(trackInfo.name);
            holder.checkView.setVisibility(selected ? VISIBLE : INVISIBLE);
            TrackAdapter that = this;
            // The click handler captures this row's group and track.
            holder.itemView.setOnClickListener(view -> that.onTrackSelected(trackGroup,trackInfo,view));
        }

        protected void clear() {
            items = Collections.emptyList();
        }

        protected abstract void bindHeader(SubSettingsViewHolder holder);

        protected abstract void onSelectionLabelChanged(String selectionLabel);

        /**
         * Selects a single track. The group's type is removed from the disabled types, an override
         * naming only trackIndex is added for its media group, and all other parameters are kept.
         * Then the label hook runs and the popup closes.
         */
        private void onTrackSelected(TrackGroup trackGroup,TrackInfo trackInfo,View view){
            if(player == null){
                return;
            }
            TrackSelectionParameters trackSelectionParametersBuilder = ((Player)player).getTrackSelectionParameters();
            Set<Integer> disabledTrackTypes = new HashSet<>(trackSelectionParametersBuilder.disabledTrackTypes);
            disabledTrackTypes.remove(trackInfo.group.getType());
            ((Player) Assertions.checkNotNull(player)).setTrackSelectionParameters(trackSelectionParametersBuilder.buildUpon().addOverride(new TrackSelectionOverride(trackGroup, ImmutableList.of(trackInfo.trackIndex))).setDisabledTrackTypes(disabledTrackTypes).build());
            onSelectionLabelChanged(trackInfo.name);

            settingsPopupWindow.dismiss();
        }
    }

    /**
     * Subtitle list built from type 3 groups, with a None header that disables type 3.
     */
    private final class TrackSelectionAdapter extends TrackAdapter{

        @Override
        public void onBindViewHolder(SubSettingsViewHolder holder, int position) {
           bindItem(holder,position);
        }

        @Override
        public void bindItem(SubSettingsViewHolder holder,int position) {
            super.bindItem(holder,position);

            // For item rows (position above 0), the check mark is reset to reflect only whether
            // the track is supported, replacing the override-based state set by the base class.
            if (position > SETTINGS_SIMPLE_OPTIONS_POSITION) {
                TrackInfo trackInfo = ((TrackInfo)items.get(position-1));
                holder.checkView.setVisibility(trackInfo.isSupported() ? VISIBLE : INVISIBLE);
            }
        }

        @Override
        public void bindHeader(SubSettingsViewHolder holder) {
            // None is checked only when no listed track is supported.
            holder.textView.setText(StringRes.exo_track_selection_none);
            boolean isNoTrackSelected = true;
            for (int i = 0; i < items.size(); i++) {
                if (((TrackInfo) items.get(i)).isSupported()) {
                    isNoTrackSelected = false;
                    break;
                }
            }
            holder.checkView.setVisibility(isNoTrackSelected ? VISIBLE : INVISIBLE);
            TrackSelectionAdapter that = this;
            holder.itemView.setOnClickListener(view -> that.onNoneClick(view));
        }

        /**
         * Subtitle choices do not change any settings row.
         */
        @Override
        protected void onSelectionLabelChanged(String selectionLabel) {}

        public void setItems(List selections){
            // The subtitle button shows the on state when any listed track is supported, and the
            // off state for an empty list.
            boolean subtitleIsOn = false;
            for (int i = 0; i < selections.size(); i++)
            {
                if (((TrackInfo) selections.get(i)).isSupported())
                {
                    subtitleIsOn = true;
                    break;
                }
            }
            if (subtitleButton != null)
            {
                subtitleButton.setImageDrawable(subtitleIsOn ? subtitleOnDrawable : subtitleOffDrawable);
                subtitleButton.setContentDescription(subtitleIsOn ? subtitleOnDescription : subtitleOffDescription);
            }
            items = selections;
        }

        private void onNoneClick(View view) {
            if (player != null)
            {
                TrackSelectionParameters trackSelectionParameters = player.getTrackSelectionParameters();
                // Adds type 3 to the disabled track types while keeping those already disabled,
                // then closes the popup; existing overrides stay in place.
                player.setTrackSelectionParameters(trackSelectionParameters.buildUpon().setDisabledTrackTypes(new ImmutableSet.Builder().addAll(trackSelectionParameters.disabledTrackTypes).add(3).build()).build());
                settingsPopupWindow.dismiss();
            }
        }
    }

    /**
     * Audio list built from type 1 groups. Its Auto header clears type 1 overrides, and the list
     * keeps the sub-text of settings row 1 in step.
     */
    private final class AudioTrackAdapter extends TrackAdapter{

        /**
         * True when the media group of any listed track has an entry in the overrides map.
         */
        private boolean hasOverride(Map<TrackGroup, TrackSelectionOverride> trackSel) {
            for (int i = 0; i < this.items.size(); i++) {
                TrackInfo trackInfo = (TrackInfo) this.items.get(i);
                if (trackSel.get(trackInfo.group.getMediaTrackGroup())!= null)
                {
                    return true;
                }
            }
            return false;
        }

        public void setItems(List selections) {
            items = selections;
            // Needs a player; updateSubtitleTracks calls this only after checking that one is set.
            TrackSelectionParameters trackSelectionParameters = ((Player) Assertions.checkNotNull(player)).getTrackSelectionParameters();
            // Sub-text rule: None for an empty list, Auto when no listed group has an override,
            // otherwise the name of the first supported track. When no track is supported, the
            // sub-text is left unchanged.
            if (selections.isEmpty())
            {
                settingsAdapter.setSubText(SETTINGS_TRACKS_POSITION,GraphyStyledPlayerControlView.this.getResources().getString(StringRes.exo_track_selection_none));
            } else if (!hasOverride(trackSelectionParameters.overrides))
            {
                settingsAdapter.setSubText(SETTINGS_TRACKS_POSITION,GraphyStyledPlayerControlView.this.getResources().getString(StringRes.exo_track_selection_auto));
            }
            else
            {
                for (int i = 0; i < selections.size(); i++)
                {
                    TrackInfo trackInfo = (TrackInfo) selections.get(i);
                    if (trackInfo.isSupported())
                    {
                        settingsAdapter.setSubText(SETTINGS_TRACKS_POSITION,trackInfo.name);
                        return;
                    }
                }
            }
        }

        @Override
        public void bindHeader(SubSettingsViewHolder holder) {
            // Auto is checked exactly when no listed group has an override.
            holder.textView.setText(StringRes.exo_track_selection_auto);
            boolean hasOverride = hasOverride(((Player)Assertions.checkNotNull(player)).getTrackSelectionParameters().overrides);
            holder.checkView.setVisibility(hasOverride ? INVISIBLE : VISIBLE);
            AudioTrackAdapter that = this;
            holder.itemView.setOnClickListener(v -> that.onAutoClick(v));
        }

        @Override
        protected void onSelectionLabelChanged(String selectionLabel) {
            settingsAdapter.setSubText(SETTINGS_TRACKS_POSITION,selectionLabel);
        }

        /**
         * Returns audio to automatic choice. It clears every type 1 override and re-enables type
         * 1, then labels row 1 Auto and closes the popup.
         */
        private void onAutoClick(View view) {
            if (player == null)
            {
                return;
            }
            TrackSelectionParameters trackSelectionParametersBuilder = player.getTrackSelectionParameters();
            HashSet<Integer> disabledTrackTypes = new HashSet<>(trackSelectionParametersBuilder.disabledTrackTypes);
            disabledTrackTypes.remove(1);
            ((Player) Util.castNonNull(player)).setTrackSelectionParameters(trackSelectionParametersBuilder.buildUpon().clearOverridesOfType(1).setDisabledTrackTypes(disabledTrackTypes).build());
            settingsAdapter.setSubText(SETTINGS_TRACKS_POSITION,GraphyStyledPlayerControlView.this.getResources().getString( StringRes.exo_track_selection_auto));
            settingsPopupWindow.dismiss();
        }
    }

    /**
     * Speed list with one row per label and the check mark on selectedIndex.
     */
    private final class PlaybackSpeedAdapter extends RecyclerView.Adapter<SubSettingsViewHolder> {
        private final String[] speedTexts;
        private final float[] speeds;
        /**
         * Index into both speedTexts and speeds; it is 0 until selectNearestSpeed first runs.
         */
        private int selectedIndex;

        public PlaybackSpeedAdapter(String[] speedTexts, float[] speeds) {
            this.speedTexts = speedTexts;
            this.speeds = speeds;
        }

        @Override
        public void onBindViewHolder(SubSettingsViewHolder holder, int position) {
          bindItem(holder,position);
        }

        public void bindItem(SubSettingsViewHolder holder, int position){
            if (position < speedTexts.length){
                holder.textView.setText(speedTexts[position]);
            }
            holder.checkView.setVisibility(position == selectedIndex ? VISIBLE : INVISIBLE);
            holder.itemView.setOnClickListener(v -> {
                // Tapping the current row only closes the popup. Other rows change the player's
                // speed, and the check mark moves once the player reports event 12 and
                // updateSpeedSettings runs.
                if (position != selectedIndex) {
                    setPlaybackSpeed(speeds[position]);
                }
                settingsPopupWindow.dismiss();
            });
        }

        @Override
        public SubSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(GraphyStyledPlayerControlView.this.getContext())
                    .inflate(LayoutRes.exo_styled_sub_settings_list_item, parent, false);
            return new SubSettingsViewHolder(v);
        }

        /**
         * Picks the entry with the smallest absolute difference, and ties keep the lower index
         * because the comparison is strict. For example, 1.1 is 0.1 from 1.0 and 0.15 from 1.25,
         * giving index 3, while 0.625 lies equally far from 0.5 and 0.75 and picks 0.5.
         */
        public void selectNearestSpeed(float speed){
            int nearestSelectedIndex = 0;
            float selectedDiff = Float.MAX_VALUE;
            for (int i = 0; i < speeds.length; i++) {
                float diff = Math.abs(speed-speeds[i]);
                if (diff < selectedDiff) {
                    nearestSelectedIndex = i;
                    selectedDiff = diff;
                }
            }
            selectedIndex = nearestSelectedIndex;
        }

        @Override
        public int getItemCount() {
            return speedTexts.length;
        }

        public String getSelectedText() {
            return speedTexts[selectedIndex];
        }
    }

    /**
     * Row of the top-level settings list; a click opens the sub-page for the row's adapter
     * position.
     */
    private final class SettingsViewHolder extends RecyclerView.ViewHolder{

        private final TextView mainText;
        private final TextView subText;
        private final ImageView icon;

        public SettingsViewHolder(View itemView) {
            super(itemView);
            // On API levels below 26 the row is made focusable explicitly.
            if (Util.SDK_INT < 26) {
                itemView.setFocusable(true);
            }
            mainText = itemView.findViewById(IdRes.exo_main_text);
            subText = itemView.findViewById(IdRes.exo_sub_text);
            icon = itemView.findViewById(IdRes.exo_icon);
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View v) {
            showSettingsPage(getAdapterPosition());
        }
    }

    /**
     * Row with a label and a check mark, shared by the track lists and the speed list.
     */
    private static class SubSettingsViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final View checkView;

        public SubSettingsViewHolder(View view) {
            super(view);
            if (Util.SDK_INT < 26) {
                view.setFocusable(true);
            }
            textView = view.findViewById(IdRes.exo_text);
            checkView = view.findViewById(IdRes.exo_check);
        }
    }

    /**
     * One selectable track: the group taken from the tracks snapshot at construction, the track
     * index within it, and its display name.
     */
    private static final class TrackInfo {
        public final Tracks.Group group;
        public final int trackIndex;
        public final String name;


        public TrackInfo( Tracks  tracks, int groupIndex, int trackIndex, String name) {
            this.group = tracks.getGroups().get(groupIndex);
            this.trackIndex = trackIndex;
            this.name = name;
        }

        public boolean isSupported() {
            // Asks the stored group whether this track index is supported.
            return group.isTrackSupported(trackIndex);
        }



    }

}
