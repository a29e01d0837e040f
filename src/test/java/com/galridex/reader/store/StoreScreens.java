package com.galridex.reader.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.CourseLandingPageActivity;
import com.galridex.reader.activity.CourseModulesDetailActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ReviewDetailActivity;
import com.galridex.reader.home.torvobex.AllCategoryViewAllActivity;
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import api.ApiClient;
import backend.BackendServer;

/**
 * Home with the seeded learner signed in (the server stand-in started), and what the store's tests
 * do on its screens as a user does: wait for a screen's calls, read what it shows, tap a text.
 */
@Config(qualifiers = "w480dp-h3000dp")
public abstract class StoreScreens {

    @Before
    public void signIn() throws Exception {
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        ApplicationLevel app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS); // the learner allowed notifications when the store first asked
        SessionUtility.getInstance(app).setDomainName("sampleschool.example"); // the organisation the learner chose
        Map<String, String> params = new HashMap<>();
        params.put("email", "asha@sampleschool.example");
        params.put("password", "learner-pass");
        JSONObject user = new JSONObject(ApiClient.post("login", params).getBody());
        SessionUtility.getInstance(app).saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"));
        app.setOrganisationId(user.getString("_id"));
        ApiClient.loadConfig();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Runs the main looper (frames lay the lists out) until the value is there; the app's calls run on real threads. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) return found;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Every shown text under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The shown view with this text, tapped where a user's tap lands: on it or the nearest of its parents that takes taps. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError(text + " not in " + texts(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity that the screen started, started as the system does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the store's search has received suggestions (the adapter filters them by the next letter typed). */
    static boolean suggested(android.widget.AutoCompleteTextView search) {
        android.widget.ArrayAdapter<?> adapter = (android.widget.ArrayAdapter<?>) search.getAdapter();
        adapter.getFilter().filter("");
        return adapter.getCount() > 0;
    }

    /** The feed's row (a child of the list) that shows this title. */
    static View row(View list, String title) {
        View view = find(list, title);
        if (view == null) throw new AssertionError(title + " not in " + texts(list));
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    /** Home as sign-in opens it for an organisation whose home tab is the store (STORE): the store's home feed, once its rows have loaded. */
    static HomeActivity openStore() throws InterruptedException {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), HomeActivity.class).putExtra("GO_TO_TAB", "STORE");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        await(() -> home.findViewById(R.id.list) != null && texts(home.findViewById(R.id.list)).contains("All courses"));
        return home;
    }

    /** The store's Chemistry basics card: its landing page, once its modules and reviews have loaded. */
    static CourseLandingPageActivity openLanding(String course) throws InterruptedException {
        HomeActivity home = openStore();
        await(() -> find(row(home.findViewById(R.id.list), "All courses"), course) != null); // the row's cards fill in after its header
        tap(row(home.findViewById(R.id.list), "All courses"), course);
        CourseLandingPageActivity landing = next(home, CourseLandingPageActivity.class);
        await(() -> !texts(landing.findViewById(R.id.landing_modules)).isEmpty());
        return landing;
    }

    /** A tap on the stars, at the star that gives this rating. */
    static void rate(View stars, int rating) {
        stars.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        stars.layout(0, 0, 500, 100);
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500f * rating / 5 - 10, 50, 0));
    }

    /** A tap on the text's link that reads label. */
    static void clickLink(TextView view, String label) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        for (android.text.style.ClickableSpan link : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(label)) {
                link.onClick(view);
                return;
            }
        }
        throw new AssertionError(label + " is no link in " + text);
    }
}
