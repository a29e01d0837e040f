package com.mireto.realtimekit.ui.view.controlbarbuttons

import android.Manifest
import android.app.Activity
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import android.view.ViewGroup
import app.participant.MeetingRoomTestBase
import app.uikit.ChatRegistry
import backend.MeetingRoutes
import com.galridex.reader.R
import com.mireto.realtimekit.platform.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import webinar.WebinarFragment
import java.util.concurrent.TimeUnit

/** The kit's camera in a group call of two: the kit asks for the mic and camera as the call starts; "Allow" turns the
 * controls on, and each one's camera, turned on from its control, shows on the other's screen and goes off there again;
 * "Deny" leaves the controls off. */
@RunWith(RobolectricTestRunner::class)
class RtkCameraToggleButtonTest : MeetingRoomTestBase() {

    @Before
    fun phoneWithACameraAndNothingAllowed() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(*mediaPermissions)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    /** [name]'s group-call screen, joined from the kit's setup; [allow] is the user's answer when the kit asks for the mic and camera. */
    private fun groupCallScreen(name: String, preset: String, allow: Boolean): WebinarFragment {
        val screen = kitScreenJoining(MeetingRoutes.participantToken("group-camera", "Design review", name, preset)) { host: Activity ->
            waitFor { shadowOf(host).lastRequestedPermission != null }
            val asked = shadowOf(host).lastRequestedPermission.requestedPermissions
            assertTrue(asked.toList().toString(), asked.toList().containsAll(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)))
            if (allow) shadowOf(host.application).grantPermissions(*asked)
            // The kit looks again each second and takes no answer after 30 s as a denial.
            ShadowLooper.idleMainLooper(if (allow) 1L else 30L, TimeUnit.SECONDS)
        }
        waitFor { (screen.supportFragmentManager.fragments.lastOrNull() as? WebinarFragment)?.view != null }
        meetings.add(ChatRegistry.meeting)
        return screen.supportFragmentManager.fragments.last() as WebinarFragment
    }

    private fun cameraControl(screen: WebinarFragment) = screen.requireView().findViewById<View>(R.id.rtkcameratoggle_rtk_webinar_controlbar)

    /** [name]'s tile on [screen], once it shows one. */
    private fun tileOf(screen: WebinarFragment, name: String): ViewGroup? {
        val tiles = screen.requireView().findViewById<ViewGroup>(R.id.webinar_tiles)
        return (0 until tiles.childCount).map { tiles.getChildAt(it) as ViewGroup }
            .singleOrNull { shownTexts(it.findViewById(R.id.rtknametagview_rtk_participant_tile)).contains(name) }
    }

    /** Whether [screen] shows [name]'s video: [name]'s tile holds a shown video view, its avatar hidden. */
    private fun showsVideoOf(screen: WebinarFragment, name: String): Boolean {
        val tile = tileOf(screen, name)!!
        val video = (0 until tile.childCount).map { tile.getChildAt(it) }.filterIsInstance<VideoView>().singleOrNull()
        return video?.visibility == View.VISIBLE && tile.findViewById<View>(R.id.rtkavatarview_rtk_participant_tile).visibility == View.GONE
    }

    @Test
    fun eachTurnsTheCameraOnFromTheControlAndTheOtherSeesItOnThenOff() {
        val ravi = groupCallScreen("Ravi", "group_call_host", allow = true)
        val asha = groupCallScreen("Asha", "group_call_participant", allow = true)
        waitFor { tileOf(ravi, "Asha") != null && tileOf(asha, "Ravi") != null }
        for ((own, other, name) in listOf(Triple(ravi, asha, "Ravi"), Triple(asha, ravi, "Asha"))) {
            val control = cameraControl(own)
            assertTrue(control.isEnabled)
            assertFalse(showsVideoOf(other, name))
            control.performClick()
            waitFor { showsVideoOf(other, name) && shownTexts(control).contains("Video on") }
            control.performClick()
            waitFor { !showsVideoOf(other, name) && shownTexts(control).contains("Video off") }
        }
    }

    @Test
    fun theOwnCameraShowsOnTheOwnTile() {
        val ravi = groupCallScreen("Ravi", "group_call_host", allow = true)
        cameraControl(ravi).performClick()
        // The local user's tile comes first; it shows the camera's video view once the camera is on.
        val ownTile = { ravi.requireView().findViewById<ViewGroup>(R.id.webinar_tiles).getChildAt(0) as ViewGroup }
        waitFor { (0 until ownTile().childCount).any { ownTile().getChildAt(it) is VideoView } }
        val video = (0 until ownTile().childCount).map { ownTile().getChildAt(it) }.filterIsInstance<VideoView>().single()
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.video_renderer).visibility)
    }

    @Test
    fun denyLeavesTheMicAndCameraControlsOff() {
        val asha = groupCallScreen("Asha", "group_call_participant", allow = false)
        val camera = cameraControl(asha)
        assertEquals(View.VISIBLE, camera.visibility)
        assertFalse(camera.isEnabled)
        assertEquals(listOf("Video off"), shownTexts(camera))
        assertFalse(asha.requireView().findViewById<View>(R.id.rtkmictoggle_rtk_webinar_controlbar).isEnabled)
    }
}
