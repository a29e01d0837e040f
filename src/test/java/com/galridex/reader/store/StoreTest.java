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
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import api.ApiClient;
import backend.BackendServer;

/** The store's home feed and what it leads to, from home with the seeded learner signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class StoreTest {

    @Before
    public void signIn() throws Exception {
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        ApplicationLevel app = ApplicationProvider.getApplicationContext();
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

    /** Home's drawer, Store: the store's home feed, once its rows have loaded. */
    static HomeActivity openStore() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_store, 0);
        await(() -> home.findViewById(R.id.list) != null && texts(home.findViewById(R.id.list)).contains("All courses"));
        return home;
    }

    @Test
    public void storeTabListsTheSeededCatalogueAndItsSearchSuggestsCourses() throws Exception {
        HomeActivity home = openStore();
        View feed = home.findViewById(R.id.list);
        List<String> shown = texts(feed);
        assertTrue(shown.containsAll(List.of("All categories", "Science", "2 courses", "Available free", "Biology of cells",
                "All packages", "Science bundle", "Algebra from scratch", "Chemistry basics", "₹499")));
        // the free row lists only free courses
        assertEquals(1, java.util.Collections.frequency(shown.subList(shown.indexOf("Available free"), shown.indexOf("Popular courses")), "Free"));

        android.widget.AutoCompleteTextView search = home.findViewById(R.id.actv_search);
        search.setText("alg");
        await(() -> ((android.widget.ArrayAdapter<?>) search.getAdapter()).getFilter() != null && suggested(search));
        search.append("e"); // the suggestions that came show for the next letter
        await(() -> search.getAdapter().getCount() > 0);
        assertEquals("Algebra from scratch", search.getAdapter().getItem(0));
        search.showDropDown(); // the list that typing shows (Robolectric's window never has focus, which it waits for)
        android.widget.ListView dropDown = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        dropDown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        dropDown.layout(0, 0, 1080, dropDown.getMeasuredHeight());
        shadowOf(dropDown).performItemClick(0);
        androidx.fragment.app.Fragment results = await(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.frame_container));
        assertEquals("Algebra from scratch", results.requireArguments().getString("SEARCH_QUERY"));
        await(() -> texts(results.requireView()).contains("Algebra from scratch"));
    }

    @Test
    public void sectionHeadersOpenTheirViewAllScreens() throws Exception {
        HomeActivity home = openStore();
        View feed = home.findViewById(R.id.list);
        tap(row(feed, "All categories"), "View all");
        AllCategoryViewAllActivity all = next(home, AllCategoryViewAllActivity.class);
        await(() -> texts(all.findViewById(R.id.rv_courses)).contains("Algebra from scratch"));
        assertTrue(texts(all.findViewById(R.id.rv_categories)).containsAll(List.of("Science", "Mathematics")));

        // a category lists its courses, with its sub-categories as chips
        tap(all.findViewById(R.id.rv_categories), "Science");
        TorvoBexCourseViewAllActivity science = next(all, TorvoBexCourseViewAllActivity.class);
        View courses = science.findViewById(R.id.courses_recycler_view);
        await(() -> texts(courses).containsAll(List.of("Chemistry basics", "Biology of cells")));
        assertFalse(texts(courses).contains("Algebra from scratch"));
        View chips = await(() -> science.findViewById(R.id.categories_recycler_view).isShown() ? science.findViewById(R.id.categories_recycler_view) : null);
        assertEquals(List.of("All", "Chemistry"), texts(chips));
        tap(chips, "Chemistry");
        await(() -> !texts(courses).contains("Biology of cells"));
        assertEquals("Chemistry basics", texts(courses).get(0));

        // a row's View all lists the row's courses, the packages row its packages
        tap(row(feed, "Popular courses"), "View all");
        TorvoBexCourseViewAllActivity popular = next(home, TorvoBexCourseViewAllActivity.class);
        assertEquals("Popular courses", ((TextView) popular.findViewById(R.id.title_text_view)).getText().toString());
        await(() -> texts(popular.findViewById(R.id.courses_recycler_view)).containsAll(List.of("Chemistry basics", "Biology of cells", "Algebra from scratch")));
        tap(row(feed, "All packages"), "View all");
        TorvoBexCourseViewAllActivity packages = next(home, TorvoBexCourseViewAllActivity.class);
        await(() -> texts(packages.findViewById(R.id.courses_recycler_view)).contains("Science bundle"));
        assertFalse(texts(packages.findViewById(R.id.courses_recycler_view)).contains("Chemistry basics"));
    }

    /** The store's Chemistry basics card: its landing page, once its modules and reviews have loaded. */
    static CourseLandingPageActivity openLanding(String course) throws InterruptedException {
        HomeActivity home = openStore();
        tap(row(home.findViewById(R.id.list), "All courses"), course);
        CourseLandingPageActivity landing = next(home, CourseLandingPageActivity.class);
        await(() -> !texts(landing.findViewById(R.id.landing_modules)).isEmpty());
        return landing;
    }

    @Test
    public void aStoreCourseOpensItsLandingPageWithItsReviewsWhereTheLearnerReviewsIt() throws Exception {
        CourseLandingPageActivity landing = openLanding("Chemistry basics");
        assertEquals("Chemistry basics", ((TextView) landing.findViewById(R.id.landing_title)).getText().toString());
        assertEquals(List.of("Week 1", "Chemistry live class", "Week 1 quiz"), texts(landing.findViewById(R.id.landing_modules)));
        await(() -> texts(landing.findViewById(R.id.landing_reviews)).contains("Ravi Kumar"));
        assertTrue(texts(landing.findViewById(R.id.landing_reviews)).containsAll(List.of("Lina Ortiz", "Clear videos, the quizzes could be longer.")));
        assertEquals("₹499", ((TextView) landing.findViewById(R.id.landing_price)).getText().toString());

        tap(landing.findViewById(R.id.landing_root), "View all reviews");
        ReviewDetailActivity reviews = next(landing, ReviewDetailActivity.class);
        View list = reviews.findViewById(R.id.rv_vertical_list);
        await(() -> texts(list).contains("Ravi Kumar"));
        rate(reviews.findViewById(R.id.add_user_rating_bar), 4);
        ((EditText) reviews.findViewById(R.id.et_write_a_review)).setText("The labs are worth it.");
        await(() -> reviews.findViewById(R.id.btn_post_review).isEnabled());
        reviews.findViewById(R.id.btn_post_review).performClick();
        await(() -> texts(list).contains("The labs are worth it."));
        assertEquals("Asha Rao", texts(list).get(0)); // the learner's own review comes first, and they rate no more
        assertFalse(reviews.findViewById(R.id.ratings_card).isShown());
    }

    /** A tap on the stars, at the star that gives this rating. */
    static void rate(View stars, int rating) {
        stars.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        stars.layout(0, 0, 500, 100);
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500f * rating / 5 - 10, 50, 0));
    }

    @Test
    public void aPackagesCardListsItsCoursesAndACoursesModulesOpenItsContents() throws Exception {
        HomeActivity home = openStore();
        tap(row(home.findViewById(R.id.list), "All packages"), "Science bundle");
        CourseModulesDetailActivity bundle = next(home, CourseModulesDetailActivity.class);
        View courses = bundle.findViewById(R.id.recycler_view);
        await(() -> texts(courses).containsAll(List.of("Chemistry basics", "Biology of cells")));
        tap(courses, "Biology of cells");
        assertEquals("course-biology", next(bundle, CourseLandingPageActivity.class).getIntent().getStringExtra("COURSE_ID"));

        // the enrolled learner's course: all its modules, a section's items under it, an item opens the course there
        CourseLandingPageActivity landing = openLanding("Chemistry basics");
        tap(landing.findViewById(R.id.landing_root), "View all modules");
        CourseModulesDetailActivity modules = next(landing, CourseModulesDetailActivity.class);
        View list = modules.findViewById(R.id.recycler_view);
        await(() -> texts(list).contains("Week 1"));
        modules.findViewById(R.id.image_view).performClick(); // Week 1's arrow
        await(() -> texts(list).contains("Periodic table notes"));
        tap(list, "Periodic table notes");
        Intent contents = await(() -> shadowOf(modules).getNextStartedActivity());
        assertEquals(CourseTocActivity2.class.getName(), contents.getComponent().getClassName());
        assertEquals("course-chemistry", contents.getStringExtra("COURSE_ID"));
        assertEquals("pdf-chemistry-1", contents.getStringExtra("OPEN_ITEM"));
    }
}
