/*
 * Robolectric tests that open a course's video, PDF and reading items from its contents screen and
 * check the screen each one starts. Setup signs in through CourseScreens.signIn; teardown stops
 * BackendServer. Each test opens a course with openCourse, taps a row found by rowWithTitle, reads
 * the started intent with nextScreen, and builds that activity from it. The video tests wait on
 * ExoPlayer's state, and one also reads the watch time kept on the server. The PDF test plays the
 * download manager's part itself in completeDownload, copying each requested file to its
 * destination and broadcasting completion.
 */
package com.galridex.reader.courses;

import static com.galridex.reader.courses.CourseScreens.nextScreen;
import static com.galridex.reader.courses.CourseScreens.openCourse;
import static com.galridex.reader.courses.CourseScreens.rowWithTitle;
import static com.galridex.reader.courses.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.galridex.reader.R;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.fragments.VideoPlayerFragment2;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import app.catalog.WatchTimeViewModel;
import backend.BackendServer;

/** A learner opens a course's video, PDF and reading from its contents; each plays or shows the course's file (the video's watch time reaches the server). */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayersTest {

    @Before
    public void signIn() throws Exception {
        CourseScreens.signIn();
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    /** Taps the item in the course's contents and returns the screen it starts. */
    private static Intent tapItem(Activity contents, String title) throws InterruptedException {
        // The click goes to the row's title_container, which is the part of the row the test taps
        // to open an item.
        rowWithTitle(contents.findViewById(R.id.course_item_list), title).findViewById(R.id.title_container).performClick();
        return nextScreen(contents);
    }

    @Test
    public void videoPlaysTheCoursesFile() throws Exception {
        Intent intent = tapItem(openCourse("Chemistry basics"), "Atoms in motion");
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        VideoPlayerFragment2 video = (VideoPlayerFragment2) player.getSupportFragmentManager().findFragmentById(R.id.live_stream_container);
        // The player is created asynchronously, so the wait checks for both a non-null player and
        // STATE_READY.
        waitFor(() -> video.getPlayer() != null && video.getPlayer().getPlaybackState() == Player.STATE_READY);
        ExoPlayer exo = video.getPlayer();
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        // The course's video lasts 1000 ms.
        assertEquals(1000, exo.getDuration());
        // the stream is the course's file: its one video track is the 64x48 lesson
        assertEquals(64, exo.getCurrentTracks().getGroups().get(0).getTrackFormat(0).width);
        // the learner watches: a second passes (the app counts watched seconds on the wall clock), the video plays to its end,
        // and the server keeps the seconds watched and the last position, and answers the player with the minutes watched
        Thread.sleep(1000);
        // Obtained from the activity's own ViewModel store, so it is the same instance that
        // anything else scoping to this activity receives.
        WatchTimeViewModel watchTime = new ViewModelProvider(player).get(WatchTimeViewModel.class);
        // Waits until the minutes watched have come back and are above zero.
        waitFor(() -> watchTime.getWatchedDuration().getValue() > 0);
        JsonObject watched = BackendServer.find("watchTimes", "itemId", "video-chemistry-1");
        assertEquals(Player.STATE_ENDED, exo.getPlaybackState());
        assertEquals("user-asha", watched.get("userId").getAsString());
        assertEquals(1, watched.get("position").getAsLong());
        assertTrue(watched.get("watchedSeconds").getAsLong() >= 1);
        // The player holds the server's seconds as minutes, for example 1 second → 1/60 ≈ 0.0167.
        // The delta is 0, so the values must match exactly.
        assertEquals(watched.get("watchedSeconds").getAsLong() / 60.0, watchTime.getWatchedDuration().getValue(), 0);
    }

    @Test
    public void videoOpenedWithTheDownloadsAlertShowsItAndClosesCleanly() throws Exception {
        // the download notification hands the player an alert in place of the item
        Intent intent = tapItem(openCourse("Chemistry basics"), "Atoms in motion").putExtra("ERROR_MESSAGE", "Download failed");
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        // Setup has already shown the alert; it is read straight from the latest dialog.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Download failed", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // the learner dismisses it and leaves
        player.pause().stop().destroy();
        assertTrue(player.get().isDestroyed());
    }

    @Test
    public void videoOpenedOutsideACoursePlays() throws Exception {
        // the library's video list opens a video with no course id
        Intent intent = tapItem(openCourse("Chemistry basics"), "Atoms in motion").putExtra("ITEM_TYPE", "videos");
        // COURSE_ID is removed, so the player starts with no course id at all.
        intent.removeExtra("COURSE_ID");
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        VideoPlayerFragment2 video = (VideoPlayerFragment2) player.getSupportFragmentManager().findFragmentById(R.id.live_stream_container);
        waitFor(() -> video.getPlayer() != null && video.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertEquals(1000, video.getPlayer().getDuration());
    }

    /** Does the device's download manager's part: fetches the file the app asked for to where it asked, and tells the app it is done. */
    private static void completeDownload() throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) ApplicationProvider.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits until the app has queued at least one download.
        waitFor(() -> downloads.getRequestCount() > 0);
        // Request ids 0 to 9 are scanned and gaps are skipped, so only requests within that range
        // are completed.
        for (long id = 0; id < 10; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) continue;
            ShadowDownloadManager.ShadowRequest fetch = shadowOf(request);
            // The file is written to the exact destination that the app set on its request.
            File file = new File(fetch.getDestination().getPath());
            // Parent folders are created first, because the copy fails if the folder is missing.
            file.getParentFile().mkdirs();
            // The file is fetched from the request's own URI and overwrites any earlier copy.
            try (InputStream in = new URL(fetch.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            fetch.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The broadcast carries the request's id, so the app can match the completion to its
            // download.
            ApplicationProvider.getApplicationContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    @Test
    public void pdfShowsTheCoursesFile() throws Exception {
        // the learner allowed the app to keep files when it asked
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity contents = openCourse("Chemistry basics");
        rowWithTitle(contents.findViewById(R.id.course_item_list), "Periodic table notes").findViewById(R.id.title_container).performClick();
        // The download is completed before the next screen is read, because the test expects the
        // PDF screen to start only after completion.
        completeDownload();
        Intent intent = nextScreen(contents);
        assertEquals(CoursePdfPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // ISO-8859-1 maps each byte to one character, so the binary file can be searched as text
        // for "%PDF" and the title.
        String kept = new String(Files.readAllBytes(new File(intent.getStringExtra("PATH")).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(kept.startsWith("%PDF") && kept.contains("Periodic table notes"));
        Activity pdf = Robolectric.buildActivity(CoursePdfPlayerActivity.class, intent).setup().get();
        assertEquals("Periodic table notes", ((TextView) pdf.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void readingShowsTheCoursesPage() throws Exception {
        Intent intent = tapItem(openCourse("Chemistry basics"), "Reading: chemical bonds");
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        Activity reading = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView page = reading.findViewById(R.id.webview);
        // The page is filled through loadDataWithBaseURL, so the test waits until that call has
        // happened.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Chemical bonds</h1>"));
        reading.findViewById(R.id.ib_text_settings).performClick();
        // The text settings button shows the popup whose heading is checked here.
        assertTrue(reading.findViewById(R.id.popup_heading).isShown());
    }
}
