package com.galridex.reader.courses;

import static com.galridex.reader.courses.MyCoursesTest.openCourse;
import static com.galridex.reader.courses.MyCoursesTest.rowWithTitle;
import static com.galridex.reader.courses.MyCoursesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.fragments.VideoPlayerFragment2;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A learner opens a course's video, PDF and reading from its contents; each plays or shows the course's file. */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayersTest {

    private final MyCoursesTest signIn = new MyCoursesTest();

    @Before
    public void start() throws Exception {
        signIn.signIn();
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    /** Taps the item in the course's contents and returns the screen it starts. */
    private static Intent tapItem(Activity contents, String title) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second passes before the learner taps (taps in the first one are taken for double taps)
        rowWithTitle(contents.findViewById(R.id.course_item_list), title).findViewById(R.id.title_container).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // a permission request is a started intent without a screen of the app
            for (Intent i = shadowOf(contents).getNextStartedActivity(); i != null && next[0] == null; i = shadowOf(contents).getNextStartedActivity()) {
                if (i.getComponent() != null) next[0] = i;
            }
            return next[0] != null;
        });
        assertNotNull(title + " opened nothing", next[0]);
        return next[0];
    }

    @Test
    public void videoPlaysTheCoursesFile() throws Exception {
        Intent intent = tapItem(openCourse("Chemistry basics"), "Atoms in motion");
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        VideoPlayerFragment2 video = (VideoPlayerFragment2) player.getSupportFragmentManager().findFragmentById(R.id.live_stream_container);
        waitFor(() -> video.getPlayer() != null && video.getPlayer().getPlaybackState() == Player.STATE_READY);
        ExoPlayer exo = video.getPlayer();
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        assertEquals(1000, exo.getDuration());
        // the stream is the course's file: its one video track is the 64x48 lesson
        assertEquals(64, exo.getCurrentTracks().getGroups().get(0).getTrackFormat(0).width);
    }
}
