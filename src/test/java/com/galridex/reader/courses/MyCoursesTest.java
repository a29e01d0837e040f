package com.galridex.reader.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import backend.BackendServer;

/** A signed-in learner opens My courses from home's drawer, sees the courses they are enrolled in, and opens one to its contents. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    @Before
    public void signIn() throws Exception {
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        ApplicationLevel app = ApplicationProvider.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("email", "sampleschool-asha@sampleschool.example");
        params.put("password", "learner-pass");
        JSONObject user = new JSONObject(ApiClient.post("login", params).getBody());
        SessionUtility.getInstance(app).saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"));
        app.setOrganisationId(user.getString("_id"));
        ApiClient.loadConfig(); // as the launcher does before home
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Runs the main looper until the condition holds (the app's server calls run on real threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames lay the lists out
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The texts of the list's rows, each row's first text view that shows one. */
    static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(firstText(list.getChildAt(i)));
        return titles;
    }

    private static String firstText(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    static View rowWithTitle(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(firstText(list.getChildAt(i)))) return list.getChildAt(i);
        }
        throw new AssertionError(title + " not in " + rowTitles(list));
    }

    /** From home's drawer to a course's contents, as the learner taps. */
    static CourseTocActivity2 openCourse(String title) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_my_courses));
        waitFor(() -> home.findViewById(R.id.course_items_list) != null && ((RecyclerView) home.findViewById(R.id.course_items_list)).getChildCount() > 1);
        RecyclerView courses = home.findViewById(R.id.course_items_list);
        rowWithTitle(courses, title).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent toc = shadowOf(home).getNextStartedActivity();
        assertNotNull(toc);
        CourseTocActivity2 contents = Robolectric.buildActivity(CourseTocActivity2.class, toc).setup().get();
        waitFor(() -> contents.findViewById(R.id.course_item_list) != null
                && ((RecyclerView) contents.findViewById(R.id.course_item_list)).getChildCount() > 0);
        return contents;
    }

    @Test
    public void myCoursesListTheLearnersCoursesAndACourseListsItsItems() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_my_courses));
        waitFor(() -> home.findViewById(R.id.course_items_list) != null && ((RecyclerView) home.findViewById(R.id.course_items_list)).getChildCount() > 1);
        RecyclerView courses = home.findViewById(R.id.course_items_list);
        assertEquals(List.of("Physics", "Chemistry basics"), rowTitles(courses));

        Activity contents = openCourse("Chemistry basics");
        RecyclerView items = contents.findViewById(R.id.course_item_list);
        assertEquals(List.of("Week 1", "Atoms in motion", "Periodic table notes", "Reading: chemical bonds",
                "Chemistry live class", "Week 1 quiz"), rowTitles(items));
    }
}
