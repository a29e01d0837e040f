/*
 * Plays a course item or a standalone video with ExoPlayer inside LargeScaleWebinarActivity and
 * tracks how long it is watched. onCreateView reads the activity intent in readIntentExtras, which
 * covers captions, quality URLs, course flags and saved start state. onStart or onResume then
 * builds the player in preparePlayer, and onStop releases it after saving position and track
 * parameters so the next preparePlayer resumes there. While playback runs, startPlaybackTracking
 * drives a 60-second session timer that reports progress (online through WatchTimeViewModel,
 * offline through sessionUtility) and a timer that shows a moving watermark. The next, previous
 * and completion handlers broadcast OPEN_COURSE_ITEM and finish the activity.
 */
package com.galridex.reader.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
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
import android.util.Log
import android.util.Pair
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.lifecycle.ViewModelProvider
import api.ApiClient
import app.store.BaseSessionFragment
import listeners.DownloadListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.galridex.reader.R
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.activity.LargeScaleWebinarActivity
import com.galridex.reader.customviews.GraphyStyledPlayerControlView
import com.galridex.reader.customviews.GraphyStyledPlayerView
import com.galridex.reader.entities.FiltersEntity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CourseDecryptManager
import com.galridex.reader.utility.CourseStatusTask
import databinding.FragmentVideoPlayerBinding
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.galridex.reader.utility.DownloadTracker
import playback.IntentUtil
import playback.PlayerUtil
import app.chat3.tiledWatermark
import app.catalog.WatchTimeViewModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.ima.ImaServerSideAdInsertionMediaSource
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.ErrorMessageProvider
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import kotlin.math.max

/**
 * The host activity must be a LargeScaleWebinarActivity, which onCreateView casts to, and its
 * intent drives the setup. The implemented listener interfaces receive clicks from the control
 * view and choices from the captions, speed, actions and quality dialogs.
 */
class VideoPlayerFragment : BaseSessionFragment(), GraphyStyledPlayerControlView.PlayerControlListener, CaptionsDialog.CaptionSelectListener, PlaybackSpeedDialogFragment.ChatListener, VideoActionsSheet.ChatListener, DownloadListener, QualityDialogFragment.CaptionSelectListener {
    /**
     * Set in onViewCreated through the activity's ViewModelProvider, so it is shared with the
     * activity. reportWatchProgress needs it when the device is online.
     */
    private lateinit var exoPlayerViewModel: WatchTimeViewModel
    lateinit var binding: FragmentVideoPlayerBinding
    /**
     * Set in onAttach and cleared in onDetach. Many paths check it for null and then skip work
     * such as building the player or logging analytics.
     */
    private var mContext: Context? = null
    lateinit var exoPlayerActivity: LargeScaleWebinarActivity
    private var isHls = false
    /**
     * Reused by the session timer for videos without a course id. videoId and time are overwritten
     * on each tick.
     */
    val sessionParams = HashMap<String, String>()
    var player: ExoPlayer? = null
        private set
    private var watermarkTimer: Timer? = null
    private var watermarkTask: TimerTask? = null
    /**
     * Both are set in readIntentExtras from config values given in seconds. Example: a duration of
     * 10 and an interval of 10 give 10000 ms shown and a 20000 ms period, so the watermark is
     * visible for 10 s out of every 20 s.
     */
    private var watermarkDurationMs = 0
    private var watermarkPeriodMs = 0
    /**
     * Built in readIntentExtras. buildMediaSourceFactory dereferences it with !!, so the player
     * cannot be built before that.
     */
    private var dataSourceFactory: DataSource.Factory? = null
    private var mediaItems: List<MediaItem>? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Survives player rebuilds. releasePlayer and saveState copy it from the player, and
     * preparePlayer applies it to the next one with !!.
     */
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    /**
     * The last Tracks object checked in onTracksChanged. preparePlayer resets it to Tracks.EMPTY
     * for each new player.
     */
    private var lastSeenTracksInfo: Tracks? = null
    private var startAutoPlay = true
    /**
     * A startItemIndex of -1 means the next preparePlayer does not seek. Otherwise startItemIndex
     * and startPosition (in ms) are the seek target.
     */
    private var startItemIndex = 0
    private var startPosition: Long = 0
    /**
     * Bundle keys shared by saveState, which writes them, and readIntentExtras, which reads them
     * back from the activity's saved state.
     */
    private val KEY_TRACK_SELECTION_PARAMETERS = "track_selection_parameters"
    private val KEY_SERVER_SIDE_ADS_LOADER_STATE = "server_side_ads_loader_state"
    private val KEY_ITEM_INDEX = "item_index"
    private val KEY_POSITION = "position"
    private val KEY_AUTO_PLAY = "auto_play"
    var playerView: GraphyStyledPlayerView? = null
        private set
    private var playerContainer: FrameLayout? = null
    var itemId: String = ""
        private set
    private var courseId = ""
    var itemTitle: String? = ""
        private set
    private var navigationMode: String? = null
    var itemType: String? = ""
        private set
    private var isAudio = false
    private var isDownloaded = false
    private var isItemDownloadable = false
    private var isItemDownloaded = false
    private var courseType: String? = null
    /**
     * True when the intent carries COURSE_ID. It chooses between course progress reporting and the
     * plain video-session requests.
     */
    var hasCourseId = false
        private set
    private var watermarkView: TextView? = null
    /**
     * Once set, reportWatchedTime sends nothing more for this item.
     */
    private var completionMarked = false

    private var isCompleted = false
    private var forceCompletion = false
    private var isSample = false
    private var allowWatermark = true
    private var fromNotification = false
    private var hasCaptions = false
    private var hasVideoFiles = false
    private var adsLoader: AdsLoader? = null
    private var serverSideAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader? = null
    private var serverSideAdsState: ImaServerSideAdInsertionMediaSource.AdsLoader.State? = null
    private var qualityOptionsLoaded = false
    private var qualityList: ArrayList<FiltersEntity>? = null
    private val qualityHeights: ArrayList<Int> = ArrayList()
    private var captionList: ArrayList<FiltersEntity>? = null
    /**
     * Seconds watched since the last report. It is set just before reportWatchProgress reads it:
     * to 60 by the session timer, or to the measured time by reportWatchedTime.
     */
    private var elapsedSeconds = 0
    private var hasPlayerError: Boolean = false

    /**
     * When non-empty, this id replaces itemId for progress reports, completion checks and the next
     * and previous broadcasts.
     */
    private var liveClassItemId: String? = null

    private var captionUrl: String = ""
    private var captionLabel: String? = null
    private var usesTimeLimit = false
    /**
     * Null when no time limit is stored. onResume loads it, and reportWatchProgress subtracts
     * elapsedSeconds from it while offline.
     */
    private var remainingTime: Int? = null
    /**
     * Kept so onResume can reapply the chosen speed to a rebuilt player when speedChanged is set.
     */
    private var playbackSpeed = 1.0f
    private var selectedQuality: String = ""
    private var speedChanged: Boolean = false
    private var watchTimeTask: CourseStatusTask? = null
    private var playerHeight = 200
    private var videoDuration = 0
    /**
     * Moved forward at each session-timer tick and each online completion request, so its
     * difference to the current time is the seconds since the last report.
     */
    var sessionStartTime = System.currentTimeMillis()
    private var sessionTimer: Timer? = null
    private var sessionTimerTask: TimerTask? = null
    private var playbackStarted = false
    /**
     * Guards startPlaybackTracking, so a second call while tracking does not start a second set of
     * timers.
     */
    private var sessionActive = false
    var isLive = false
        private set
    private var allowDiscussion = true
    private var showStaticWatermark = false
    /**
     * Set by checkCastingDisplays when an external display is found, after which onStart and
     * onResume return at once. No code in this class clears it.
     */
    private var suppressLifecycle = false
    var scaleDetector: ScaleGestureDetector? = null
        private set
    private val numbersFontFamily = FontFamily(Font(R.font.roboto_medium_numbers, FontWeight.Medium))
    private val liveLabelStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = numbersFontFamily,
        letterSpacing = 0.015.em,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp
    )
    /**
     * Matched against quality labels, ignoring case, in applySelectedQuality the first time
     * playback becomes ready.
     */
    private var preferredResolution: String? = ""


    /**
     * Needs mContext, playerView and dataSourceFactory, and preparePlayer only calls it with a
     * context. It builds a server-side ads loader, restored from serverSideAdsState when one was
     * saved, and wraps it around a DefaultMediaSourceFactory.
     */
    private fun buildMediaSourceFactory(): MediaSource.Factory {
        val context = mContext
        val adsLoaderBuilder = if (context != null) ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(context, playerView!!) else null
        val state = serverSideAdsState
        if (state != null && adsLoaderBuilder != null) {
            adsLoaderBuilder.setAdsLoaderState(state)
        }
        serverSideAdsLoader = adsLoaderBuilder?.build()
        val serverSideAdsMediaSourceFactory = ImaServerSideAdInsertionMediaSource.Factory(serverSideAdsLoader!!, DefaultMediaSourceFactory(dataSourceFactory!!))
        // Client-side ads use a loader obtained per ads configuration through
        // getClientSideAdsLoader, with the player view as the ad view provider.
        return DefaultMediaSourceFactory(dataSourceFactory!!)
            .setLocalAdInsertionComponents({ adsConfiguration -> getClientSideAdsLoader(adsConfiguration) }, playerView!!)
            .setServerSideAdInsertionMediaSourceFactory(serverSideAdsMediaSourceFactory)
    }

    /**
     * Posts a session-create request off the main thread for a standalone video. Only
     * IllegalStateException and IOException from the request are caught and printed.
     */
    private fun sendVideoSession() {
        object : AsyncTask<Void, Void, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                val requestParams = HashMap<String, String>()
                requestParams["videoId"] = itemId
                requestParams["videoTitle"] = itemTitle!!
                requestParams["videoType"] = itemType!!
                requestParams["pubId"] = ""

                try {
                    ApiClient.post("users/videoSession/create", requestParams)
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
     * Finishes the player activity and opens the course table of contents for the same course,
     * passing the download flags read from the intent.
     */
    private fun openCourseToc() {
        val intent = Intent(mContext, CourseTocActivity2::class.java)
        intent.putExtra("IS_DOWNLOADED", this.isDownloaded)
        intent.putExtra("IS_ITEM_DOWNLOADABLE", this.isItemDownloadable)
        intent.putExtra("TITLE", "")
        intent.putExtra("COURSE_ID", this.courseId)
        intent.putExtra("COURSE_TYPE", this.courseType)
        intent.putExtra("IS_SAMPLE", false)
        exoPlayerActivity.finish()
        startActivity(intent)
    }

    /**
     * setPackage limits delivery to receivers in this app. Receivers get the item id, the
     * direction ("next" or "prev") and whether the next item should be enabled.
     */
    private fun sendOpenItemBroadcast(currentItemId: String?, action: String?, enableNextItem: Boolean) {
        val intent = Intent("OPEN_COURSE_ITEM")
        intent.putExtra("CURRENT_ITEM_ID", currentItemId)
        intent.putExtra("ACTION", action)
        intent.putExtra("ENABLE_NEXT_ITEM", enableNextItem)
        intent.setPackage(requireActivity().packageName)
        mContext?.sendBroadcast(intent)
    }

    /**
     * One ImaAdsLoader is built on first use and reused afterwards. Each call attaches it to the
     * current player.
     */
    private fun getClientSideAdsLoader(adsConfiguration: MediaItem.AdsConfiguration): AdsLoader? {
        if (adsLoader == null) {
            val context = mContext
            adsLoader = if (context != null) {
                ImaAdsLoader.Builder(context).build()
            } else null
        }
        adsLoader!!.setPlayer(player)
        return adsLoader
    }

    /**
     * Runs on background threads, from the session timer and from reportWatchedTime. When online,
     * it sends the elapsed seconds and position to WatchTimeViewModel and saves nothing locally.
     * When offline, it stores progress and course time through sessionUtility and counts the time
     * limit down.
     */
    private fun reportWatchProgress(positionSeconds: Long) {
        val currentCourseId = courseId
        // Standalone videos have an empty course id and report nothing here.
        if (currentCourseId.isNullOrEmpty()) return

        try {
            val sourceItemId = if (!liveClassItemId.isNullOrEmpty()) liveClassItemId!! else itemId

            if (AppUtils.isNetworkAvailable(mContext)) {
                exoPlayerViewModel.updateWatchTime(courseId, sourceItemId, elapsedSeconds.toString(), positionSeconds.toString())
                return
            }

            val sessionUtility = sessionUtility
            sessionUtility.saveVideoProgress(courseId, sourceItemId, positionSeconds, elapsedSeconds)

            if (!isSample) {
                sessionUtility.saveCourseTime(courseId, elapsedSeconds)
            }

            if (usesTimeLimit) {
                // A null remaining time counts as 0. Example: 100 remaining and 60 elapsed store
                // 40, and the next offline tick stores -20 and leads to showExpiredAndExit.
                remainingTime = (remainingTime ?: 0) - elapsedSeconds
                sessionUtility.setRemainingCourseTime(courseId, remainingTime ?: 0, false)
                val rt = remainingTime
                if (rt != null) {
                    if (rt <= 0) {
                        // Posted to the UI thread because showExpiredAndExit shows a toast and
                        // starts an activity.
                        exoPlayerActivity.runOnUiThread { showExpiredAndExit() }
                        return
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Records what preparePlayer uses to resume: whether to play, which item and where. Returns
     * without change when no player exists.
     */
    private fun saveEngineState() {
        val p = player ?: return
        startAutoPlay = p.playWhenReady
        startItemIndex = p.currentMediaItemIndex
        // Clamped at 0, so a negative value from contentPosition is never saved as a start position.
        startPosition = max(0L, p.contentPosition)
    }

    /**
     * Keeps the player's current selection constraints, including any quality limits set in
     * onQualitySelected, for the next player.
     */
    private fun saveTrackParameters() {
        val p = player ?: return
        trackParameters = p.trackSelectionParameters as DefaultTrackSelector.Parameters
    }

    /**
     * Maps a position in the ascending bitrate list to a localized label. Example: index 2 gives
     * the "high" text, and any index above 3 gives null, so a fifth bitrate gets no label.
     */
    private fun qualityLabel(index: Int): String? {
        when (index) {
            0 -> return appLevel.getSpString(R.string.low, "low")
            1 -> return appLevel.getSpString(R.string.medium, "medium")
            2 -> return appLevel.getSpString(R.string.high, "high")
            3 -> return appLevel.getSpString(R.string.hd, "hd")
            else -> return null
        }
    }

    /**
     * Goes back through the activity's own back handling.
     */
    private fun exitOnDialogOk(dialog: DialogInterface) {
        dialog.dismiss()
        exoPlayerActivity.onBackPressed()
    }

    /**
     * Finishes the activity directly, without the back handling.
     */
    private fun closeOnDialogOk(dialog: DialogInterface) {
        dialog.dismiss()
        exoPlayerActivity.finish()
    }

    /**
     * A fresh task is needed each time tracking starts, because a java.util.TimerTask can be
     * scheduled only once. The task runs on the timer thread and hands showWatermark to the UI
     * thread while the activity is not finishing.
     */
    private fun createWatermarkTask() {
        watermarkTask = object : TimerTask() {
            override fun run() {
                try {
                    if (!exoPlayerActivity.isFinishing) exoPlayerActivity.runOnUiThread { showWatermark() }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns true and shows a blocking alert when a switched-on display passes the name filters
     * below. Example: a screen named "Built-in Screen" plus an active display named "HDMI" give
     * names ",HDMI", shown as "HDMI" after substring(1) drops the leading comma.
     */
    private fun checkCastingDisplays(): Boolean {
        val size: Int? = mContext?.let { DisplayManagerCompat.getInstance(it).displays.size }
        if (size!! > 1) {
            val displays = DisplayManagerCompat.getInstance(mContext!!).displays
            var names = ""
            for (display in displays) {
                if (display.state == Display.STATE_ON) {
                    val name = display.name
                    if (name.startsWith("Built-in")
                        || display.name.equals("Digital Pen off-screen display", true)
                        || display.name.equals("screencap", true)) continue
                    // Set for any display that passes the name filters. This stops onStart and
                    // onResume from preparing the player or tracking.
                    suppressLifecycle = true
                    names += "," + display.name
                }
            }
            if (suppressLifecycle) {
                val msg = getString(R.string.screen_cast_alert, names.substring(1))
                showCastingAlert(msg)
                return true
            }
        }
        return false
    }

    private fun initViews() {
    }

    /**
     * The alert cannot be cancelled, and its only button finishes the activity.
     */
    private fun showCastingAlert(message: String) {
        if (mContext != null) AlertDialog.Builder(mContext!!).setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int -> closeOnDialogOk(dialog) }.show()
    }

    /**
     * Rechecks expiry through AppUtils.isCourseAccessExpired with the counted-down time. If access
     * has not expired, the time limit is dropped for this session. Otherwise the task is cleared
     * and HomeActivity opens on the library tab.
     */
    private fun showExpiredAndExit() {
        if (!AppUtils.isCourseAccessExpired(mContext, courseId, remainingTime!!)) {
            usesTimeLimit = false
            return
        }
        Toast.makeText(mContext, getString(R.string.course_expired_msg), Toast.LENGTH_SHORT).show()
        val intent = Intent(mContext, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("GO_TO_TAB", "LIBRARY")
        startActivity(intent)
        exoPlayerActivity.finish()
    }

    /**
     * Releases the client-side ads loader and clears leftover ad views. The next
     * getClientSideAdsLoader call builds a new loader.
     */
    private fun releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader?.release()
            adsLoader = null
            if (playerView!!.adViewGroup != null) playerView!!.adViewGroup!!.removeAllViews()
        }
    }

    /**
     * Called from onCreateView, after binding and exoPlayerActivity are set. It reads the activity
     * intent into the fields, builds the caption and quality lists and sets up the player view and
     * controls. It also restores start state from the activity's saved state if there is one.
     */
    private fun readIntentExtras() {
        this.watermarkDurationMs = sessionUtility.getConfigInt("videoWatermarkDuration", 10) * 1000
        this.watermarkPeriodMs = watermarkDurationMs + sessionUtility.getConfigInt("videoWatermarkTimeInterval", 10) * 1000
        val intent = exoPlayerActivity.intent
        // Only the presence of the extra matters, not its value.
        if (intent.hasExtra("HLS")) {
            isHls = true
        }
        // Empty when absent. applySelectedQuality acts only on a non-empty value.
        preferredResolution = intent.getStringExtra("PREFERRED_RESOLTION") ?: ""
        var isLink = false
        if (intent.hasExtra("COURSE_ID")) {
            hasCourseId = true
            isLive = intent.getBooleanExtra("is_live_session", false)

            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            navigationMode = intent.getStringExtra("INDEX")
            courseId = intent.getStringExtra("COURSE_ID") ?: ""
            courseType = intent.getStringExtra("COURSE_TYPE")
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            // SEEK_TO is read in seconds and stored in milliseconds. Example: 90 becomes 90000. A
            // saved state read further down replaces it.
            startPosition = intent.getLongExtra("SEEK_TO", 0) * 1000
            isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false)
            if (intent.hasExtra("LIVE_CLASS_ITEM_ID")) liveClassItemId = intent.getStringExtra("LIVE_CLASS_ITEM_ID")
            if (intent.hasExtra("IS_LINK")) isLink = intent.getBooleanExtra("IS_LINK", false)
            // An error message ends setup here. hasPlayerError makes preparePlayer return false,
            // and the player view, watermark and saved state are never set up. The dialog's button
            // goes back.
            if (intent.hasExtra("ERROR_MESSAGE")) {
                hasPlayerError = true
                if (mContext != null) {
                    AlertDialog.Builder(mContext!!).setMessage(intent.getStringExtra("ERROR_MESSAGE")).setCancelable(true).setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int -> exitOnDialogOk(dialog) }.show()
                }
                return
            }
            // Builds the caption list with a leading "off" entry whose key is empty, then one
            // entry per caption whose key is its URL. Example: two captions give three entries.
            // The one marked default also sets captionUrl and captionLabel, which preparePlayer
            // uses.
            if (intent.hasExtra("CAPTIONS")) {
                captionList = ArrayList<FiltersEntity>()
                try {
                    val captionsArray = JSONArray(intent.getStringExtra("CAPTIONS"))
                    if (captionsArray.length() > 0) {
                        hasCaptions = true
                        val offFilter = FiltersEntity()
                        offFilter.setLanguageKey("")
                        offFilter.setLabel(appLevel.getSpString(R.string.turn_off_captions, "turn_off_captions"))
                        offFilter.setChecked(false)
                        captionList?.add(offFilter)
                        for (k in 0..captionsArray.length() - 1) {
                            val captionObj = captionsArray.getJSONObject(k)
                            val filter = FiltersEntity()
                            val label = captionObj.getString("label")
                            val captionUrlValue = ApiUrls.getEndpointUrl("BASE_URL") + "publicapis/videos/" + itemId + "/caption/get/" + captionObj.getJSONObject("file").getString("path")
                            filter.setLanguageKey(captionUrlValue)
                            filter.setLabel(label)
                            filter.setChecked(captionObj.optBoolean("default"))
                            if (captionObj.optBoolean("default")) {
                                captionUrl = captionUrlValue
                                captionLabel = label
                            }
                            captionList?.add(filter)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Created for every course item that got past the error check, so onQualitySelected
            // and populateQualityOptions can add to it. It stays null for standalone videos.
            qualityList = ArrayList<FiltersEntity>()
            // VIDEO_FILES is a JSON object mapping labels to URLs. Empty or "null" URLs are
            // skipped, and the entry whose key equals KEY starts checked.
            if (intent.hasExtra("VIDEO_FILES")) {
                var selectedKey = intent.getStringExtra("KEY")
                if (selectedKey == null) selectedKey = ""
                hasVideoFiles = true
                try {
                    val videoFilesJson = JSONObject(intent.getStringExtra("VIDEO_FILES"))
                    val keys = videoFilesJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next() as String
                        try {
                            val url = videoFilesJson.getString(key)
                            if (url.isEmpty() || url.equals("null", true)) continue
                            val filter = FiltersEntity()
                            filter.setLabel(key)
                            filter.setLanguageKey(url)
                            filter.setChecked(key == selectedKey)
                            qualityList?.add(filter)
                        } catch (e: JSONException) {
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Runs only when no decryptor exists yet. A decryptor is built for this course from
            // the download path, user id and course id. fromNotification then makes next and
            // previous go back instead of broadcasting.
            if (intent.hasExtra("FROM_NOTIFICATION") && CourseDecryptManager.decryptor == null) {
                val coursePath = sessionUtility.getDownloadPath("") + File.separator + appLevel.getUserId() + File.separator + courseId
                CourseDecryptManager.decryptor = CourseDecryptManager.forCourse(courseId, coursePath)
                fromNotification = true
            }
            if (intent.hasExtra("IS_ITEM_DOWNLOADED")) isItemDownloaded = intent.getBooleanExtra("IS_ITEM_DOWNLOADED", false)
            if (intent.hasExtra("IS_AUDIO")) isAudio = intent.getBooleanExtra("IS_AUDIO", false)
            if (intent.hasExtra("IS_ITEM_DOWNLOADABLE")) isItemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false)
            if (intent.hasExtra("ALLOW_DISCUSSION")) allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true)
            isCompleted = intent.getBooleanExtra("IS_COMPLETED", false)
            forceCompletion = intent.getBooleanExtra("FORCE_VIDEO_COMPLETION", false)
            isSample = intent.getBooleanExtra("IS_SAMPLE", false)
            allowWatermark = intent.getBooleanExtra("ALLOW_WATER_MARK", true)
            // Used together with sessionUtility's stored watch time to enforce forced completion
            // when offline.
            videoDuration = intent.getIntExtra("VIDEO_DURATION", 0)
        } else {
            startPosition = 0
            hasCourseId = false
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            itemType = intent.getStringExtra("ITEM_TYPE")
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            isLink = false
        }

        dataSourceFactory = PlayerUtil.getDataSourceFactory(mContext)

        // Gives a 16:9 height from the screen width, with a floor of 200. Example: 1080 px wide
        // gives 607, and 320 px gives 180, which is raised to 200.
        playerHeight = resources.displayMetrics.widthPixels * 9 / 16
        if (playerHeight < 200) playerHeight = 200

        playerContainer = binding.playerContainer
        watermarkView = binding.watermarkText
        playerView = binding.playerView
        playerView!!.setErrorMessageProvider(PlayerErrorMapper())
        playerView!!.requestFocus()

        if (appLevel.isSyncInProgress()) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays while a sync
            // is running. A found cast display stops setup here.
            exoPlayerActivity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            if (checkCastingDisplays()) return
        }

        this.applyOrientationLayout()

        // Samples show no personal watermark. With a phone number the text is phone and email on
        // two lines through HTML; otherwise it is only the email.
        if (!isSample) {
            val phone = sessionUtility.getUserField("phone")!!
            if (phone.isEmpty()) watermarkView!!.setText(sessionUtility.getEmail())
            else {
                val text = "<p>" + phone + "<br>" + sessionUtility.getEmail() + "</p>"
                watermarkView!!.setText(Html.fromHtml(text))
            }
        }
        // Portrait-style controls are used unless the device is in landscape.
        val show = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        val isDownloadedVideo =
            hasCourseId && !isLive && (isDownloaded || isItemDownloaded || AppUtils.isCompletionNotRequired(courseType))
        // The next button reads "complete and continue" while completion is still required, and
        // "next item" otherwise.
        val btnDesc =
            if (!isCompleted && !isSample && !AppUtils.isCompletionNotRequired(courseType)) appLevel.getSpString(
                R.string.complete_and_continue,
                "complete_and_continue"
            ) else appLevel.getSpString(R.string.next_item, "next_item")
        if (isHls) playerView!!.enableHlsMode()

        playerView!!.setPlayerEventsListener(this, show, isDownloadedVideo, isLink, itemTitle, isAudio, hasCaptions, (qualityList?.size ?: 0) > 0, isHls)
        playerView!!.setPortraitMode(show)
        playerView!!.setNextPrevButtonLabel(btnDesc, appLevel.getSpString(R.string.prev_item, "prev_item"))

        if (isHls) playerView!!.hideNextPrevButtons()

        // For course items, navigationMode disables previous on the first item, next on the last,
        // and both for "disable". A sample with any other mode hides both buttons, and items
        // without a course id hide them too.
        if (courseId.isNotEmpty()) {
            if (navigationMode == "first")
            {
                playerView!!.disablePreviousButton()
            }
            else if (navigationMode == "last")
            {
                playerView!!.disableNextButton()
            }
            else if (navigationMode == "disable"){
                playerView!!.disablePreviousButton()
                playerView!!.disableNextButton()
            }
            else if (isSample){
                playerView!!.hideNextPrevButtons()
            }
        }
        else{
            playerView!!.hideNextPrevButtons()
        }
        playerView!!.initControllerButtons()
        playerView!!.initSettingsButton()
        playerView!!.initGestureControls()

        // A saved state from the activity replaces the intent's seek position and track
        // parameters.
        val savedState = exoPlayerActivity.savedState
        if (savedState != null) {
            val trackSelectionParametersBundle = savedState.getBundle(KEY_TRACK_SELECTION_PARAMETERS)
            trackParameters = if (trackSelectionParametersBundle != null) {
                DefaultTrackSelector.Parameters.CREATOR.fromBundle(trackSelectionParametersBundle)
            } else null
            startAutoPlay = savedState.getBoolean(KEY_AUTO_PLAY)
            startItemIndex = savedState.getInt(KEY_ITEM_INDEX)
            startPosition = savedState.getLong(KEY_POSITION)
            val serverSideAdsLoaderState = savedState.getBundle(KEY_SERVER_SIDE_ADS_LOADER_STATE)
            if (serverSideAdsLoaderState != null) {
                serverSideAdsState = ImaServerSideAdInsertionMediaSource.AdsLoader.State.CREATOR.fromBundle(serverSideAdsLoaderState)
            }
        } else {
            trackParameters = if (mContext != null) {
                DefaultTrackSelector.Parameters.Builder(mContext!!).build()
            } else {
                null
            }
        }
        // A start position of 0 means no saved place. The start state is cleared, so preparePlayer
        // plays from the default position.
        if (startPosition == 0L) {
            resetSeekPosition()
        }

        // Play-on-ready is forced on, even when the saved state said otherwise.
        startAutoPlay = true

        // Analytics
        val mFirebaseAnalytics = if (mContext != null) FirebaseAnalytics.getInstance(
            mContext!!
        ) else null
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Video Player Screen")
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, sessionUtility.getEmail())
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)

        // The listener returns false, so the player view still handles the touch after the pinch
        // detector sees it.
        scaleDetector = if (mContext != null) ScaleGestureDetector(mContext!!, ScaleListener(this)) else null
        binding.playerView.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event != null) {
                    scaleDetector!!.onTouchEvent(event)
                }
                return false
            }
        })
    }

    /**
     * Runs once, on the first ready state. It hides the activity's quality option when there is no
     * list. Then, if the preferred resolution matches a label ignoring case, it checks that entry
     * alone and applies it through onQualitySelected.
     */
    private fun applySelectedQuality() {
        if (qualityList == null || qualityList!!.isEmpty()) {
            (activity as? LargeScaleWebinarActivity)?.hideQualityOption()
        }

        if (!preferredResolution.isNullOrEmpty()) {
            val targetItem: FiltersEntity? = qualityList?.firstOrNull { filter ->
                filter.label.equals(preferredResolution, true)
            }
            if (targetItem != null) {
                if (qualityList?.isNotEmpty() == true) {
                    qualityList!!.forEach { it.setChecked(false) }
                    targetItem.setChecked(true)
                    onQualitySelected(targetItem)
                }
            }
        }
    }

    private fun setupLiveBadge() {
        val composeView = binding.liveStatusView
        composeView.visibility = View.VISIBLE
        // The compose content is disposed with the view tree's lifecycle, so it does not outlive
        // the fragment's view.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            LiveStatusBar()
        }
    }

    /**
     * Replaces the moving watermark: startPlaybackTracking calls this and skips the watermark
     * timer.
     */
    private fun setupStaticWatermark() {
        val composeView = binding.staticWatermarkView
        composeView.visibility = View.VISIBLE
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            MaterialTheme {
                StaticWatermarkContent()
            }
        }
    }

    @Composable
    private fun StaticWatermarkContent() {
        // A phone number longer than four characters is appended to the email after two spaces.
        val text = if (sessionUtility.getUserField("phone").length > 4) sessionUtility.getEmail() + "  " + sessionUtility.getUserField("phone") else sessionUtility.getEmail()
        tiledWatermark(text!!)
    }

    /**
     * Polls the player once a second. The behind-live state comes only from playWhenReady, so a
     * paused stream shows its position and a Go Live button, while a playing one shows "Live".
     * Example: paused at 125 s gives "2:05".
     */
    @Composable
    private fun LiveStatusBar() {
        var isBehindLive by remember { mutableStateOf(false) }
        var elapsedText by remember { mutableStateOf("0:00") }
        // The loop reads the player field again on every pass, so it follows a rebuilt player.
        LaunchedEffect(player) {
            while (true) {
                val current = player
                if (current != null) {
                    val seconds = current.currentPosition / 1000
                    isBehindLive = !current.playWhenReady
                    elapsedText = if (isBehindLive) String.format("%d:%02d", seconds / 60, seconds % 60) else "Live"
                }
                delay(1000)
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.5f))
                .padding(horizontal = 16.dp)
                .height(40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (elapsedText == "Live") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFFA4D56))
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = "Live", color = Color.White, style = liveLabelStyle)
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = elapsedText, color = Color.White, style = liveLabelStyle)
                    Spacer(modifier = Modifier.width(8.dp))
                    Box(
                        modifier = Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(Color(0xFF878C90))
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // Go Live seeks to the default position, which for a live stream is the live
                    // edge.
                    TextButton(
                        onClick = { player?.seekToDefaultPosition() },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.textButtonColors(
                            backgroundColor = Color.Red,
                            contentColor = Color.White
                        ),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) {
                        GoLiveButtonContent()
                    }
                }
            }
        }
    }

    @Composable
    private fun GoLiveButtonContent() {
        Text(
            text = "Go Live",
            color = Color.White,
            style = liveLabelStyle
        )
    }

    /**
     * Online course items that are not samples return to the course contents. Everything else just
     * finishes the activity.
     */
    private fun onBackPressed() {
        if (AppUtils.isNetworkAvailable(mContext)) {
            if (courseId.isNotEmpty() && !isSample) {
                openCourseToc()
                return
            }
        }
        exoPlayerActivity.finish()
    }

    private fun showToast(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Builds quality choices for adaptive streams only, and only once. It takes the formats in the
     * current track groups that have a known bitrate and height. Their bitrates go into
     * qualityHeights, are sorted ascending and get one labelled entry each. Example: 800k, 300k
     * and 1500k give low 300k, medium 800k and high 1500k.
     */
    private fun populateQualityOptions() {
        if (!hasVideoFiles && player != null && qualityHeights.size <= 0 && !qualityOptionsLoaded) {
            val trackGroups = player!!.currentTrackGroups
            val formats = ArrayList<Format>()
            for (i in 0 until trackGroups.length) {
                val trackGroup = trackGroups.get(i)
                for (j in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(j)
                    // Formats without a height, such as audio, are skipped.
                    if (format.bitrate != -1 && format.height != Format.NO_VALUE) {
                        formats.add(format)
                    }
                }
            }
            // With a single usable format there is no choice to offer. qualityOptionsLoaded stays
            // false, so a later call tries again.
            if (formats.size > 1) {
                for (i in 0 until formats.size) {
                    qualityHeights.add(formats[i].bitrate)
                }
                // Equal bitrates are not merged, so each keeps its own entry.
                if (qualityHeights.size > 1) {
                    Collections.sort(qualityHeights)
                    for (i in 0 until qualityHeights.size) {
                        val filter = FiltersEntity()
                        filter.setLabel(qualityLabel(i))
                        filter.setChecked(false)
                        qualityList!!.add(filter)
                    }
                }
                qualityOptionsLoaded = true
            }
        }
    }

    private fun hideWatermark() {
        watermarkView!!.visibility = View.INVISIBLE
    }

    /**
     * When completion is still required and the device is online, it hands the watched seconds to
     * a CourseStatusTask and returns, keeping the player running. Offline, it checks forced
     * completion, saves progress and completion locally, broadcasts "next" with the next item
     * enabled and finishes. When completion is not required, it goes back if opened from a
     * notification, or else broadcasts "next" without enabling and finishes.
     */
    override fun onNextClicked() {
        val targetItemId = if (!liveClassItemId.isNullOrEmpty()) liveClassItemId!! else itemId
        if (!isCompleted && !isSample && !AppUtils.isCompletionNotRequired(courseType)) {
            // Zero when no session is active, so time is not counted twice after tracking has
            // stopped.
            val watchedSeconds = if (sessionActive) (System.currentTimeMillis() - sessionStartTime) / 1000 else 0L
            if (AppUtils.isNetworkAvailable(mContext)) {
                sessionStartTime = System.currentTimeMillis()
                // Any earlier status request is cancelled before the new one starts.
                watchTimeTask?.cancel(true)
                watchTimeTask = CourseStatusTask(this, mContext, courseId, targetItemId, watchedSeconds)
                watchTimeTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                return
            }
            if (forceCompletion && videoDuration > 0) {
                val watched = sessionUtility.getWatchedDuration(courseId, targetItemId) + watchedSeconds.toInt()
                // Gives an integer percentage capped at 100. Example: duration 600, with 400
                // stored plus 100 this session, gives 500*100/600 = 83, which is blocked; 520
                // gives 86, which passes.
                val watchedPercent = if (watched <= videoDuration) watched * 100 / videoDuration else 100
                // The item can only be completed after most of the video has been watched
                if (watchedPercent < 86) {
                    showToast(getString(R.string.fore_video_completion_message))
                    return
                }
            }
            // Set before the release, so reportWatchedTime during teardown sends nothing.
            completionMarked = true
            if (watchedSeconds > 0L) {
                val p = player
                if (p != null) {
                    val positionSeconds = p.currentPosition / 1000
                    sessionUtility.saveVideoProgress(courseId, targetItemId, positionSeconds, watchedSeconds.toInt())
                }
            }
            stopPlaybackTracking()
            releasePlayer()
            sessionUtility.saveOfflineProgress(courseId, targetItemId, watchedSeconds.toInt(), true)
            sendOpenItemBroadcast(targetItemId, "next", true)
            exoPlayerActivity.finish()
            return
        }
        if (fromNotification) {
            onBackPressed()
            return
        }
        sendOpenItemBroadcast(targetItemId, "next", false)
        stopPlaybackTracking()
        releasePlayer()
        exoPlayerActivity.finish()
    }

    override fun onSpeedClicked() {
        val speedDialog = PlaybackSpeedDialogFragment()
        speedDialog.setListener(this)
        speedDialog.setPlaybackSpeed(playbackSpeed)
        speedDialog.show(childFragmentManager, speedDialog.tag)
    }

    /**
     * Lets the activity forward key events to the player view. Returns false when there is no
     * view.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val view = playerView
        if (view != null) {
            return view.dispatchKeyEvent(event)
        }
        return false
    }

    /**
     * Skipped for samples, while already active, and for itemType "fromReader". Each start posts a
     * session-create for standalone non-live videos and schedules the 60-second session timer. It
     * then shows either the static watermark or the timed one.
     */
    fun startPlaybackTracking() {
        if (!isSample && !sessionActive && !itemType.equals("fromReader", true)) {
            if (!hasCourseId && !isLive) {
                // Runs on every restart of tracking, so pausing and playing again sends another
                // session-create.
                sendVideoSession()
            }
            sessionActive = true
            sessionTimer = Timer()
            sessionStartTime = System.currentTimeMillis()
            // A new TimerTask is built before scheduling because each task can be scheduled only
            // once. The first tick comes after 60 s.
            createSessionTimer()
            sessionTimer!!.schedule(sessionTimerTask, 60000L, 60000L)
            if (showStaticWatermark) {
                setupStaticWatermark()
                return
            }
            if (allowWatermark) {
                watermarkTimer = Timer()
                createWatermarkTask()
                // The first watermark appears after one interval, then repeats every duration plus
                // interval.
                val firstDelayMs = sessionUtility.getConfigInt("videoWatermarkTimeInterval", 10) * 1000
                watermarkTimer!!.schedule(watermarkTask, firstDelayMs.toLong(), watermarkPeriodMs.toLong())
            }
        }
    }

    /**
     * sessionActive is cleared in every case. The timers are cancelled only in the cases where
     * startPlaybackTracking creates them. A watermark already on screen still hides through its
     * own delayed callback.
     */
    fun stopPlaybackTracking() {
        sessionActive = false
        if (!isSample && !itemType.equals("fromReader", true)) {
            if (sessionTimer != null) {
                sessionTimer!!.cancel()
                sessionTimer = null
            }
            if (watermarkTimer != null) {
                watermarkTimer?.cancel()
                watermarkTimer = null
            }
        }
    }

    /**
     * showCaptions is not passed on. For HLS a third argument, false, is added to the options
     * sheet.
     */
    override fun onSettingsClicked(showQuality: Boolean, showSpeed: Boolean, showCaptions: Boolean) {
        if (isHls) {
            val optionsDialog = PlayerOptionsSheet.newInstance(showQuality, showSpeed, false)
            optionsDialog.show(childFragmentManager, optionsDialog.tag)
            return
        }
        val optionsDialog = PlayerOptionsSheet.newInstance(showQuality, showSpeed)
        optionsDialog.show(childFragmentManager, optionsDialog.tag)
    }

    /**
     * Called after preparing the player and on playback and track changes, so the controls stay
     * hidden in picture-in-picture.
     */
    fun updatePictureInPicture() {
        if (exoPlayerActivity.isInPictureInPictureMode) {
            playerView?.hideController()
        }
    }

    override fun onPreviousClicked() {
        previous()
    }

    /**
     * Measures the seconds since sessionStartTime and reads the position on the calling thread,
     * then reports on the thread pool. Example: 95 s after the last tick, elapsedSeconds becomes
     * 95. sessionStartTime is not moved here.
     */
    fun reportWatchedTime() {
        if (sessionActive && !isSample && !completionMarked && player != null) {
            if (courseId.isNotEmpty()) {
                val positionSeconds = player!!.currentPosition / 1000
                elapsedSeconds = ((System.currentTimeMillis() - sessionStartTime) / 1000).toInt()
                object : AsyncTask<Void, Void, Void?>() {
                    override fun doInBackground(vararg params: Void?): Void? {
                        reportWatchProgress(positionSeconds)
                        return null
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null)
            }
        }
    }

    override fun onDismissed() {
    }

    override fun onPipClicked() {
        exoPlayerActivity.enterPictureInPicture()
    }

    /**
     * From portrait it asks for sensor landscape; from any other orientation it asks for portrait.
     */
    override fun onFullscreenClicked() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exoPlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            return
        }
        exoPlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onControllerVisibilityChange() {
    }

    /**
     * Returns false when setup failed or no media items were built. A new player is built only
     * when none exists. In either case the saved start state is applied and the media items are
     * set and prepared.
     */
    fun preparePlayer(): Boolean {
        if (hasPlayerError) {
            return false
        }
        val captionsEnabled = captionList != null && hasCaptions
        if (player == null) {
            val intent = requireActivity().intent
            // The subtitle extras on the activity intent are set from the chosen caption, or
            // removed, before the media items are built from that intent.
            if (captionsEnabled && captionUrl.isNotEmpty()) {
                intent.putExtra("subtitle_uri", captionUrl)
                intent.putExtra("subtitle_mime_type", "text/vtt")
                intent.putExtra("subtitle_language", "en")
            } else if (intent.hasExtra("subtitle_uri")) {
                intent.removeExtra("subtitle_uri")
                intent.removeExtra("subtitle_mime_type")
                intent.removeExtra("subtitle_language")
            }
            mediaItems = getMediaItemsFromIntent(intent)
            if (mediaItems!!.isEmpty()) {
                return false
            }
            val preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false)
            val renderersFactory = PlayerUtil.buildRenderersFactory(mContext, preferExtensionDecoders)
            // Each player gets a new DefaultTrackSelector. The saved trackParameters are applied
            // to the player after it is built.
            trackSelector = if (mContext != null) DefaultTrackSelector(mContext!!) else null
            lastSeenTracksInfo = Tracks.EMPTY
            var newPlayer: ExoPlayer? = null
            val context = mContext
            if (context != null) {
                // Seek forward and seek back each move by 10 s.
                newPlayer = ExoPlayer.Builder(context)
                    .setRenderersFactory(renderersFactory)
                    .setMediaSourceFactory(buildMediaSourceFactory())
                    .setTrackSelector(trackSelector!!)
                    .setSeekForwardIncrementMs(10000L)
                    .setSeekBackIncrementMs(10000L)
                    .build()
            }
            player = newPlayer
            newPlayer!!.trackSelectionParameters = trackParameters!!
            player!!.addListener(PlayerEventListener())
            player!!.addAnalyticsListener(EventLogger())
            // true lets the player handle audio focus for these attributes.
            player!!.setAudioAttributes(AudioAttributes.DEFAULT, true)
            player!!.setPlayWhenReady(startAutoPlay)
            playerView!!.setPlayer(player)
            // The server-side ads loader built in buildMediaSourceFactory is attached to the new
            // player.
            val loader = serverSideAdsLoader
            if (loader != null) {
                val current = player
                if (current != null) {
                    loader.setPlayer(current)
                }
            }
        }
        // Example: a player released at 42 s on item 0 seeks to (0, 42000), and setMediaItems
        // keeps that position. After resetSeekPosition the index is -1, so no seek is done and the
        // position goes to the default.
        val haveStartPosition = startItemIndex != -1
        if (haveStartPosition) {
            player!!.seekTo(startItemIndex, startPosition)
        }
        player!!.setMediaItems(mediaItems!!, !haveStartPosition)
        player!!.prepare()
        updatePictureInPicture()
        return true
    }

    /**
     * Builds the task that the session timer runs every 60 s on its own thread. The position is
     * read on the UI thread, where the player is used, and sessionStartTime moves forward. Course
     * items then report 60 watched seconds through reportWatchProgress, and other videos post a
     * 60-second time update.
     */
    fun createSessionTimer() {
        sessionTimerTask = object : TimerTask() {
            override fun run() {
                try {
                    if (!exoPlayerActivity.isFinishing && player != null) {
                        var positionSeconds = 0L
                        val positionRead = CountDownLatch(1)
                        exoPlayerActivity.runOnUiThread {
                            // This assignment is posted to the UI thread, and the timer thread
                            // waits below until it has run.
                            try {
                                positionSeconds = player!!.currentPosition / 1000
                                sessionStartTime = System.currentTimeMillis()
                            } finally {
                                positionRead.countDown()
                            }
                        }
                        positionRead.await()
                        if (hasCourseId) {
                            // Each tick counts exactly 60 seconds, matching the timer period.
                            elapsedSeconds = 60
                            reportWatchProgress(positionSeconds)
                            return
                        }
                        sessionParams["videoId"] = itemId
                        sessionParams["time"] = "60"
                        try {
                            ApiClient.post("users/videoSession/time/update", sessionParams)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Releases the player and the client-side ads loader. releasePlayer saves the position when a
     * player exists, and a saved position of 0 clears the start state for the next preparePlayer.
     */
    fun reinitializePlayer() {
        releasePlayer()
        releaseAdsLoader()
        if (startPosition == 0L) {
            resetSeekPosition()
        }
    }

    /**
     * Builds the player once the storage permission is granted; a denial shows a message and
     * finishes. An empty result is ignored.
     */
    fun onPermissionResult(grantResults: IntArray) {
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            preparePlayer()
        } else {
            showStringResToast(R.string.storage_permission_denied)
            exoPlayerActivity.finish()
        }
    }

    /**
     * Track parameters, position and server-side ads state are saved before the player is
     * released, because they are read from the live objects. The client-side ads loader is kept
     * but detached, so getClientSideAdsLoader reuses it.
     */
    fun releasePlayer() {
        if (player != null) {
            saveTrackParameters()
            saveEngineState()
            val loader = serverSideAdsLoader
            if (loader != null) {
                serverSideAdsState = loader.adsLoaderState
            }
            serverSideAdsLoader?.release()
            serverSideAdsLoader = null
            player!!.release()
            player = null
            playerView!!.setPlayer(null)
            // An empty list here, with player now null, makes the next preparePlayer rebuild the
            // items from the intent.
            mediaItems = emptyList()
        }
        if (adsLoader != null) {
            adsLoader?.setPlayer(null)
        } else {
            playerView?.adViewGroup?.removeAllViews()
        }
    }

    /**
     * Portrait puts the player in a container of playerHeight and hides the status bar. Landscape
     * fills the screen and has the activity hide the system UI.
     */
    fun applyOrientationLayout() {
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        if (isPortrait) {

            exoPlayerActivity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                playerHeight
            )
            playerContainer!!.layoutParams = params
            playerView!!.setPortraitMode(true)
            playerView!!.setControllerViewForPortrait()
        } else {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            playerContainer!!.layoutParams = params
            playerView!!.setPortraitMode(false)
            playerView!!.setControllerViewForLandscape()

            exoPlayerActivity.hideSystemUi()
        }
    }

    /**
     * Pitch stays at 1.0 for any speed. Without a player the choice is ignored and not stored.
     */
    override fun onSpeedSelected(speed: Float) {
        val p = player ?: return
        playbackSpeed = speed
        val newParams = PlaybackParameters(speed, 1.0f)
        p.setPlaybackParameters(newParams)
        // Makes onResume reapply the speed after the player is rebuilt.
        speedChanged = true
    }


    /**
     * Ignored for downloaded items, for the label already chosen, and when there is no player.
     * With VIDEO_FILES, the chosen URL becomes the activity intent's data and the player is
     * rebuilt at the same position. Otherwise the label is matched against the localized quality
     * names and turned into bitrate constraints.
     */
    override fun onQualitySelected(item: FiltersEntity) {

        if (isDownloaded || isItemDownloaded) {
            return
        }

        val qualityName = item.label
        if (selectedQuality.equals(qualityName, true) || player == null) {
            return
        }
        // Stored before the branches, so a label that matches none of them is still remembered as
        // chosen.
        selectedQuality = qualityName ?: return

        if (hasVideoFiles) {
            val position = player!!.currentPosition
            releasePlayer()
            val uri = Uri.parse(item.languageKey)
            exoPlayerActivity.intent.data = uri
            preparePlayer()
            // The position read before the release is applied again to the rebuilt player.
            player!!.seekTo(position)
            return
        }
        if (qualityName.equals(appLevel.getSpString(R.string.low, "low"), true)) {
            player!!.trackSelectionParameters = player!!.trackSelectionParameters.buildUpon().setForceLowestBitrate(true).build()
            return
        }
        // With exactly three bitrates, "high" is the top one and is forced. With more, the
        // third-lowest bitrate becomes the cap. Example: 300k, 800k, 1500k and 3000k give a medium
        // cap of 800k and a high cap of 1500k, and hd forces the highest.
        if (qualityName.equals(appLevel.getSpString(R.string.high, "high"), true)) {
            if (qualityHeights.size == 3) {
                player!!.trackSelectionParameters = player!!.trackSelectionParameters.buildUpon().setForceLowestBitrate(false).setForceHighestSupportedBitrate(true).build()
                return
            }
            player!!.trackSelectionParameters = player!!.trackSelectionParameters.buildUpon().setForceLowestBitrate(false).setMaxVideoBitrate(qualityHeights[2]).build()
            return
        }
        if (qualityName.equals(appLevel.getSpString(R.string.medium, "medium"), true)) {
            player!!.trackSelectionParameters = player!!.trackSelectionParameters.buildUpon().setForceLowestBitrate(false).setMaxVideoBitrate(qualityHeights[1]).build()
            return
        }
        if (qualityName.equals(appLevel.getSpString(R.string.hd, "hd"), true)) {
            player!!.trackSelectionParameters = player!!.trackSelectionParameters.buildUpon().setForceLowestBitrate(false).setForceHighestSupportedBitrate(true).build()
        }
    }

    /**
     * Ignored for downloads, when there is no player or caption list, and for the caption already
     * chosen. The player is rebuilt with the new caption URL and returned to its position.
     * Example: choosing the "off" entry sets captionUrl to "", so preparePlayer removes the
     * subtitle extras.
     */
    override fun onCaptionSelected(caption: FiltersEntity, captionsEnabled: Boolean) {
        if (isDownloaded || isItemDownloaded || player == null || captionList == null) return
        val label = caption.label
        if (captionLabel.equals(label, true)) return
        captionLabel = label
        captionUrl = caption.languageKey
        val position = player!!.currentPosition
        releasePlayer()
        hasCaptions = captionsEnabled
        playerView!!.setCaptionsEnabled(hasCaptions)
        preparePlayer()
        player!!.seekTo(position)
    }

    /**
     * Copies the current player state into the fields before writing them, so the bundle matches
     * the live player. readIntentExtras reads the same keys from the activity's saved state.
     */
    fun saveState(outState: Bundle) {
        saveTrackParameters()
        saveEngineState()
        outState.putBundle(KEY_TRACK_SELECTION_PARAMETERS, trackParameters!!.toBundle())
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay)
        outState.putInt(KEY_ITEM_INDEX, startItemIndex)
        outState.putLong(KEY_POSITION, startPosition)
        if (serverSideAdsState != null) {
            outState.putBundle(
                KEY_SERVER_SIDE_ADS_LOADER_STATE, serverSideAdsState!!.toBundle()
            )
        }
    }

    /**
     * The first call with an empty list, no chosen quality and a player fills the adaptive quality
     * list. It then checks the entry whose bitrate matches the current video format. Returns
     * whether any quality entries exist, and false when there is no list.
     */
    fun hasQualityOptions(): Boolean {
        val list = qualityList
        if (list != null) {
            if (list.isEmpty() && selectedQuality.isEmpty() && player != null) {
                populateQualityOptions()
                val videoFormat = player?.videoFormat
                val selectedHeightIndex = qualityHeights.indexOf(videoFormat?.bitrate)
                if (selectedHeightIndex >= 0 && list.size >= selectedHeightIndex
                ) {
                    selectedQuality = list[selectedHeightIndex].label
                    list[selectedHeightIndex].setChecked(true)
                }
            }
            if (list.size > 0) {
                return true
            }
        }
        return false
    }

    fun onPlaybackEnded() {
    }

    companion object {

        fun createInstance(): VideoPlayerFragment {
            val instance = VideoPlayerFragment()
            instance.arguments = Bundle()
            return instance
        }
    }

    override fun next() {
        onNextClicked()
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
    }

    /**
     * mContext is the activity itself, so the context is held only while the fragment is attached.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mContext = activity
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments
    }

    /**
     * The binding and the activity must be set before readIntentExtras, which uses both.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        this.binding = FragmentVideoPlayerBinding.inflate(inflater, group, false)
        this.exoPlayerActivity = this.activity as LargeScaleWebinarActivity
        this.readIntentExtras()
        return binding.rootLayout
    }

    /**
     * Stops the tracking timers and releases the client-side ads loader when the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseAdsLoader()
        stopPlaybackTracking()
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
    }

    override fun onError(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Returns at once after a cast alert, and while a sync is running a newly found cast display
     * stops the player. On API 23 and below the player is built here; on newer APIs only when
     * onStart did not build one. Live streams skip the time limit and tracking.
     */
    override fun onResume() {
        super.onResume()
        if (suppressLifecycle) return
        if (appLevel.isSyncInProgress() && checkCastingDisplays()) {
            if (player != null) player!!.stop()
            return
        }
        if (Util.SDK_INT <= 23 || player == null) {
            preparePlayer()
            if (playerView != null) playerView!!.onResume()
        }
        if (isLive) return

        if (hasCourseId) {
            // A stored remaining time turns on the countdown in reportWatchProgress.
            remainingTime = sessionUtility.getRemainingCourseTime(courseId)
            if (remainingTime != null) usesTimeLimit = true
            if (speedChanged) onSpeedSelected(playbackSpeed)
        }
        startPlaybackTracking()
    }

    /**
     * From API 24 on, the player is built here and released in onStop's last branch. Older
     * versions build it in onResume and release it in onStop's first branch.
     */
    override fun onStart() {
        super.onStart()
        if (suppressLifecycle) return
        if (Util.SDK_INT > 23) {
            preparePlayer()
            if (playerView != null) playerView!!.onResume()
        }
    }

    /**
     * Reports watched time first, while the player still exists to give its position. An expired
     * time limit is stored and CourseStatusTask.needsRefresh is set, and the screen-on flag is
     * cleared at the end.
     */
    override fun onStop() {
        super.onStop()
        reportWatchedTime()

        val sdkInt = Util.SDK_INT
        if (sdkInt <= 23) {
            if (playerView != null) playerView!!.onPause()
            releasePlayer()
        }
        if (!isLive) {
            if (hasCourseId && usesTimeLimit && remainingTime != null) {
                val r = remainingTime!!
                // Cleared so the countdown stays off until onResume reloads the remaining time.
                usesTimeLimit = false
                if (AppUtils.isCourseAccessExpired(mContext, courseId, r)) {
                    sessionUtility.setRemainingCourseTime(courseId, r, false)
                    CourseStatusTask.needsRefresh = true
                }
            }
            stopPlaybackTracking()
        }
        if (sdkInt > 23) {
            if (playerView != null) playerView!!.onPause()
            releasePlayer()
        }
        exoPlayerActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Scoped to the activity, so the view model outlives this fragment's view.
        exoPlayerViewModel = ViewModelProvider(this.requireActivity())[WatchTimeViewModel::class.java]
        this.initViews()
        // The config value is compared with "true" ignoring case.
        if (sessionUtility.getConfigString("showStaticWaterMark").equals("true", true)) {
            showStaticWatermark = true
        }
        if (isLive) this.setupLiveBadge()
    }

    override fun onConfigurationUpdated() {
        applyOrientationLayout()
    }

    /**
     * When opened from a notification, it goes back. Otherwise it broadcasts "prev" for the
     * current item, stops tracking and finishes.
     */
    override fun previous() {
        if (fromNotification) {
            onBackPressed()
            return
        }
        val targetItemId = if (!liveClassItemId.isNullOrEmpty()) liveClassItemId!! else itemId
        sendOpenItemBroadcast(targetItemId, "prev", false)
        stopPlaybackTracking()
        releasePlayer()
        exoPlayerActivity.finish()
    }

    override fun onBackClicked() {
        onBackPressed()
    }

    /**
     * The dialog gets the current label and the whole caption list, with the "off" entry first.
     */
    override fun onCaptionsClicked() {
        val captionsDialog = CaptionsDialog()
        val args = Bundle()
        args.putString("CAPTION", captionLabel)
        args.putSerializable("CAPTIONS", captionList)
        captionsDialog.arguments = args
        captionsDialog.setCaptionListener(this)
        captionsDialog.show(childFragmentManager, captionsDialog.getTag())
    }

    override fun showProgress() {
    }

    override fun onNoInternet() {
        Toast.makeText(mContext, appLevel.getSpString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show()
    }

    /**
     * Does nothing when detached or when the activity is finishing. Errors while showing the
     * dialog are printed, not thrown.
     */
    fun showQualityMenu() {
        if (!isAdded || requireActivity().isFinishing) {
            return
        }
        try {
            val qualitySettingsFragment = QualityDialogFragment()
            val bundle = Bundle()
            bundle.putString("QUALITY", selectedQuality)
            bundle.putSerializable("QUALITY_URLS", qualityList)
            qualitySettingsFragment.arguments = bundle
            qualitySettingsFragment.setListener(this)
            qualitySettingsFragment.show(childFragmentManager, qualitySettingsFragment.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showStringResToast(resId: Int) {
        showToast(getString(resId))
    }

    fun resetSeekPosition() {
        startAutoPlay = true
        startItemIndex = -1
        // Sets startItemIndex to -1, which makes preparePlayer skip the seek call and pass true as
        // the second argument of setMediaItems(). The position value is a fixed negative constant, not 0L, so
        // the "== 0L" checks before resetSeekPosition calls do not match it.
        startPosition = C.TIME_UNSET
    }

    /**
     * Picks a random spot. Left is in [0, width/2). Top is in [0, 160) in portrait, or in
     * [height/2 - 200, height/2 + 150) in landscape, with negative values replaced by 10. Example:
     * a landscape height of 300 gives a range from -50 to 299, and a draw of -20 becomes 10.
     */
    fun showWatermark() {
        val random = Random()
        val displayMetrics = resources.displayMetrics
        val left = random.nextInt(displayMetrics.widthPixels / 2)
        val topCandidate = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            random.nextInt(160)
        } else {
            val centerOffset = displayMetrics.heightPixels / 2 - 200
            random.nextInt(350) + centerOffset
        }
        val top = if (topCandidate < 0) 10 else topCandidate
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(left, top, 0, 0)
        watermarkView!!.layoutParams = params
        watermarkView!!.visibility = View.VISIBLE
        // Handler() binds to the calling thread's looper, here the UI thread, so the hide runs
        // there after watermarkDurationMs.
        Handler().postDelayed({ hideWatermark() }, watermarkDurationMs.toLong())
    }

    /**
     * Ignores completion for other items, comparing ids without case. When opened from a
     * notification it opens the course contents if online; otherwise it marks the item done
     * locally and broadcasts "next" with the next item enabled. The activity finishes either way.
     */
    override fun onItemCompleted(status: String?, itemId: String) {
        val targetItemId = if (!liveClassItemId.isNullOrEmpty()) liveClassItemId!! else this.itemId
        if (!itemId.equals(targetItemId, true)) {
            return
        }
        completionMarked = true
        stopPlaybackTracking()
        if (fromNotification) {
            if (AppUtils.isNetworkAvailable(mContext)) {
                openCourseToc()
            }
        } else {
            releasePlayer()
            sessionUtility.markItemCompleted(courseId, targetItemId)
            sendOpenItemBroadcast(targetItemId, "next", true)
        }
        exoPlayerActivity.finish()
    }

    /**
     * Accepts only the two VIEW actions, and any other action finishes the activity. Each item is
     * then checked for cleartext permission, storage permission and DRM support. A failure returns
     * an empty list, which makes preparePlayer return false.
     */
    fun getMediaItemsFromIntent(intent: Intent): List<MediaItem>? {
        val action = intent.action
        val actionIsListView = "com.google.android.exoplayer.demo.action.VIEW_LIST" == action
        val actionIsView = "com.google.android.exoplayer.demo.action.VIEW" == action
        if (!(actionIsListView || actionIsView)) {
            showToast(getString(R.string.unexpected_intent_action, action))
            exoPlayerActivity.finish()
            return emptyList()
        }
        val intentAsMediaItems: List<MediaItem>? = createDownloadedMediaItems(
            intent,
            PlayerUtil.getDownloadTracker(mContext)
        )
        if (intentAsMediaItems == null) {
            return null
        }
        for (i in intentAsMediaItems.indices) {
            val mediaItem = intentAsMediaItems[i]
            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showStringResToast(R.string.error_cleartext_not_permitted)
                exoPlayerActivity.finish()
                return emptyList()
            }
            // Below API 33 the storage permission may be requested here. The empty result stops
            // this attempt, and onPermissionResult calls preparePlayer once the permission is
            // granted.
            if (Build.VERSION.SDK_INT < 33 && Util.maybeRequestReadExternalStoragePermission(
                    exoPlayerActivity, mediaItem
                )
            ) {
                return emptyList()
            }
            val localConfiguration = mediaItem.localConfiguration!!
            val drmConfiguration = localConfiguration.drmConfiguration
            if (drmConfiguration != null) {
                if (Util.SDK_INT < 18) {
                    showStringResToast(R.string.error_drm_unsupported_before_api_18)
                    exoPlayerActivity.finish()
                    return emptyList()
                }
                if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.scheme)) {
                    showStringResToast(R.string.error_drm_unsupported_scheme)
                    exoPlayerActivity.finish()
                    return emptyList()
                }
            }
        }
        return intentAsMediaItems
    }

    /**
     * Items with a download request get its id, URI, cache key, MIME type and stream keys, plus
     * its key set id for DRM, so playback uses the stored copy. Other items are added unchanged,
     * in the original order.
     */
    fun createDownloadedMediaItems(intent: Intent, downloadTracker: DownloadTracker): List<MediaItem> {
        val mediaItems: MutableList<MediaItem> = ArrayList()
        for (mediaItem in IntentUtil.createMediaItemsFromIntent(intent)) {
            val download = downloadTracker.getDownloadRequest(mediaItem.localConfiguration!!.uri)
            if (download != null) {
                val downloadedMediaItemBuilder = mediaItem.buildUpon()
                downloadedMediaItemBuilder.setMediaId(download.id)
                    .setUri(download.uri)
                    .setCustomCacheKey(download.customCacheKey)
                    .setMimeType(download.mimeType)
                    .setStreamKeys(download.streamKeys)
                val drmConfiguration = mediaItem.localConfiguration!!.drmConfiguration
                if (drmConfiguration != null) {
                    downloadedMediaItemBuilder.setDrmConfiguration(
                        drmConfiguration.buildUpon().setKeySetId(download.keySetId).build()
                    )
                }
                mediaItems.add(downloadedMediaItemBuilder.build())
                continue
            }
            mediaItems.add(mediaItem)
        }
        return mediaItems
    }

    /**
     * Accumulates zoom from each scale event and keeps it between 0.5 and 2.5. At a limit the
     * value is clamped but not applied, so the view keeps its last scale. Example: 2.4 with a
     * factor of 1.2 gives 2.6, which is stored as 2.5 while the view stays at 2.4.
     */
    class ScaleListener(private val fragment: VideoPlayerFragment) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var scaleDelta = 0.0f
        private var zoomScale = 1.0f

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            Log.d("TAG", "onScale: ")
            scaleDelta = detector.scaleFactor - 1
            val newScale = zoomScale + scaleDelta
            zoomScale = newScale
            if (newScale < 0.5) {
                zoomScale = 0.5f
                return true
            }
            if (newScale > 2.5) {
                zoomScale = 2.5f
                return true
            }
            Log.d("onScale", "onScale: " + newScale + " : " + detector.scaleFactor)
            fragment.binding.playerView.contentFrame.scaleX = zoomScale
            fragment.binding.playerView.contentFrame.scaleY = zoomScale
            // Example: a zoom of 1.5 shows "150%".
            fragment.binding.zoomPercentText.text = (zoomScale * 100).toInt().toString() + "%"
            return true
        }

        /**
         * The controller is hidden during the pinch and shown again in onScaleEnd.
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

    /**
     * Decoder start-up failures get messages about querying, secure or missing decoders, or about
     * the decoder that failed to start. Every other error gets the generic text. The first value
     * of the pair is always 0.
     */
    inner class PlayerErrorMapper : ErrorMessageProvider<PlaybackException> {
        override fun getErrorMessage(e: PlaybackException): Pair<Int, String> {
            var errorString = getString(R.string.hls_player_error_generic)
            val cause = e.cause
            if (cause is MediaCodecRenderer.DecoderInitializationException) {
                val codecInfo = cause.codecInfo
                if (codecInfo == null) {
                    errorString = if (cause.cause is MediaCodecUtil.DecoderQueryException) {
                        getString(R.string.error_querying_decoders)
                    } else if (cause.secureDecoderRequired) {
                        getString(R.string.error_no_secure_decoder, cause.mimeType)
                    } else {
                        getString(R.string.error_no_decoder, cause.mimeType)
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder, codecInfo.name)
                }
            }
            return Pair.create(0, errorString)
        }
    }

    inner class PlayerEventListener : Player.Listener {
        /**
         * Tracking follows the playing state: timers start when playback runs and stop when it
         * pauses, buffers or ends.
         */
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                startPlaybackTracking()
                return
            }
            stopPlaybackTracking()
        }

        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_ENDED) {
                onPlaybackEnded()
                playerView?.hideController()
            }
            // For non-live items, reaching the ready state either starts tracking or, when
            // auto-play is off, reports and stops.
            if (state == Player.STATE_READY) {
                if (!isLive) {
                    if (startAutoPlay) startPlaybackTracking()
                    else {
                        reportWatchedTime()
                        stopPlaybackTracking()
                    }
                }
                // playbackStarted makes the preferred quality apply only on the first time STATE_READY
                // is reached, not after each rebuild.
                if (!playbackStarted) {
                    applySelectedQuality()
                    playbackStarted = true
                }
            }
            // At the end of a non-live item, the last watched seconds are reported before the
            // timers stop.
            if (state == Player.STATE_ENDED && sessionActive && !isLive) {
                reportWatchedTime()
                stopPlaybackTracking()
            }
            updatePictureInPicture()
        }

        override fun onPlayerError(error: PlaybackException) {
            // Playback fell behind the live window: jump back to the live position
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                if (player != null) {
                    player?.seekToDefaultPosition()
                    player?.prepare()
                }
                return
            }
            updatePictureInPicture()
            // Other errors call onPlaybackEnded, which does nothing in this class.
            onPlaybackEnded()
        }

        override fun onTracksChanged(tracksInfo: Tracks) {
            updatePictureInPicture()
            // The same object is checked only once. preparePlayer resets lastSeenTracksInfo to
            // Tracks.EMPTY.
            if (tracksInfo === lastSeenTracksInfo) {
                return
            }
            // Each failed support check shows its own toast, so a Tracks object that fails both
            // shows two.
            if (!tracksInfo.isTypeSupported(2, true)) {
                showStringResToast(R.string.error_unsupported_video)
            }
            if (!tracksInfo.isTypeSupported(1, true)) {
                showStringResToast(R.string.error_unsupported_audio)
            }
            lastSeenTracksInfo = tracksInfo
        }
    }
}

  /**
   * Updates two compose states once a second from the player's remaining time. Within the last
   * five seconds the live flag is set and the text is "Live"; otherwise the text is a negative
   * minutes:seconds countdown. tick never returns, so it has to run in a coroutine that is
   * cancelled when no longer needed.
   */
  class CountdownTicker(
      private val fragment: VideoPlayerFragment,
      private val liveFlag: MutableState<Boolean>,
      private val countdownText: MutableState<String>
  ) {

      suspend fun tick() {

          while (true) {

            // An unknown duration is negative in ExoPlayer and is raised to 1, which puts
            // remaining below 5000 and shows "Live". Without a player both values are 0, and the
            // result is also "Live".
            val duration = fragment.player?.duration?.coerceAtLeast(1L) ?: 0L
            val position = fragment.player?.currentPosition ?: 0L

            val remaining = duration - position

            // Within five seconds of the end the stream counts as live.
            liveFlag.value = remaining <= 5000L

            countdownText.value =
                if (liveFlag.value) {
                    "Live"
                } else {
                    // Example: duration 600000 and position 473000 leave 127000 ms, shown as
                    // "-2:07".
                    val minutes = (remaining / 60000).toInt()
                    val seconds = ((remaining % 60000) / 1000).toInt()
                    "-$minutes:${if (seconds < 10) "0$seconds" else seconds}"
                }

            delay(1000L)
        }
      }
  }
