/*
 * Runs the video screen hosted by ExoPlayerActivity. It reads the launching intent to get course
 * item details, caption files and per-quality file URLs, then builds an ExoPlayer with client-side
 * and server-side ad insertion, creating and releasing it as the fragment starts and stops. While
 * the player is playing, one Timer reports watch progress every minute: to the shared
 * WatchTimeViewModel when online, to local session storage when offline, or to a video-session
 * endpoint outside courses. A second Timer moves a watermark that shows the user's name around the
 * player. A quality or caption choice either rebuilds the player at the current position or
 * changes its track-selection parameters. Next and previous navigation records completion and
 * broadcasts an OPEN_COURSE_ITEM intent before the activity finishes.
 */
package com.galridex.reader.fragments

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.ima.ImaServerSideAdInsertionMediaSource
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.ErrorMessageProvider
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import androidx.core.hardware.display.DisplayManagerCompat
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import api.ApiClient
import app.store.BaseSessionFragment
import listeners.DownloadListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.customviews.GraphyStyledPlayerControlView
import com.galridex.reader.customviews.GraphyStyledPlayerView
import com.galridex.reader.entities.FiltersEntity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CourseDecryptManager
import com.galridex.reader.utility.PlayerSettings
import databinding.FragmentVideoPlayerBinding
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.galridex.reader.utility.DownloadTracker
import playback.IntentUtil
import playback.PlayerUtil
import res.R
import app.chat3.tiledWatermark
import com.galridex.reader.utility.CourseStatusTask
import app.catalog.WatchTimeViewModel

class VideoPlayerFragment2 : BaseSessionFragment(), GraphyStyledPlayerControlView.PlayerControlListener,
    CaptionsDialog.CaptionSelectListener, PlaybackSpeedDialogFragment.ChatListener,
    VideoActionsSheet.ChatListener, DownloadListener, QualityDialogFragment.CaptionSelectListener {

    /**
     * Inflated in onCreateView. Read by initVideoPlayer, the compose overlay, the watch-limit
     * observer and ZoomGestureListener.
     */
    lateinit var binding: FragmentVideoPlayerBinding
    /**
     * The host is cast to ExoPlayerActivity, so attaching this fragment to any other activity
     * fails with a ClassCastException in onCreateView.
     */
    lateinit var exoPlayerActivity: ExoPlayerActivity
    /**
     * Set in onAttach and cleared in onDetach. Calls written as context?.let silently do nothing
     * while the fragment is detached.
     */
    private var context: Context? = null
    var player: ExoPlayer? = null
        private set
    var playerView: GraphyStyledPlayerView? = null
        private set
    /**
     * Every touch on the player view is passed to this detector, which drives pinch zoom through
     * ZoomGestureListener.
     */
    var scaleDetector: ScaleGestureDetector? = null
        private set
    private var playerContainer: FrameLayout? = null
    private var watermarkView: TextView? = null
    /**
     * Compared against "first", "last" and "disable" in initVideoPlayer to disable the previous
     * and/or next buttons.
     */
    private var itemPosition: String? = null
    var itemId: String = ""
        private set
    /**
     * Index of the media item to resume. It is -1 after clearStartPosition, and initializePlayer
     * then skips its seek.
     */
    private var itemIndex = 0
    var itemTitle: String? = ""
        private set
    var itemType: String? = ""
        private set
    private var courseId: String = ""
    private var courseType: String? = null
    /**
     * Reused by every progress tick of a non-course session. Its entries are overwritten each
     * minute before posting.
     */
    val sessionParams = HashMap<String, String>()
    private var progressTimer: Timer? = null
    private var watermarkTimer: Timer? = null
    private var progressTimerTask: TimerTask? = null
    private var watermarkTask: TimerTask? = null
    private var videoProgressTask: CourseStatusTask? = null
    /**
     * Set while the progress timer is scheduled. It stops startWatchTracking from scheduling a
     * second pair of timers, and reportWatchTime only reports while it is true.
     */
    private var isTimerRunning = false
    /**
     * Start of the current counting window. It is reset when tracking starts, on each progress
     * tick and before an online completion, so elapsed seconds since it are not counted twice.
     */
    var sessionStartTime: Long = System.currentTimeMillis()
    /**
     * Both values come from remote config in seconds and are stored in milliseconds. See
     * initVideoPlayer for the arithmetic.
     */
    private var watermarkDurationMs = 0
    private var watermarkIntervalMs = 0
    /**
     * Player height in portrait: a 16:9 box based on screen width, with a floor of 200 px.
     */
    private var videoHeightPx = 200
    /**
     * Resume position in milliseconds. It is set to C.TIME_UNSET by clearStartPosition.
     */
    private var lastPosition: Long = 0
    /**
     * Quality choices. For course playback they come from VIDEO_FILES (label is the key, language
     * key is the file URL). Otherwise loadQualityTracks fills them from the stream's formats. The
     * list stays null outside course playback.
     */
    private var qualityList: ArrayList<FiltersEntity>? = null
    /**
     * First entry is the "turn off captions" choice with an empty language key. The rest carry
     * full caption URLs in their language key.
     */
    private var captionsList: ArrayList<FiltersEntity>? = null
    /**
     * Despite its name, this collects format bitrates from the current tracks, sorted ascending.
     * Quality labels and bitrate caps are chosen by position in this list.
     */
    private var availableHeights = ArrayList<Int>()
    /**
     * Label of the quality now in use. It is compared case-insensitively so that re-picking the
     * same quality does nothing.
     */
    private var selectedQuality = ""
    private var captionLabel: String? = null
    private var playWhenReady = true
    private var mediaItems: List<MediaItem>? = null

    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectionParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Holds the last Tracks object handled by onTracksChanged. The comparison is by identity, so
     * an equal but new object is processed again.
     */
    private var lastSeenTracksInfo: Tracks? = null

    private var dataSourceFactory: DataSource.Factory? = null
    private var adsLoader: AdsLoader? = null
    /**
     * Server-side ad state. It is copied from the loader on release and restored into the next
     * loader, so ad progress survives player rebuilds and saved instance state.
     */
    private var adsLoaderState: ImaServerSideAdInsertionMediaSource.AdsLoader.State? = null
    private var serverSideAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader? = null
    private var captionsEnabled = false
    private var subtitleUri = ""
    private var playbackSpeed = 1.0f
    /**
     * True while a course has a remaining-time budget that must be written back. Cleared once
     * checkCourseExpiry passes or onStop writes the value.
     */
    private var needsSessionUpdate = false
    private lateinit var exoPlayerViewModel: WatchTimeViewModel
    /**
     * Saved quality preference, loaded in onResume. It is applied once on the first handled track
     * change and then cleared.
     */
    private var currentFilters: FiltersEntity? = null
    private var showStaticWatermark = false
    private var playbackSpeedChanged = false
    /**
     * Remaining course time budget in seconds. It is decreased by watchedSeconds when offline or
     * when the view model reports null.
     */
    private var remainingSeconds: Int? = null
    /**
     * Seconds counted in the latest report. A progress tick sets it to 60; reportWatchTime sets it
     * to the elapsed time since sessionStartTime.
     */
    private var watchedSeconds = 0
    /**
     * When present, this id is used instead of itemId for progress, completion and broadcasts.
     */
    private var liveClassItemId: String? = null
    private var isSample = false

    var isLiveSession = false
        private set
    private var hasVideoFiles = false
    /**
     * Prevents loadQualityTracks from appending the same stream-derived entries twice.
     */
    private var qualityTracksLoaded = false

    var isCoursePlayback = false
        private set
    private var isHls = false
    private var isQuizSolution = false
    private var isDownloaded = false
    private var isItemDownloaded = false
    private var isItemDownloadable = false
    private var isAudio = false
    private var allowDiscussion = true
    private var allowWatermark = true
    /**
     * isCompleted is set during this session and stops further watch reports. isItemCompleted
     * comes from the intent and only changes the next-button behaviour.
     */
    private var isCompleted = false
    private var isItemCompleted = false
    private var forceVideoCompletion = false
    private var hasErrorMessage = false
    /**
     * Once set by checkScreenMirroring, onStart and onResume skip player creation for the rest of
     * this fragment's life.
     */
    private var isScreenCasting = false
    /**
     * Read from the intent. In onNextClicked it is compared with the stored plus current watched
     * seconds to compute a completion percentage.
     */
    private var videoDuration = 0

    private var isFromNotification = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view has to be built and the host cast before initVideoPlayer runs, because that
        // method reads views from binding and the activity's intent.
        binding = FragmentVideoPlayerBinding.inflate(inflater, container, false)
        exoPlayerActivity = activity as ExoPlayerActivity
        // This runs before onViewCreated, so showStaticWatermark is still false here. That flag is
        // only read later, in startWatchTracking.
        initVideoPlayer()
        return binding.rootLayout
    }

    private fun initVideoPlayer() {
        // Example: a duration of 10 and a time interval of 10 give 10000 ms visible and a 20000 ms
        // timer period, so the watermark shows for 10 s and then stays hidden for 10 s.
        watermarkDurationMs = sessionUtility.getConfigInt("videoWatermarkDuration", 10) * 1000
        watermarkIntervalMs =
            watermarkDurationMs + sessionUtility.getConfigInt("videoWatermarkTimeInterval", 10) * 1000
        val intent = exoPlayerActivity.intent
        // Only the presence of the HLS extra matters; its value is not read.
        if (intent.hasExtra("HLS")) {
            isHls = true
        }
        isQuizSolution = intent.getBooleanExtra("QUIZ_VIDEO_SOLUTION", false)
        val isLink: Boolean
        // The COURSE_ID extra selects course playback. Every course-only field is read in this
        // branch, and the else branch sets up a standalone video.
        if (intent.hasExtra("COURSE_ID")) {
            isCoursePlayback = true
            isLiveSession = intent.getBooleanExtra("is_live_session", false)
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            itemPosition = intent.getStringExtra("INDEX")
            courseId = intent.getStringExtra("COURSE_ID") ?: ""
            courseType = intent.getStringExtra("COURSE_TYPE")
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            if (intent.hasExtra("WATCHED_VIDEO_DURATION")) {
                // The extra is in seconds; the player expects milliseconds. For example, 90
                // becomes 90000.
                lastPosition = intent.getLongExtra("WATCHED_VIDEO_DURATION", 0L) * 1000
            }
            isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false)
            if (intent.hasExtra("LIVE_CLASS_ITEM_ID")) {
                liveClassItemId = intent.getStringExtra("LIVE_CLASS_ITEM_ID")
            }
            isLink = if (intent.hasExtra("IS_LINK")) intent.getBooleanExtra("IS_LINK", false) else false
            // With an error message, the rest of setup is skipped. hasErrorMessage also makes
            // initializePlayer return false, and pressing OK routes through the activity's back
            // handling.
            if (intent.hasExtra("ERROR_MESSAGE")) {
                hasErrorMessage = true
                context?.let {
                    AlertDialog.Builder(it).setMessage(intent.getStringExtra("ERROR_MESSAGE")).setCancelable(true)
                        .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            exoPlayerActivity.onBackPressed()
                        }.show()
                }
                return
            }
            if (intent.hasExtra("CAPTIONS")) {
                // The list exists as soon as the CAPTIONS extra does, even if the JSON is empty.
                // captionsEnabled only turns on when at least one caption is present.
                captionsList = ArrayList()
                try {
                    val captions = JSONArray(intent.getStringExtra("CAPTIONS"))
                    if (captions.length() > 0) {
                        captionsEnabled = true
                        val captionsOff = FiltersEntity()
                        captionsOff.setLanguageKey("")
                        captionsOff.setLabel(
                            appLevel.getSpString(R.string.turn_off_captions, "turn_off_captions")
                        )
                        captionsOff.setChecked(false)
                        captionsList?.add(captionsOff)
                        val length = captions.length()
                        for (i in 0 until length) {
                            val caption = captions.getJSONObject(i)
                            val entity = FiltersEntity()
                            val label = caption.getString("label")
                            // Each caption URL is the BASE_URL endpoint, then
                            // publicapis/videos/<itemId>/caption/get/, then the caption file path.
                            val captionUrl = ApiUrls.getEndpointUrl("BASE_URL") + "publicapis/videos/" + itemId +
                                    "/caption/get/" + caption.getJSONObject("file").getString("path")
                            entity.setLanguageKey(captionUrl)
                            entity.setLabel(label)
                            entity.setChecked(caption.optBoolean("default"))
                            // The caption flagged default becomes the initial subtitle. If several
                            // are flagged, the last one wins.
                            if (caption.optBoolean("default")) {
                                subtitleUri = captionUrl
                                captionLabel = label
                            }
                            captionsList?.add(entity)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Created even without VIDEO_FILES, so hasQualityOptions can later fill it from stream
            // tracks.
            qualityList = ArrayList()
            if (intent.hasExtra("VIDEO_FILES")) {
                // The entry whose key equals the KEY extra starts checked. selectedQuality itself
                // is not set here.
                val selectedKey = intent.getStringExtra("KEY") ?: ""
                hasVideoFiles = true
                try {
                    val videoFiles = JSONObject(intent.getStringExtra("VIDEO_FILES"))
                    val keys = videoFiles.keys()
                    while (keys.hasNext()) {
                        val key = keys.next() as String
                        try {
                            val videoUrl = videoFiles.getString(key)
                            // Empty URLs and the literal text "null" (any case) are left out of
                            // the quality list.
                            if (videoUrl.isEmpty() || videoUrl.equals("null", ignoreCase = true)) {
                                continue
                            }
                            val entity = FiltersEntity()
                            entity.setLabel(key)
                            entity.setLanguageKey(videoUrl)
                            entity.setChecked(key == selectedKey)
                            qualityList?.add(entity)
                        } catch (e: JSONException) {
                            // entries that cannot be read are skipped
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // When opened from a notification with no decryptor set, one is created for this
            // course's folder: the storage directory, then the user id, then the course id.
            if (intent.hasExtra("FROM_NOTIFICATION") && CourseDecryptManager.decryptor == null) {
                val coursePath = sessionUtility.getStorageDirectory() + File.separator +
                        appLevel.getUserId() + File.separator + courseId
                CourseDecryptManager.decryptor = CourseDecryptManager.forCourse(courseId, coursePath)
                isFromNotification = true
            }
            if (intent.hasExtra("IS_ITEM_DOWNLOADED")) {
                isItemDownloaded = intent.getBooleanExtra("IS_ITEM_DOWNLOADED", false)
            }
            if (intent.hasExtra("IS_AUDIO")) {
                isAudio = intent.getBooleanExtra("IS_AUDIO", false)
            }
            if (intent.hasExtra("IS_ITEM_DOWNLOADABLE")) {
                isItemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false)
            }
            if (intent.hasExtra("ALLOW_DISCUSSION")) {
                allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true)
            }
            isItemCompleted = intent.getBooleanExtra("IS_COMPLETED", false)
            forceVideoCompletion = intent.getBooleanExtra("FORCE_VIDEO_COMPLETION", false)
            isSample = intent.getBooleanExtra("IS_SAMPLE", false)
            allowWatermark = intent.getBooleanExtra("ALLOW_WATER_MARK", true)
            videoDuration = intent.getIntExtra("VIDEO_DURATION", 0)
        } else {
            // A standalone video always starts from the beginning. lastPosition 0 triggers
            // clearStartPosition below.
            lastPosition = 0L
            isCoursePlayback = false
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            itemType = intent.getStringExtra("ITEM_TYPE")
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            isLink = false
        }
        dataSourceFactory = PlayerUtil.getDataSourceFactory(context)
        // Example: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px. Widths under 356 px fall
        // back to the 200 px floor.
        videoHeightPx = resources.displayMetrics.widthPixels * 9 / 16
        if (videoHeightPx < 200) {
            videoHeightPx = 200
        }
        playerContainer = binding.playerContainer
        watermarkView = binding.watermarkText
        playerView = binding.playerView
        playerView!!.setErrorMessageProvider(PlayerErrorMessageProvider())
        playerView!!.requestFocus()
        // While a sync is in progress, the window is marked secure. If an external display is
        // found, the rest of setup is skipped because the cast alert will close the activity.
        if (appLevel.isSyncInProgress()) {
            exoPlayerActivity.window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
            if (checkScreenMirroring()) {
                return
            }
        }
        updateLayoutForOrientation()
        if (!isSample) {
            val phone = sessionUtility.getUserField("phone")
            if (phone.isEmpty()) {
                // Without a phone number only the name is shown. Otherwise the phone and name are
                // rendered on two lines through the HTML break.
                watermarkView!!.text = sessionUtility.getUserName()
            } else {
                val watermarkHtml = "<p>" + phone + "<br>" + sessionUtility.getUserName() + "</p>"
                watermarkView!!.text = Html.fromHtml(watermarkHtml)
            }
        }
        val isPortrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        // Offline-capable state applies only to non-live course items that are downloaded or whose
        // course type needs no completion.
        val showOfflineState = isCoursePlayback && !isLiveSession &&
                (isDownloaded || isItemDownloaded || AppUtils.isCompletionNotRequired(courseType))
        // The next button reads "complete and continue" only while completion is still owed for
        // this item.
        val nextLabel = if (!isItemCompleted && !isSample && !AppUtils.isCompletionNotRequired(courseType)) {
            appLevel.getSpString(R.string.complete_and_continue, "complete_and_continue")
        } else {
            appLevel.getSpString(R.string.next_item, "next_item")
        }
        if (isHls) {
            playerView!!.enableHlsMode()
        }
        playerView!!.setPlayerEventsListener(
            this, isPortrait, showOfflineState, isLink, itemTitle, isAudio, captionsEnabled,
            (qualityList?.size ?: 0) > 0, isHls
        )
        playerView!!.setPortraitMode(isPortrait)
        playerView!!.setNextPrevButtonLabel(
            nextLabel,
            appLevel.getSpString(R.string.prev_item, "prev_item")
        )
        if (isHls || isQuizSolution) {
            playerView!!.hideNextPrevButtons()
        }
        // Only one itemPosition case applies. The sample check is reached only when the position
        // is none of the three keywords, and non-course playback always hides both buttons.
        if (courseId.isNotEmpty()) {
            if (itemPosition == "first") {
                playerView!!.disablePreviousButton()
            } else if (itemPosition == "last") {
                playerView!!.disableNextButton()
            } else if (itemPosition == "disable") {
                playerView!!.disablePreviousButton()
                playerView!!.disableNextButton()
            } else if (isSample) {
                playerView!!.hideNextPrevButtons()
            }
        } else {
            playerView!!.hideNextPrevButtons()
        }
        // && binds tighter than ||, so landscape is forced for every non-course video, or for
        // course items with discussion off when the force-landscape setting is on.
        if (!isCoursePlayback || !allowDiscussion && PlayerSettings.getInstance().isForceLandscape()) {
            exoPlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            playerView!!.hideFullscreenButton()
        }
        // The keys read here are the ones written by saveState. A missing parameters bundle leaves
        // trackSelectionParameters null.
        val savedState = exoPlayerActivity.savedState
        if (savedState != null) {
            val parametersBundle = savedState.getBundle("track_selection_parameters")
            trackSelectionParameters =
                if (parametersBundle != null) DefaultTrackSelector.Parameters.CREATOR.fromBundle(parametersBundle) else null
            playWhenReady = savedState.getBoolean("auto_play")
            itemIndex = savedState.getInt("item_index")
            lastPosition = savedState.getLong("position")
            val adsStateBundle = savedState.getBundle("server_side_ads_loader_state")
            if (adsStateBundle != null) {
                adsLoaderState = ImaServerSideAdInsertionMediaSource.AdsLoader.State.CREATOR.fromBundle(adsStateBundle)
            }
        } else {
            trackSelectionParameters = context?.let { DefaultTrackSelector.Parameters.Builder(it).build() }
        }
        // A restored or intent position of exactly 0 is treated as no position, so the player
        // starts at its default position instead of seeking.
        if (lastPosition == 0L) {
            clearStartPosition()
        }
        // This overrides any restored auto_play value: playback always starts on open.
        playWhenReady = true
        val analytics = context?.let { FirebaseAnalytics.getInstance(it) }
        val bundle = Bundle()
        bundle.putString("item_name", "Video Player Screen")
        bundle.putString("item_id", sessionUtility.getUserName())
        analytics?.logEvent("view_item", bundle)
        scaleDetector = context?.let { ScaleGestureDetector(it, ZoomGestureListener(this)) }
        // Returning false lets the player view still handle taps and controls after the scale
        // detector sees the event.
        binding.playerView.setOnTouchListener { _, event ->
            if (event != null) {
                scaleDetector!!.onTouchEvent(event)
            }
            false
        }
    }

    /**
     * Returns true only when an extra display is on and is not one of the skipped built-in, pen or
     * screencap displays. In that case it also shows the blocking alert.
     */
    private fun checkScreenMirroring(): Boolean {
        val displayCount = context?.let { DisplayManagerCompat.getInstance(it).displays.size }
        if (displayCount!! > 1) {
            var displayNames = ""
            for (display in DisplayManagerCompat.getInstance(context!!).displays) {
                if (display.state == Display.STATE_ON) {
                    val name = display.name
                    if (name.startsWith("Built-in")
                        || display.name.equals("Digital Pen off-screen display", ignoreCase = true)
                        || display.name.equals("screencap", ignoreCase = true)
                    ) {
                        continue
                    }
                    isScreenCasting = true
                    // Names are collected with a leading comma, which substring(1) later drops.
                    // For example, ",TV,Projector" becomes "TV,Projector".
                    displayNames += "," + display.name
                }
            }
            if (isScreenCasting) {
                val message = getString(R.string.screen_cast_alert, displayNames.substring(1))
                showScreenCastAlert(message)
                return true
            }
        }
        return false
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which finishes the whole
     * activity.
     */
    private fun showScreenCastAlert(message: String) {
        context?.let {
            AlertDialog.Builder(it).setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    exoPlayerActivity.finish()
                }.show()
        }
    }

    override fun onConfigurationUpdated() {
        updateLayoutForOrientation()
    }

    override fun showProgress() {}

    /**
     * Shows a tiled watermark that covers the player instead of the moving one. The phone number
     * is added only when it is longer than 4 characters, and the composition is disposed with the
     * view tree's lifecycle.
     */
    private fun setupComposeOverlay() {
        val composeView = binding.staticWatermarkView
        composeView.visibility = View.VISIBLE
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            MaterialTheme {
                val watermarkText = if (sessionUtility.getUserField("phone").length > 4) {
                    sessionUtility.getUserName() + "  " + sessionUtility.getUserField("phone")
                } else {
                    sessionUtility.getUserName()
                }
                tiledWatermark(watermarkText!!)
            }
        }
    }

    override fun onError(message: String) {
        Toast.makeText(
            context,
            message,
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onBackClicked() {
        onBackPressed()
    }

    override fun onPreviousClicked() {
        previous()
    }

    // Showing or hiding the controls and closing the captions sheet need nothing from this screen.
    override fun onControllerVisibilityChange() {}

    override fun onDismissed() {}

    /**
     * For HLS, the options sheet is given an explicit false third argument; other videos use the
     * two-argument factory.
     */
    override fun onSettingsClicked(isDownloaded: Boolean, isItemDownloadable: Boolean, allowWatermark: Boolean) {
        if (isHls) {
            val newInstance = PlayerOptionsSheet.newInstance(isDownloaded, isItemDownloadable, false)
            newInstance.show(childFragmentManager, newInstance.tag)
        } else {
            val newInstance = PlayerOptionsSheet.newInstance(isDownloaded, isItemDownloadable)
            newInstance.show(childFragmentManager, newInstance.tag)

        }
    }

    /**
     * The dialog receives the current label and the full caption list. Its choice returns through
     * onCaptionSelected.
     */
    override fun onCaptionsClicked() {
        val captionsDialog = CaptionsDialog()
        val bundle = Bundle()
        bundle.putString("CAPTION", captionLabel)
        bundle.putSerializable("CAPTIONS", captionsList)
        captionsDialog.setArguments(bundle)
        captionsDialog.setCaptionListener(this)
        captionsDialog.show(childFragmentManager, captionsDialog.tag)
    }

    /**
     * The current speed is passed in so the dialog can show it. A new choice comes back through
     * onSpeedSelected.
     */
    override fun onSpeedClicked() {
        val playbackSpeedDialogFragment = PlaybackSpeedDialogFragment()
        playbackSpeedDialogFragment.setListener(this)
        playbackSpeedDialogFragment.setPlaybackSpeed(playbackSpeed)
        playbackSpeedDialogFragment.show(childFragmentManager, playbackSpeedDialogFragment.getTag())
    }

    override fun onNoInternet() {
        Toast.makeText(
            context,
            appLevel.getSpString(
                R.string.no_internet_connection2,
                "no_internet_connection2"
            ), Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Toggles orientation. Portrait goes to sensor landscape; anything else goes back to portrait.
     */
    override fun onFullscreenClicked() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exoPlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            return
        }
        exoPlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPipClicked() {
        exoPlayerActivity.enterPictureInPicture()
    }

    override fun onStart() {
        super.onStart()
        // When Util.SDK_INT is above 23, the player is built here and released in onStop. At 23 or
        // below, the same work happens in onResume instead.
        if (!isScreenCasting && Util.SDK_INT > 23) {
            initializePlayer()
            if (playerView != null) {
                playerView!!.onResume()
            }
        }
    }

    /**
     * Re-checks mirroring on every resume during a sync and stops any playing player. Then it
     * creates the player if needed and reloads course-level settings before tracking starts.
     */
    override fun onResume() {
        super.onResume()
        if (!isScreenCasting) {
            if (appLevel.isSyncInProgress() && checkScreenMirroring()) {
                if (player != null) {
                    player!!.stop()
                }
                return
            }
            // On newer SDKs onStart normally has built the player already. The null check covers
            // cases where it was not built there.
            if (Util.SDK_INT <= 23 || player == null) {
                initializePlayer()
                if (playerView != null) {
                    playerView!!.onResume()
                }
            }
            if (!isLiveSession) {
                if (isCoursePlayback) {
                    // A non-null remaining time means this course has a time budget, so later
                    // reports must write it back.
                    remainingSeconds = sessionUtility.getRemainingCourseTime(courseId)
                    if (remainingSeconds != null) {
                        needsSessionUpdate = true
                    }
                    playbackSpeed = sessionUtility.getPlaybackSpeed()
                    // Re-applies the persisted speed to the player just created. onSpeedSelected
                    // does nothing if the player is still null.
                    onSpeedSelected(playbackSpeed)
                    // The saved quality is kept until tracks are known; onTracksChanged applies
                    // it.
                    currentFilters = getSavedQualityFilter()
                }
                startWatchTracking()
            }
        }
    }

    /**
     * Starts the once-a-minute progress timer and either the moving or the static watermark. It is
     * skipped for samples, for "fromReader" items and while a timer is already running.
     */
    fun startWatchTracking() {
        if (!isSample && !isTimerRunning && !itemType.equals("fromReader", ignoreCase = true)) {
            if (!isCoursePlayback && !isLiveSession) {
                // Only standalone videos register a server session; course progress goes through
                // updateWatchProgress instead.
                createVideoSession()
            }
            isTimerRunning = true
            progressTimer = Timer()
            sessionStartTime = System.currentTimeMillis()
            createProgressTask()
            // The first tick comes after 60 s and then every 60 s, so each tick accounts for one
            // minute of watching.
            progressTimer!!.schedule(progressTimerTask!!, 60000L, 60000L)
            // The static overlay replaces the moving watermark, so the watermark timer is never
            // created in this mode.
            if (showStaticWatermark) {
                setupComposeOverlay()
                return
            }
            if (allowWatermark) {
                watermarkTimer = Timer()
                createWatermarkTask()
                // The first appearance waits only the gap; after that, each period equals visible
                // time plus gap. With 10 s each, the watermark shows at 10 s, 30 s, 50 s and so
                // on.
                val firstDelay = sessionUtility.getConfigInt("videoWatermarkTimeInterval", 10) * 1000
                watermarkTimer!!.schedule(watermarkTask!!, firstDelay.toLong(), watermarkIntervalMs.toLong())
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Watch time is reported before tracking stops, because reportWatchTime only acts while
     * isTimerRunning is still true.
     */
    override fun onStop() {
        super.onStop()
        reportWatchTime()
        val sdkInt = Util.SDK_INT
        // At SDK 23 or below the player is released first; above 23 it is released after the
        // session bookkeeping. In both cases this matches where initializePlayer ran.
        if (sdkInt <= 23) {
            playerView?.onPause()
            releasePlayer()
        }
        if (!isLiveSession) {
            if (isCoursePlayback && needsSessionUpdate) {
                if (remainingSeconds != null) {
                    needsSessionUpdate = false
                    // If access has run out, the remaining time is stored and CourseStatusTask is
                    // flagged to refresh course status.
                    if (AppUtils.isCourseAccessExpired(context, courseId, remainingSeconds ?: 0)) {
                        sessionUtility.setRemainingCourseTime(
                            courseId,
                            remainingSeconds ?: 0,
                            false
                        )
                        CourseStatusTask.needsRefresh = true
                    }
                }
            }
            stopWatchTracking()
        }
        if (sdkInt > 23) {
            playerView?.onPause()
            releasePlayer()
        }
        // Lets the screen turn off again once the video is no longer in front.
        exoPlayerActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so its watch-limit and remaining-time data are
        // shared with the host.
        exoPlayerViewModel =
            ViewModelProvider(requireActivity())[WatchTimeViewModel::class.java]
        observeViewModel()
        if (sessionUtility.getConfigString("showStaticWaterMark").equals("true", ignoreCase = true)) {
            showStaticWatermark = true
        }
    }

    /**
     * Reacts to two view model values. Watched duration is checked against a positive maximum
     * watch duration to stop playback. Remaining course time either replaces the local budget or
     * is reduced locally when the server gives null.
     */
    private fun observeViewModel() {
        exoPlayerViewModel.getWatchedDuration().observe(this) { progress ->
            if (progress >= exoPlayerViewModel.getMaxWatchDuration().value!!
                && exoPlayerViewModel.getMaxWatchDuration().value!! > 0.0
            ) {
                player?.pause()
                stopWatchTracking()
                binding.watchLimitView.visibility = View.VISIBLE
            }
        }
        exoPlayerViewModel.getRemainingCourseTime().observe(this) { seconds ->
            if (needsSessionUpdate) {
                // A value from the server is stored and checked for expiry on the UI thread. A
                // null value only reduces the local budget by the seconds just reported.
                if (seconds != null) {
                    remainingSeconds = seconds
                    sessionUtility.setRemainingCourseTime(
                        courseId,
                        remainingSeconds ?: 0,
                        false
                    )
                    exoPlayerActivity.runOnUiThread { checkCourseExpiry() }
                } else {
                    remainingSeconds = (remainingSeconds ?: 0) - watchedSeconds
                }
            }
        }
    }

    /**
     * When access has expired, the user is sent to the library tab of HomeActivity in a fresh task
     * and this activity finishes. Otherwise no further remaining-time writes are needed.
     */
    private fun checkCourseExpiry() {
        if (AppUtils.isCourseAccessExpired(context, courseId, remainingSeconds!!)) {
            Toast.makeText(
                context,
                getString(R.string.course_expired_msg),
                Toast.LENGTH_SHORT
            ).show()
            val `in` = Intent(context, HomeActivity::class.java)
            `in`.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            `in`.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            `in`.putExtra("GO_TO_TAB", "LIBRARY")
            startActivity(`in`)
            exoPlayerActivity.finish()
            return
        }
        needsSessionUpdate = false
    }

    /**
     * The running flag is cleared in every case. The timers are only cancelled in the cases where
     * startWatchTracking could have created them.
     */
    fun stopWatchTracking() {
        isTimerRunning = false
        if (!isSample && !itemType.equals("fromReader", ignoreCase = true)) {
            if (progressTimer != null) {
                progressTimer!!.cancel()
                progressTimer = null
            }
            if (watermarkTimer != null) {
                watermarkTimer?.cancel()
                watermarkTimer = null
            }
        }
    }

    /**
     * Builds the player only if none exists, then always seeks to the saved position, sets the
     * media items and prepares. It returns false when an error message was given or no playable
     * items came from the intent.
     */
    fun initializePlayer(): Boolean {
        if (hasErrorMessage) {
            return false
        }
        val useCaptions = captionsList != null && captionsEnabled
        if (player == null) {
            val intent = requireActivity().intent

            // Subtitle extras are added to or removed from the activity intent before
            // createMediaItems reads that intent. An empty subtitleUri, as with the captions-off
            // entry, removes them.
            if (useCaptions && subtitleUri.isNotEmpty()) {
                intent.putExtra("subtitle_uri", subtitleUri)
                intent.putExtra("subtitle_mime_type", "text/vtt")
                intent.putExtra("subtitle_language", "en")
            } else if (intent.hasExtra("subtitle_uri")) {
                intent.removeExtra("subtitle_uri")
                intent.removeExtra("subtitle_mime_type")
                intent.removeExtra("subtitle_language")
            }
            mediaItems = createMediaItems(intent)
            // An empty list means createMediaItems already showed an error and finished the
            // activity, or asked for the storage permission.
            if (mediaItems!!.isEmpty()) {
                return false
            }

            val preferExtensionDecoders =
                intent.getBooleanExtra("prefer_extension_decoders", false)
            val renderersFactory = PlayerUtil.buildRenderersFactory(
                context,
                preferExtensionDecoders
            )

            trackSelector = context?.let { DefaultTrackSelector(it) }
            // Reset so the first onTracksChanged after a rebuild is always handled.
            lastSeenTracksInfo = Tracks.EMPTY
            player = context?.let {
                ExoPlayer.Builder(it)
                    .setRenderersFactory(renderersFactory)
                    .setMediaSourceFactory(createMediaSourceFactory())
                    .setTrackSelector(trackSelector!!)
                    .setSeekForwardIncrementMs(10000L).setSeekBackIncrementMs(10000L).build()
            }
            // Restores the parameters saved by the previous release or by saved instance state, so
            // the chosen tracks and quality caps carry over.
            player!!.trackSelectionParameters = trackSelectionParameters!!
            player!!.addListener(PlayerEventListener())
            player!!.addAnalyticsListener(EventLogger())
            // The true flag lets the player handle audio focus itself.
            player!!.setAudioAttributes(AudioAttributes.DEFAULT, true)
            player!!.setPlayWhenReady(playWhenReady)
            playerView!!.setPlayer(player)
            if (serverSideAdsLoader != null) {
                player?.let { serverSideAdsLoader!!.setPlayer(it) }
            }
        }

        // Example: itemIndex 0 and lastPosition 90000 seek to 90 s, and setMediaItems with
        // resetPosition false keeps that seek. With itemIndex -1 the items start from their
        // default position.
        val haveStartPosition = itemIndex != -1
        if (haveStartPosition) {
            player!!.seekTo(itemIndex, lastPosition)
        }
        player!!.setMediaItems(mediaItems!!, !haveStartPosition)
        player!!.prepare()
        updatePictureInPicture()
        return true
    }

    /**
     * The server-side ad loader is rebuilt for each player with any saved state. Client-side ads
     * come from obtainAdsLoader through the same DefaultMediaSourceFactory.
     */
    private fun createMediaSourceFactory(): MediaSource.Factory {
        var adsLoaderBuilder: ImaServerSideAdInsertionMediaSource.AdsLoader.Builder? = null
        if (context != null) {
            adsLoaderBuilder = ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(context!!, playerView!!)
        }
        if (adsLoaderState != null && adsLoaderBuilder != null) {
            adsLoaderBuilder.setAdsLoaderState(adsLoaderState!!)
        }
        serverSideAdsLoader = adsLoaderBuilder?.build()
        val serverSideAdsMediaSourceFactory = ImaServerSideAdInsertionMediaSource.Factory(serverSideAdsLoader!!, DefaultMediaSourceFactory(dataSourceFactory!!))
        return DefaultMediaSourceFactory(dataSourceFactory!!)
            .setLocalAdInsertionComponents({ obtainAdsLoader(it) }, playerView!!)
            .setServerSideAdInsertionMediaSourceFactory(serverSideAdsMediaSourceFactory)
    }

    /**
     * A single client-side ImaAdsLoader is created lazily, kept across media items and rebound to
     * whichever player is current.
     */
    private fun obtainAdsLoader(adsConfiguration: MediaItem.AdsConfiguration): AdsLoader? {
        if (adsLoader == null) {
            adsLoader = context?.let { ImaAdsLoader.Builder(it).build() }
        }
        adsLoader!!.setPlayer(player)
        return adsLoader
    }

    /**
     * Fully releases the client-side ads loader and clears its ad views. releasePlayer only
     * detaches it from the player.
     */
    private fun releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader?.release()
            adsLoader = null
            if (playerView!!.adViewGroup != null) {
                playerView!!.adViewGroup!!.removeAllViews()
            }
        }
    }

    /**
     * The track parameters, position and server ad state are copied out before release. The next
     * initializePlayer resumes from them. mediaItems is emptied so a new list is built from the
     * intent.
     */
    fun releasePlayer() {
        if (player != null) {
            updateTrackSelectorParameters()
            updateStartPosition()
            if (serverSideAdsLoader != null) {
                adsLoaderState = serverSideAdsLoader?.adsLoaderState
            }
            serverSideAdsLoader?.release()
            serverSideAdsLoader = null
            player!!.release()
            player = null
            playerView!!.setPlayer(null)
            mediaItems = emptyList()
        }
        // The client-side loader is kept so it can be reused by the next player; only its player
        // is detached.
        if (adsLoader != null) {
            adsLoader?.setPlayer(null)
        } else {
            if (playerView?.adViewGroup != null) {
                playerView!!.adViewGroup!!.removeAllViews()
            }
        }
    }

    private fun updateTrackSelectorParameters() {
        if (player != null) {
            trackSelectionParameters = player!!.trackSelectionParameters as DefaultTrackSelector.Parameters
        }
    }

    private fun updateStartPosition() {
        if (player != null) {
            playWhenReady = player!!.playWhenReady
            itemIndex = player!!.currentMediaItemIndex
            // Negative content positions, such as before preparation, are clamped to 0.
            lastPosition = Math.max(0L, player!!.contentPosition)
        }
    }

    /**
     * Releases the player and ad loader. If the stored position is 0, the start point is also
     * cleared so the next player starts at its default position.
     */
    fun releaseAndReset() {
        releasePlayer()
        releaseAdsLoader()
        if (lastPosition == 0L) {
            clearStartPosition()
        }
    }

    /**
     * Writes the keys read back in initVideoPlayer from the activity's saved state. It needs
     * trackSelectionParameters to be non-null.
     */
    fun saveState(outState: Bundle) {
        updateTrackSelectorParameters()
        updateStartPosition()
        outState.putBundle("track_selection_parameters", trackSelectionParameters!!.toBundle())
        outState.putBoolean("auto_play", playWhenReady)
        outState.putInt("item_index", itemIndex)
        outState.putLong("position", lastPosition)
        if (adsLoaderState != null) {
            outState.putBundle("server_side_ads_loader_state", adsLoaderState!!.toBundle())
        }
    }

    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returns false when there is no player view, so the activity can handle the key itself.
        return playerView != null && playerView!!.dispatchKeyEvent(event)
    }

    fun pausePlayback() {
        player?.pause()
    }

    fun stopPlayback() {
        player?.stop()
    }

    fun showControls() {
        playerView?.showController()
    }

    /**
     * The speed is saved to the session even though the call is skipped while no player exists.
     * Pitch stays at 1.0.
     */
    override fun onSpeedSelected(speed: Float) {
        if (player == null) {
            return
        }

        playbackSpeed = speed
        sessionUtility.setPlaybackSpeed(speed)
        player!!.playbackParameters = PlaybackParameters(speed, 1.0f)
        playbackSpeedChanged = true
    }

    /**
     * When there is no file-based list and nothing is selected yet, the list is filled from the
     * stream's formats and the entry matching the current format's bitrate is checked. Example:
     * sorted bitrates [400000, 800000, 1500000] with current 800000 give index 1, which checks the
     * "medium" entry.
     */
    fun hasQualityOptions(): Boolean {
        val list = qualityList
        if (list != null) {
            if (list.isEmpty() && selectedQuality.isEmpty() && player != null) {
                loadQualityTracks()
                val videoFormat: Format? = player?.videoFormat
                val bitrate = videoFormat?.bitrate
                val index = if (bitrate != null) availableHeights.indexOf(bitrate) else -1
                if (index >= 0 && list.size >= index) {
                    selectedQuality = list[index].getLabel()
                    list[index].setChecked(true)
                }
            }
            if (list.size > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Runs only for streams without VIDEO_FILES, once per fragment. It collects the bitrate of
     * each format that has both a known bitrate and a height, and adds a labelled entry per
     * bitrate only when more than one is found.
     */
    private fun loadQualityTracks() {
        if (!hasVideoFiles && player != null && availableHeights.size <= 0 && !qualityTracksLoaded) {
            val trackGroups = player!!.currentTrackGroups
            val formats = ArrayList<Format>()
            for (i in 0 until trackGroups.length) {
                val trackGroup = trackGroups.get(i)
                for (j in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(j)
                    if (format.bitrate != -1 && format.height != Format.NO_VALUE) {
                        formats.add(format)
                    }
                }
            }
            if (formats.size > 1) {
                for (format in formats) {
                    availableHeights.add(format.bitrate)
                }
                if (availableHeights.size > 1) {
                    Collections.sort(availableHeights)
                    for (i in 0 until availableHeights.size) {
                        val entity = FiltersEntity()
                        // Labels come from position in the sorted list, not from the bitrate
                        // value. A fifth or later entry gets a null label.
                        entity.setLabel(getQualityLabel(i))
                        entity.setChecked(false)
                        qualityList!!.add(entity)
                    }
                }
                qualityTracksLoaded = true
            }
        }
    }

    /**
     * Maps a position 0..3 to low, medium, high and hd. Any other position has no label.
     */
    private fun getQualityLabel(height: Int): String? {
        return when (height) {
            0 -> appLevel.getSpString(R.string.low, "low")
            1 -> appLevel.getSpString(R.string.medium, "medium")
            2 -> appLevel.getSpString(R.string.high, "high")
            3 -> appLevel.getSpString(R.string.hd, "hd")
            else -> {
                null
            }
        }
    }

    /**
     * Returns null when nothing is saved or when the stored JSON cannot be parsed into a
     * FiltersEntity.
     */
    private fun getSavedQualityFilter(): FiltersEntity? {
        val savedQuality = sessionUtility.getVideoQualityPreference()
        var entity: FiltersEntity? = null
        if (savedQuality != null) {
            try {
                entity = Gson().fromJson(savedQuality, FiltersEntity::class.java)
            } catch (e: Exception) {
                // an unreadable saved preference is ignored
            }
        }
        return entity
    }

    fun showQualityDialog() {
        // The dialog is only shown while this fragment is attached and the activity is not
        // finishing. Failures while showing are logged and ignored.
        if (isAdded && !requireActivity().isFinishing) {
            try {
                val qualityDialog = QualityDialogFragment()
                val bundle = Bundle()
                bundle.putString("QUALITY", selectedQuality)
                bundle.putSerializable("QUALITY_URLS", qualityList)
                qualityDialog.setArguments(bundle)
                qualityDialog.setListener(this)
                qualityDialog.show(childFragmentManager, qualityDialog.tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Ignored for downloaded items, for a repeat of the current label or without a player. The
     * choice is saved as JSON. File-based qualities rebuild the player on the new URL; stream
     * qualities change bitrate caps on the current player.
     */
    override fun onQualitySelected(qualityList: FiltersEntity) {
        if (isDownloaded || isItemDownloaded) {
            return
        }

        val quality = qualityList.getLabel() ?: ""
        if (selectedQuality.equals(quality, ignoreCase = true)) return
        val currentPlayer = player ?: return
        selectedQuality = quality!!
        val gson = Gson()
        val jsonObjec = gson.toJson(qualityList)
        sessionUtility.setVideoQualityPreference(jsonObjec)
        if (hasVideoFiles) {
            val itemQuality = this.qualityList?.firstOrNull { it.getLabel().equals(quality, ignoreCase = true) } ?: return
            val currentPosition = currentPlayer.currentPosition
            // The position is captured before release. The new file URL is put on the intent as
            // its data, and the rebuilt player is moved back to that position.
            releasePlayer()
            val videoUri = Uri.parse(
                itemQuality.getLanguageKey()
            )
            val intent = exoPlayerActivity.getIntent()
            intent.data = videoUri
            initializePlayer()
            player?.seekTo(currentPosition)
        } else {
            if (availableHeights.isNotEmpty()) {
                val parametersBuilder = (currentPlayer.trackSelectionParameters as DefaultTrackSelector.Parameters).buildUpon().setForceLowestBitrate(false)
                val q = quality.lowercase(Locale.ROOT)
                availableHeights.sort()
                // Example with bitrates [400000, 800000, 1500000]: medium caps at 800000 and high
                // or hd force the highest supported bitrate. With only two bitrates, high or hd
                // cap at the top one, 800000. Low always forces the lowest; an unknown label
                // clears both forcing flags.
                val index = availableHeights.size

                if (q == appLevel.getSpString(R.string.low, "low").lowercase(Locale.ROOT)) {
                    parametersBuilder.setForceLowestBitrate(true)
                } else if (q == appLevel.getSpString(R.string.medium, "medium").lowercase(Locale.ROOT)) {
                    if (index >= 2) {
                        parametersBuilder.setMaxVideoBitrate(availableHeights[1])
                    } else {
                        parametersBuilder.setForceLowestBitrate(true)
                    }
                } else if (q == appLevel.getSpString(R.string.high, "high").lowercase(Locale.ROOT)
                    || q == appLevel.getSpString(R.string.hd, "hd").lowercase(Locale.ROOT)
                ) {
                    if (index >= 3) {
                        parametersBuilder.setForceHighestSupportedBitrate(true)
                    } else {
                        parametersBuilder.setMaxVideoBitrate(availableHeights.last())
                    }
                } else {
                    parametersBuilder.setForceLowestBitrate(false).setForceHighestSupportedBitrate(false)
                }

                currentPlayer.trackSelectionParameters = parametersBuilder.build()
            }
        }
    }

    /**
     * Ignored for downloaded items, without a player or caption list, and for the label already in
     * use. Otherwise the player is rebuilt with the new subtitle URI at the same position.
     */
    override fun onCaptionSelected(caption: FiltersEntity, enabled: Boolean) {
        if (isDownloaded || isItemDownloaded) {
            return
        }

        if (player == null || captionsList == null) {
            return
        }

        val label = caption.getLabel()
        if (captionLabel.equals(label, ignoreCase = true)) return

        captionLabel = label
        subtitleUri = caption.getLanguageKey()
        val currentPosition = player!!.currentPosition
        releasePlayer()
        // Set after releasePlayer so that initializePlayer sees the new value when it decides
        // whether to add or remove subtitle extras.
        captionsEnabled = enabled
        playerView!!.setCaptionsEnabled(captionsEnabled)
        initializePlayer()
        player!!.seekTo(currentPosition)
    }

    fun onBackPressed() {
        // Returns to the course contents only when online and this is a real course item, not a
        // sample or quiz solution. Otherwise it just closes.
        if (AppUtils.isNetworkAvailable(context) && courseId.isNotEmpty() && !isSample && !isQuizSolution) {
            openCourseToc()
        } else {
            exoPlayerActivity.finish()
        }
    }

    /**
     * Opens the course contents with the download flags and course identity. This activity is
     * finished before the new one starts.
     */
    private fun openCourseToc() {
        val toc = Intent(context, CourseTocActivity2::class.java)
        toc.putExtra("IS_DOWNLOADED", isDownloaded)
        toc.putExtra("IS_ITEM_DOWNLOADABLE", isItemDownloadable)
        toc.putExtra("TITLE", "")
        toc.putExtra("COURSE_ID", courseId)
        toc.putExtra("COURSE_TYPE", courseType)
        toc.putExtra("IS_SAMPLE", false)
        exoPlayerActivity.finish()
        startActivity(toc)
    }

    /**
     * Items opened from a notification just go back. Otherwise the course screen is asked through
     * a broadcast to open the previous item, and this player is torn down.
     */
    override fun previous() {
        if (isFromNotification) {
            onBackPressed()
            return
        }
        val selectedItemId = if (!liveClassItemId.isNullOrEmpty()) liveClassItemId!! else itemId
        broadcastCourseItem(selectedItemId, "prev", false)
        stopWatchTracking()
        releasePlayer()
        exoPlayerActivity.finish()
    }


    override fun next() {
        onNextClicked()
    }

    /**
     * Decides how the next button completes the item. If completion is still owed and the device
     * is online, a CourseStatusTask reports the watched seconds. Offline completion may first
     * require most of the video, then saves locally and moves on. Items needing no completion
     * simply move to the next item.
     */
    override fun onNextClicked() {
        val selectedItemId = if (!liveClassItemId.isNullOrEmpty()) liveClassItemId!! else itemId
        if (!isItemCompleted && !isSample && !AppUtils.isCompletionNotRequired(courseType)) {
            var watchedDuration: Long = 0
            // Watched time counts only while the tracking timer runs. A paused player contributes
            // 0 seconds.
            if (isTimerRunning) {
                watchedDuration = (System.currentTimeMillis() - sessionStartTime) / 1000
            }
            if (AppUtils.isNetworkAvailable(context)) {
                // The start time is reset so these seconds are not counted again by the next
                // report. The activity stays open while CourseStatusTask runs.
                sessionStartTime = System.currentTimeMillis()
                // Only one status task runs at a time; an earlier unfinished one is cancelled.
                if (videoProgressTask != null) {
                    videoProgressTask!!.cancel(true)
                }
                videoProgressTask = CourseStatusTask(
                    this,
                    context,
                    courseId,
                    selectedItemId,
                    watchedDuration
                )
                videoProgressTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                return
            }
            // offline, the item may only be completed once most of the video was watched
            if (forceVideoCompletion && videoDuration > 0) {
                val watchedSeconds = sessionUtility.getWatchedDuration(
                    courseId,
                    selectedItemId
                ) + watchedDuration.toInt()
                // Example: videoDuration 600 with 480 stored plus 40 now gives 520 * 100 / 600 =
                // 86, which is allowed. 500 gives 83, which shows the message and keeps the player
                // open.
                val progress = if (watchedSeconds <= videoDuration) watchedSeconds * 100 / videoDuration else 100
                if (progress < 86) {
                    showToast(getString(R.string.fore_video_completion_message))
                    return
                }
            }
            // Set before the release so any report fired during teardown is skipped by
            // reportWatchTime.
            this.isCompleted = true
            if (watchedDuration > 0 && player != null) {
                val position = player!!.currentPosition / 1000
                sessionUtility.saveVideoProgress(
                    courseId,
                    selectedItemId,
                    position,
                    watchedDuration.toInt()
                )
            }
            stopWatchTracking()
            releasePlayer()
            sessionUtility.saveOfflineProgress(
                courseId,
                selectedItemId,
                watchedDuration.toInt(),
                true
            )
            // true tells the receiving screen that the next item may be unlocked.
            broadcastCourseItem(selectedItemId, "next", true)
            exoPlayerActivity.finish()
            return
        }
        if (isFromNotification) {
            onBackPressed()
            return
        }
        broadcastCourseItem(selectedItemId, "next", false)
        stopWatchTracking()
        releasePlayer()
        exoPlayerActivity.finish()
    }

    /**
     * Completion callback for an item id. Ids other than the current one (compared
     * case-insensitively) are ignored. Notification launches go to the contents when online;
     * otherwise the item is marked completed locally and the next item is broadcast.
     */
    override fun onItemCompleted(message: String?, itemId: String) {
        val selectedItemId = if (!liveClassItemId.isNullOrEmpty()) liveClassItemId!! else this.itemId
        if (!itemId.equals(selectedItemId, ignoreCase = true)) {
            return
        }
        isCompleted = true
        stopWatchTracking()
        if (isFromNotification) {
            if (AppUtils.isNetworkAvailable(context)) {
                openCourseToc()
            }
        } else {
            releasePlayer()
            sessionUtility.markItemCompleted(courseId, selectedItemId)
            broadcastCourseItem(selectedItemId, "next", true)
        }
        exoPlayerActivity.finish()
    }

    private fun broadcastCourseItem(itemId: String, action: String, completed: Boolean) {
        val intent = Intent("OPEN_COURSE_ITEM")
        intent.putExtra("CURRENT_ITEM_ID", itemId)
        intent.putExtra("ACTION", action)
        intent.putExtra("ENABLE_NEXT_ITEM", completed)
        // The package is set so the OPEN_COURSE_ITEM broadcast is only delivered inside this app.
        intent.setPackage(requireActivity().packageName)
        context?.sendBroadcast(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Stores the activity as context. Setup code in onCreateView depends on it being set by
        // then.
        context = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ads loader and timers are released here as well, since onStop only releases the player.
        releaseAdsLoader()
        stopWatchTracking()
    }

    override fun onDetach() {
        super.onDetach()
        context = null
    }

    /**
     * Only the first result is checked. Granted retries player creation; denied shows a message
     * and closes the activity.
     */
    fun onStoragePermissionResult(grantResults: IntArray) {
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer()
            return
        }
        showToastMessage(R.string.storage_permission_denied)
        exoPlayerActivity.finish()
    }

    /**
     * Gives "start from the default position with auto play" as the state that initializePlayer
     * reads.
     */
    fun clearStartPosition() {
        playWhenReady = true
        // no saved item index and no saved position
        itemIndex = -1
        lastPosition = C.TIME_UNSET
    }

    /**
     * Accepts only the two VIEW actions. For each item it checks cleartext permission, the storage
     * permission and DRM support. Any failure shows a message and finishes the activity, except
     * the permission request, which returns an empty list.
     */
    fun createMediaItems(intent: Intent): List<MediaItem> {
        val action = intent.action
        if ("com.google.android.exoplayer.demo.action.VIEW_LIST" != action
            && "com.google.android.exoplayer.demo.action.VIEW" != action
        ) {
            showToast(getString(R.string.unexpected_intent_action, action))
            exoPlayerActivity.finish()
            return emptyList()
        }
        val downloadTracker = PlayerUtil.getDownloadTracker(context)
        val mediaItems = buildMediaItems(intent, downloadTracker)
        for (mediaItem in mediaItems) {
            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToastMessage(R.string.error_cleartext_not_permitted)
                exoPlayerActivity.finish()
                return emptyList()
            }
            // Below API 33, when the read-storage permission has to be asked for, an empty list is returned without
            // finishing the activity.
            if (Build.VERSION.SDK_INT < 33 && Util.maybeRequestReadExternalStoragePermission(exoPlayerActivity, mediaItem)) {
                return emptyList()
            }
            // Built items are expected to have a local configuration. A DRM item needs API 18 or
            // later and a crypto scheme the device supports.
            val drmConfiguration = mediaItem.localConfiguration!!.drmConfiguration
            if (drmConfiguration != null) {
                if (Util.SDK_INT < 18) {
                    showToastMessage(R.string.error_drm_unsupported_before_api_18)
                    exoPlayerActivity.finish()
                    return emptyList()
                }
                if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.scheme)) {
                    showToastMessage(R.string.error_drm_unsupported_scheme)
                    exoPlayerActivity.finish()
                    return emptyList()
                }
            }
        }
        return mediaItems
    }

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showToastMessage(messageId: Int) {
        showToast(getString(messageId))
    }

    /**
     * Any item with a matching download request is rebuilt from that request (id, URI, cache key,
     * MIME type, stream keys) so it plays from the download. For DRM items the offline key set id
     * is attached as well.
     */
    fun buildMediaItems(
        intent: Intent,
        downloadTracker: DownloadTracker
    ): List<MediaItem> {
        val mediaItems: MutableList<MediaItem> = ArrayList()
        for (mediaItem in IntentUtil.createMediaItemsFromIntent(intent)) {
            val downloadRequest = downloadTracker.getDownloadRequest(mediaItem.localConfiguration!!.uri)
            if (downloadRequest != null) {
                val builder = mediaItem.buildUpon()
                builder.setMediaId(downloadRequest.id).setUri(downloadRequest.uri).setCustomCacheKey(downloadRequest.customCacheKey)
                    .setMimeType(downloadRequest.mimeType).setStreamKeys(downloadRequest.streamKeys)
                val drmConfiguration = mediaItem.localConfiguration!!.drmConfiguration
                if (drmConfiguration != null) {
                    builder.setDrmConfiguration(drmConfiguration.buildUpon().setKeySetId(downloadRequest.keySetId).build())
                }
                mediaItems.add(builder.build())
                continue
            }
            mediaItems.add(mediaItem)
        }
        return mediaItems
    }

    /**
     * Portrait uses the fixed 16:9 container height and the portrait controller layout. Landscape
     * fills the parent and hides the system UI.
     */
    fun updateLayoutForOrientation() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exoPlayerActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            playerContainer!!.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeightPx)
            playerView!!.setPortraitMode(true)
            playerView!!.setControllerViewForPortrait()
            return
        }
        playerContainer!!.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        playerView!!.setPortraitMode(false)
        playerView!!.setControllerViewForLandscape()
        exoPlayerActivity.hideSystemUi()
    }

    /**
     * Ties the watch timers to the player's state, handles live-window errors by re-preparing, and
     * builds quality choices once tracks are known.
     */
    inner class PlayerEventListener : Player.Listener {

        /**
         * Tracking follows actual playback, so buffering and pauses are not counted.
         */
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                startWatchTracking()
                return
            }
            stopWatchTracking()
        }

        /**
         * READY with auto play starts tracking; READY while paused reports the time so far and
         * stops. ENDED reports and stops only if tracking was still running.
         */
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                onPlaybackEnded()
                playerView?.hideController()
            }
            if (playbackState == Player.STATE_READY && !isLiveSession) {
                if (playWhenReady) {
                    startWatchTracking()
                } else {
                    reportWatchTime()
                    stopWatchTracking()
                }
            }
            if (playbackState == Player.STATE_ENDED && isTimerRunning &&
                !isLiveSession
            ) {
                reportWatchTime()
                stopWatchTracking()
            }
            updatePictureInPicture()
        }


        override fun onPlayerError(error: PlaybackException) {
            // 1002: playback fell behind the live window
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                // Jumps to the live edge and prepares again instead of ending playback.
                if (player != null) {
                    player?.seekToDefaultPosition()
                    player?.prepare()
                }
                return
            }
            updatePictureInPicture()
            onPlaybackEnded()
        }

        /**
         * Shows a toast when no supported track exists for the types tied to the unsupported-video
         * and unsupported-audio messages. It then builds quality options and applies the saved
         * quality once.
         */
        override fun onTracksChanged(tracksInfo: Tracks) {
            updatePictureInPicture()
            if (tracksInfo === lastSeenTracksInfo) {
                return
            }
            if (!tracksInfo.isTypeSupported(2, true)) {
                showToastMessage(R.string.error_unsupported_video)
            }
            if (!tracksInfo.isTypeSupported(1, true)) {
                showToastMessage(R.string.error_unsupported_audio)
            }
            hasQualityOptions()
            if (currentFilters != null) {
                this@VideoPlayerFragment2.onQualitySelected(currentFilters!!)
                currentFilters = null
            }
            lastSeenTracksInfo = tracksInfo
        }
    }

    /**
     * Turns decoder setup failures into specific messages: decoder query failed, no secure
     * decoder, no decoder for the MIME type, or failed to create a named codec. Every other error
     * gets the generic text.
     */
    inner class PlayerErrorMessageProvider : ErrorMessageProvider<PlaybackException> {
        override fun getErrorMessage(e: PlaybackException): Pair<Int, String> {
            var errorString = getString(R.string.error_generic)
            val cause = e.cause
            if (cause is MediaCodecRenderer.DecoderInitializationException) {
                val codecInfo = cause.codecInfo
                errorString = if (codecInfo == null) {
                    if (cause.cause is MediaCodecUtil.DecoderQueryException) {
                        getString(R.string.error_querying_decoders)
                    } else if (cause.secureDecoderRequired) {
                        getString(R.string.error_no_secure_decoder, cause.mimeType)
                    } else {
                        getString(R.string.error_no_decoder, cause.mimeType)
                    }
                } else {
                    getString(R.string.error_instantiating_decoder, codecInfo.name)
                }
            }
            return Pair.create(0, errorString)
        }
    }

    fun onPlaybackEnded() {}

    /**
     * Controls are hidden while in picture-in-picture mode. It is called on state, track and error
     * changes.
     */
    fun updatePictureInPicture() {
        if (exoPlayerActivity.isInPictureInPictureMode()) {
            playerView?.hideController()
        }
    }

    /**
     * The position and elapsed seconds are read on the calling thread. Only the save runs on a
     * background executor, and only for course items while tracking runs and the item is not
     * completed.
     */
    fun reportWatchTime() {
        if (isTimerRunning && !isSample && !isCompleted && player != null) {
            if (courseId.isNotEmpty()) {
                val position = player!!.currentPosition / 1000
                watchedSeconds = ((System.currentTimeMillis() - sessionStartTime) / 1000).toInt()
                object : AsyncTask<Void?, Void?, Void?>() {
                    override fun doInBackground(vararg params: Void?): Void? {
                        updateWatchProgress(position)
                        return null
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null)
            }
        }
    }

    /**
     * Online, the view model saves the progress on an IO coroutine. Offline, progress and course
     * time are stored locally and any time budget is reduced, for example 120 remaining minus 60
     * watched gives 60. At 0 or below, expiry is checked on the UI thread. Errors are logged and
     * ignored.
     */
    private fun updateWatchProgress(position: Long) {
        if (courseId.isNotEmpty()) {
            try {
                val selectedItemId = liveClassItemId ?: itemId
                if (AppUtils.isNetworkAvailable(context)) {
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val currentPosition = position
                            Log.d("ExoPlayer", "Current Position: $currentPosition")
                            exoPlayerViewModel.saveVideoProgress(
                                courseId,
                                selectedItemId,
                                watchedSeconds.toString(),
                                position.toString(),
                                currentPosition
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return
                }
                sessionUtility.saveVideoProgress(courseId, selectedItemId, position, watchedSeconds)
                if (!isSample) {
                    sessionUtility.saveCourseTime(courseId, watchedSeconds)
                }
                if (needsSessionUpdate) {
                    remainingSeconds = (remainingSeconds ?: 0) - watchedSeconds
                    sessionUtility.setRemainingCourseTime(courseId, remainingSeconds ?: 0, false)
                    val remaining = remainingSeconds
                    if (remaining != null && remaining <= 0) {
                        exoPlayerActivity.runOnUiThread { checkCourseExpiry() }
                        return
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the Timer thread each minute. The player position is read on the UI thread through a
     * FutureTask whose get() blocks until it runs; that step also restarts sessionStartTime.
     * Course items then record one full minute; standalone videos post the session update instead.
     */
    fun createProgressTask() {
        progressTimerTask = object : TimerTask() {
            override fun run() {
                try {
                    if (!exoPlayerActivity.isFinishing && player != null) {
                        val positionTask = FutureTask<Long?>(Callable {
                            sessionStartTime = System.currentTimeMillis()
                            player?.currentPosition?.div(1000)
                        })
                        exoPlayerActivity.runOnUiThread(positionTask)
                        val currentPosition = positionTask.get() ?: return
                        if (isCoursePlayback) {
                            watchedSeconds = 60
                            updateWatchProgress(currentPosition)
                            return
                        }
                        sessionParams["videoId"] = itemId
                        sessionParams["time"] = "60"
                        // The value sent here is the tick's start timestamp in milliseconds, as a
                        // string.
                        sessionParams["watchedVideoDuration"] = sessionStartTime.toString()
                        try {
                            ApiClient.post("users/videoSession/time/update", sessionParams)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }

            }
        }
    }

    /**
     * Registers a viewing session for a standalone video on a background thread. Network errors
     * are logged and ignored. It uses itemTitle and itemType from the intent, which must be
     * non-null.
     */
    private fun createVideoSession() {
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg p0: Void?): Void? {
                val params = HashMap<String, String>()
                params["videoId"] = itemId
                params["videoTitle"] = itemTitle!!
                params["videoType"] = itemType!!
                params["pubId"] = ""

                try {
                    ApiClient.post("users/videoSession/create", params)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return null
            }
        }.execute(null, null, null)
    }

    /**
     * Each run moves the watermark through showWatermark on the UI thread, unless the activity is
     * finishing.
     */
    private fun createWatermarkTask() {
        watermarkTask = object : TimerTask() {
            override fun run() {
                try {
                    if (!exoPlayerActivity.isFinishing) {
                        exoPlayerActivity.runOnUiThread { this@VideoPlayerFragment2.showWatermark() }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The left margin is random in [0, width/2). The top margin is random in [0, 160) in portrait,
     * or height/2 - 200 plus [0, 350) in landscape; for example, a height of 1080 gives 340 to
     * 689. A negative top becomes 10. The view hides again after the visible duration.
     */
    fun showWatermark() {
        val random = Random()
        val displayMetrics: DisplayMetrics = this.resources.displayMetrics
        val leftMargin = random.nextInt(displayMetrics.widthPixels / 2)
        var topMargin: Int = if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            random.nextInt(160)
        } else {
            val halfHeight: Int = displayMetrics.heightPixels / 2 - 200
            random.nextInt(350) + halfHeight
        }
        if (topMargin < 0) {
            topMargin = 10
        }
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(leftMargin, topMargin, 0, 0)
        watermarkView!!.setLayoutParams(params)
        watermarkView!!.visibility = View.VISIBLE
        // Handler() binds to the current thread's looper. This method is reached through
        // runOnUiThread, so the hide runs on the UI thread.
        Handler().postDelayed({
            watermarkView!!.visibility = View.INVISIBLE
        }, watermarkDurationMs.toLong())
    }

    /**
     * Shows the artwork for audio items and turns the controller off. exitAudioOnlyMode undoes
     * both.
     */
    fun enterAudioOnlyMode() {
        showAudioArtwork()
        playerView?.hideControllerImmediately()
        playerView?.setUseController(false)
    }

    fun showAudioArtwork() {
        if (isAudio) {
            binding.audioArtwork.visibility = View.VISIBLE
        }
    }

    fun hideAudioArtwork() {
        binding.audioArtwork.visibility = View.GONE
    }

    fun exitAudioOnlyMode() {
        hideAudioArtwork()
        playerView?.setUseController(true)
        playerView?.showController()
    }

    /**
     * Keeps a running zoom scale clamped to 0.5 to 2.5 and applies it to the player's content
     * frame. At a limit, the stored scale is pinned but the view keeps its last applied scale.
     * Example: scale 1.0 with a factor of 1.1 becomes 1.1 and shows "110%".
     */
    class ZoomGestureListener(private val fragment: VideoPlayerFragment2) :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var scaleDelta = 0f
        private var currentScale = 1.0f

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            Log.d("TAG", "onScale: ")
            scaleDelta = detector.scaleFactor - 1
            val newScale = currentScale + scaleDelta
            currentScale = newScale
            if (newScale < 0.5f) {
                currentScale = 0.5f
                return true
            }
            if (newScale > 2.5f) {
                currentScale = 2.5f
                return true
            }
            Log.d("onScale", "onScale: " + newScale + " : " + detector.scaleFactor)
            fragment.binding.playerView.contentFrame?.scaleX = currentScale
            fragment.binding.playerView.contentFrame?.scaleY = currentScale
            fragment.binding.zoomPercentText.text = (currentScale * 100).toInt().toString() + "%"
            return true
        }

        /**
         * The percentage label is shown and the controls hidden only while a pinch is in progress;
         * onScaleEnd reverses both.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            Log.d("TAG", "onScaleBegin: ")
            fragment.binding.zoomPercentText.visibility = View.VISIBLE
            fragment.playerView?.hideController()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            fragment.binding.zoomPercentText.visibility = View.GONE
            fragment.playerView?.showController()
        }
    }

    companion object {
        /**
         * Returns a fragment with an empty arguments bundle. All real input comes from the host
         * activity's intent.
         */
        @JvmStatic
        fun newInstance(): VideoPlayerFragment2 {
            val fragment = VideoPlayerFragment2()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
