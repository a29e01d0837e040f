package com.galridex.reader.courses;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import backend.BackendServer;

/** What the course tests do as the learner: sign in on the server stand-in, open home's tabs, read lists and tap their rows. */
final class CourseScreens {

    private CourseScreens() {
    }

    /** Starts the stand-in and signs the seeded learner in, as the sign-in screen and the launcher leave the session. */
    static void signIn() throws Exception {
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        ApplicationLevel app = ApplicationProvider.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("email", "sampleschool-asha@sampleschool.example");
        params.put("password", "learner-pass");
        JSONObject user = new JSONObject(ApiClient.post("login", params).getBody());
        SessionUtility.getInstance(app).saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"));
        app.setOrganisationId(user.getString("_id"));
        ApiClient.loadConfig();
    }

    /** Runs the main looper, frames included, until the condition holds (the app's server calls run on real threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The list with this id once it shows rows. */
    static RecyclerView filledList(Activity activity, int id) throws InterruptedException {
        waitFor(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getChildCount() > 0);
        RecyclerView list = activity.findViewById(id);
        assertTrue("an empty list", list != null && list.getChildCount() > 0);
        return list;
    }

    /** Each row's first text that shows. */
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

    /** The next screen of the app that the activity starts (a permission request is no screen of the app). */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && next[0] == null; i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null) next[0] = i;
            }
            return next[0] != null;
        });
        assertNotNull(activity.getClass().getSimpleName() + " opened nothing", next[0]);
        return next[0];
    }

    /** Home, with the drawer's entry chosen. */
    static HomeActivity homeTab(int drawerItem) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(drawerItem));
        return home;
    }

    /** From home's drawer to a course's contents, as the learner taps; a second passes before the next tap (the lists take quicker ones for double taps). */
    static CourseTocActivity2 openCourse(String title) throws InterruptedException {
        HomeActivity home = homeTab(R.id.nav_my_courses);
        rowWithTitle(filledList(home, R.id.course_items_list), title).performClick();
        CourseTocActivity2 contents = Robolectric.buildActivity(CourseTocActivity2.class, nextScreen(home)).setup().get();
        filledList(contents, R.id.course_item_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return contents;
    }
}
