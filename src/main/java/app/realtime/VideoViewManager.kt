/*
 * Creates and caches the VideoView shown for each participant's camera and screen share, keyed by
 * participant id in two separate maps. Every view is set up with the provider's controller
 * container and scale type, and views leaving a map are released on the main dispatcher. The
 * provider must be initialized before any view is requested, since the activity context comes from
 * it.
 */
package app.realtime

import android.content.Context
import app.participant.Participant
import com.mireto.realtimekit.platform.VideoView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import observability.MeetingLogger

class VideoViewManager(
    private val utilsProvider: PlatformUtilsProvider
) : VideoUtils {
    private val participantViews = hashMapOf<String, VideoView>()
    private val screenShareViews = hashMapOf<String, VideoView>()
    /**
     * Fixed at true, so every lookup of an existing key returns the stored view.
     */
    private val cacheEnabled: Boolean = true


    private fun getOrCreateView(
        key: String,
        collection: HashMap<String,VideoView>,
        participant: Participant,
        isScreenShare: Boolean
    ): VideoView {
        // Check cache first
        if (cacheEnabled && collection.containsKey(key)) {
            return collection.getValue(key)  // Return cached view
        }

        // Otherwise create new view
        val oldView=collection[key]
        val view =  VideoView(utilsProvider.controllerContainer.platformUtilsProvider.platformUtils.activity as Context).apply {
            setup(
                controllerContainer = utilsProvider.controllerContainer,
                    rtkMeetingParticipant = participant,
                    screenShare=isScreenShare,
                videoScaleType = utilsProvider.videoScaleType
            )

        }

        // Stores the new view so later calls reuse it, and releases any view it replaced.
        if(cacheEnabled) {
            collection[key]=view
            oldView?.let{
                releaseView(it)
            }
        }




        return view
    }




    override fun getParticipantView(participant: Participant): VideoView {
        return getOrCreateView(participant.id, participantViews,participant, false)
    }

    override fun getScreenShareView(participant: Participant): VideoView {
        return getOrCreateView(participant.id, screenShareViews,participant, true)
    }

    override fun destroyAll() {
        MeetingLogger.debug(
            "video_utils::destroyAll"
        )
        // Releases are only scheduled here; the maps are cleared right away, so later lookups
        // create fresh views.
        participantViews.forEach { (_, view) ->
            releaseView(view)
        }
        participantViews.clear()

        screenShareViews.forEach { (_, view) ->
            releaseView(view)
        }
        screenShareViews.clear()
    }

    private fun releaseView(videoView: VideoView) {
        try {
            // release runs in a new main-dispatcher coroutine after the caller has already dropped
            // the view from its map; the try covers only starting that coroutine.
            MainScope().launch {
                videoView.release()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun removeScreenShare(participant: Participant) {
        screenShareViews[participant.id]?.let {
            releaseView(it)
        }
        screenShareViews.remove(participant.id)
    }

    override fun removeParticipant(participant: Participant) {
        participantViews[participant.id]?.let {
            releaseView(it)
        }
        participantViews.remove(participant.id)
    }

    override fun getSelfView(): VideoView {
        val selfParticipant = utilsProvider.controllerContainer.selfController().getSelfParticipant()
        // Prefixing "self" keeps the self view apart from any entry under the plain id, so id 42
        // is stored as self42.
        return getOrCreateView("self" + selfParticipant.id, participantViews,selfParticipant, false)
    }
}
