/*
 * Drives the My courses screens under Robolectric against the local BackendServer. Before each
 * test, CourseScreens.signIn starts the server, points the app at it through reader.backend and
 * saves a signed-in session. After each test the server is stopped. The tests read home's course
 * rows and then one course's contents, check the text shown when there is no network, and load a
 * course's contents while its screen is stopped, then check that they show once the screen comes
 * back.
 */
package com.galridex.reader.courses;

import static com.galridex.reader.courses.CourseScreens.filledList;
import static com.galridex.reader.courses.CourseScreens.homeTab;
import static com.galridex.reader.courses.CourseScreens.nextScreen;
import static com.galridex.reader.courses.CourseScreens.openCourse;
import static com.galridex.reader.courses.CourseScreens.rowTitles;
import static com.galridex.reader.courses.CourseScreens.rowWithTitle;
import static com.galridex.reader.courses.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.galridex.reader.R;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.CourseItemStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

/** A signed-in learner opens My courses from home's drawer, sees the courses they are enrolled in, and opens one to its contents. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    /**
     * The screens below need both the server address and a saved session, and signIn leaves both
     * behind.
     */
    @Before
    public void signIn() throws Exception {
        CourseScreens.signIn();
    }

    /**
     * Runs after every test, pass or fail, so each test's signIn starts the server anew.
     */
    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void myCoursesListTheLearnersCoursesAndACourseListsItsItems() throws Exception {
        // assertEquals on lists compares order too, so both rows must come in this order.
        // rowTitles reads only the rows that are laid out.
        assertEquals(List.of("Physics", "Chemistry basics"), rowTitles(filledList(homeTab(R.id.nav_my_courses), R.id.course_items_list)));
        // openCourse taps the row, builds the contents screen from the intent home started and
        // waits a second. All seven rows must be laid out for this list to match.
        assertEquals(List.of("Week 1", "Atoms in motion", "Periodic table notes", "Reading: chemical bonds", "Chemistry live class", "Week 1 quiz", "Week 1 live test"),
                rowTitles(filledList(openCourse("Chemistry basics"), R.id.course_item_list)));
    }

    @Test
    public void myCoursesOfflineWithNothingKeptOffersToTryAgain() throws Exception {
        ConnectivityManager network = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report that the device is offline.
        shadowOf(network).setActiveNetworkInfo(null);
        HomeActivity home = homeTab(R.id.nav_my_courses);
        // waitFor polls for up to 1000 rounds. isShown also needs every parent to be visible, so a
        // hidden text does not end the wait.
        waitFor(() -> home.findViewById(R.id.no_data_text) != null && home.findViewById(R.id.no_data_text).isShown());
        assertEquals("No internet connection", ((TextView) home.findViewById(R.id.no_data_text)).getText().toString());
    }

    /** The contents that come while the learner has left the app show when they come back to it. */
    @Test
    public void contentsThatLoadWhileTheAppIsAwayShowOnReturn() throws Exception {
        // Taps the row as openCourse does, but stops at the intent so the test can reach the
        // course's store before the screen starts.
        HomeActivity home = homeTab(R.id.nav_my_courses);
        rowWithTitle(filledList(home, R.id.course_items_list), "Chemistry basics").performClick();
        Intent intent = nextScreen(home);
        // The intent's COURSE_ID extra picks the store that the test then polls.
        CourseItemStore store = CourseItemStore.forCourse(intent.getStringExtra("COURSE_ID"));
        // Setting the items to null means only a new load can make them non-null, so the wait
        // below really waits for this screen's load.
        store.setItems(null);
        // The screen is created, stopped and has its state saved at once, so the load it started
        // runs on while it is away.
        ActivityController<CourseTocActivity2> contents = Robolectric.buildActivity(CourseTocActivity2.class, intent)
                .create().start().resume().pause().stop().saveInstanceState(new Bundle());
        // The loop ends once the items have arrived, and the screen is still stopped at that
        // point.
        waitFor(() -> store.getItems() != null);
        // Restarting brings the screen back, and its list must then show the contents that came
        // while it was away, week heading first.
        contents.restart().resume().visible();
        assertEquals("Week 1", rowTitles(filledList(contents.get(), R.id.course_item_list)).get(0));
    }
}
