/*
 * Exercises the store's home feed and the screens it leads to, using StoreScreens' sign-in,
 * polling and tap helpers against the seeded backend. Some tests edit the backend's seeded lists
 * before opening the store. Others point the reader.backend property at an unreachable port to
 * make calls fail, then restore it. Others drive adapters directly, submitting rows or creating
 * one view holder and binding it to two positions, to check state kept across binds and paging. A
 * screen opened by a tap is built from the intent the previous activity started.
 */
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
import com.galridex.reader.activity.StoreEndLevelItemListActivity;
import com.galridex.reader.fragments.AddReviewBottomSheet;
import com.galridex.reader.home.torvobex.AllCategoryViewAllActivity;
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.models.ContinueWatchingResponse;
import com.galridex.reader.models.TorvoBexMain;
import com.galridex.reader.utility.CategoryRepository;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import api.ApiClient;
import app.adapters.StoreItemListAdapter;
import app.torvobex.adapters.HomeSectionType;
import app.torvobex.adapters.TorvoBexAdapter2;
import app.torvobex.adapters.TorvoBexType;
import backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The store's home feed and what it leads to, from home with the seeded learner signed in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends StoreScreens {

    @Test
    public void storeTabListsTheSeededCatalogueAndItsSearchSuggestsCourses() throws Exception {
        // openStore waits only for the All courses header, so the other rows may still be loading.
        HomeActivity home = openStore();
        View feed = home.findViewById(R.id.list);
        // The expected texts cover each row's header and at least one of its cards.
        List<String> expected = List.of("All categories", "Science", "2 courses", "Available free", "Biology of cells",
                "All packages", "Science bundle", "Algebra from scratch", "Chemistry basics", "₹499", "Popular courses");
        // The supplier gives null until every expected text is present, which keeps await polling,
        // then the full text list.
        List<String> shown = await(() -> texts(feed).containsAll(expected) ? texts(feed) : null); // the rows fill in as their calls answer
        // the free row lists only free courses
        assertEquals(1, java.util.Collections.frequency(shown.subList(shown.indexOf("Available free"), shown.indexOf("Popular courses")), "Free"));

        // Typing three letters starts the request for suggestions.
        android.widget.AutoCompleteTextView search = home.findViewById(R.id.actv_search);
        search.setText("alg");
        // suggested filters with an empty constraint, so a nonzero count means suggestions have
        // arrived from the server.
        await(() -> ((android.widget.ArrayAdapter<?>) search.getAdapter()).getFilter() != null && suggested(search));
        search.append("e"); // the suggestions that came show for the next letter
        // The appended letter filters the received suggestions against "alge", and only then does
        // the adapter hold the match.
        await(() -> search.getAdapter().getCount() > 0);
        assertEquals("Algebra from scratch", search.getAdapter().getItem(0));
        search.showDropDown(); // the list that typing shows (Robolectric's window never has focus, which it waits for)
        // The popup that showDropDown just created.
        android.widget.ListView dropDown = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // No frame runs, so the list is measured and laid out by hand, 1080 wide and at most 800
        // high, giving it child rows to click.
        dropDown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        dropDown.layout(0, 0, 1080, dropDown.getMeasuredHeight());
        // Picking the first row chooses the suggestion and opens the search results.
        shadowOf(dropDown).performItemClick(0);
        // The results fragment is nested: home's content_frame fragment holds it in
        // frame_container.
        androidx.fragment.app.Fragment results = await(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.frame_container));
        // The query passed on is the chosen suggestion's full title, not the typed "alge".
        assertEquals("Algebra from scratch", results.requireArguments().getString("SEARCH_QUERY"));
        await(() -> texts(results.requireView()).contains("Algebra from scratch"));
    }

    @Test
    public void sectionHeadersOpenTheirViewAllScreens() throws Exception {
        // Each View all below is tapped on the home feed; every later screen is built from an
        // intent that home or another screen started.
        HomeActivity home = openStore();
        View feed = home.findViewById(R.id.list);
        // Scoped to the categories row, because other rows have their own View all.
        tap(row(feed, "All categories"), "View all");
        // The screen lists courses and the categories they belong to.
        AllCategoryViewAllActivity all = next(home, AllCategoryViewAllActivity.class);
        await(() -> texts(all.findViewById(R.id.rv_courses)).contains("Algebra from scratch"));
        await(() -> texts(all.findViewById(R.id.rv_categories)).containsAll(List.of("Science", "Mathematics"))); // the categories load beside the courses

        // a category lists its courses, with its sub-categories as chips
        tap(all.findViewById(R.id.rv_categories), "Science");
        // Tapping a category opens the course list filtered to it.
        TorvoBexCourseViewAllActivity science = next(all, TorvoBexCourseViewAllActivity.class);
        View courses = science.findViewById(R.id.courses_recycler_view);
        await(() -> texts(courses).containsAll(List.of("Chemistry basics", "Biology of cells")));
        // A course from another category is left out.
        assertFalse(texts(courses).contains("Algebra from scratch"));
        // The chips only show once the category's sub-categories load, so await returns the view
        // when shown and null before.
        View chips = await(() -> science.findViewById(R.id.categories_recycler_view).isShown() ? science.findViewById(R.id.categories_recycler_view) : null);
        // All comes first, then Science's single sub-category.
        assertEquals(List.of("All", "Chemistry"), texts(chips));
        tap(chips, "Chemistry");
        // Picking Chemistry removes Science's other course; Chemistry basics is then first.
        await(() -> !texts(courses).contains("Biology of cells"));
        assertEquals("Chemistry basics", texts(courses).get(0));

        // a row's View all lists the row's courses
        tap(row(feed, "Popular courses"), "View all");
        // Read from home's started intents, since home started this screen and not the category
        // screens above.
        TorvoBexCourseViewAllActivity popular = next(home, TorvoBexCourseViewAllActivity.class);
        // The screen's title carries the header of the row it came from.
        assertEquals("Popular courses", ((TextView) popular.findViewById(R.id.title_text_view)).getText().toString());
        await(() -> texts(popular.findViewById(R.id.courses_recycler_view)).containsAll(List.of("Chemistry basics", "Biology of cells", "Algebra from scratch")));
    }

    /**
     * The same category screen as above, reached from a card in the feed's categories row instead
     * of View all.
     */
    @Test
    public void aFeedCategoryCardListsItsCoursesWithItsSubCategories() throws Exception {
        HomeActivity home = openStore();
        // The row's cards fill in after its header, so the test waits for the card.
        await(() -> find(row(home.findViewById(R.id.list), "All categories"), "Science") != null);
        tap(row(home.findViewById(R.id.list), "All categories"), "Science");
        TorvoBexCourseViewAllActivity science = next(home, TorvoBexCourseViewAllActivity.class);
        View courses = science.findViewById(R.id.courses_recycler_view);
        await(() -> texts(courses).containsAll(List.of("Chemistry basics", "Biology of cells")));
        assertFalse(texts(courses).contains("Algebra from scratch"));
        View chips = await(() -> science.findViewById(R.id.categories_recycler_view).isShown() ? science.findViewById(R.id.categories_recycler_view) : null);
        assertEquals(List.of("All", "Chemistry"), texts(chips));
    }

    @Test
    public void aChipPickedWhileTheNextPageLoadsListsAndPagesOnlyItsCourses() throws Exception {
        // Copies 1 to 12 join Science's course list and 13 to 24 join Chemistry's, so More course
        // 12 is Science's last copy and More course 23 and 24 are Chemistry's.
        for (int i = 1; i <= 24; i++) { // Science and Chemistry each fill more than a page, with courses of their own
            // Each copy starts from the seeded biology course and gets its own id and title,
            // leaving the original unchanged.
            JsonObject course = BackendServer.find("courses", "_id", "course-biology").deepCopy();
            course.addProperty("_id", "course-more" + i);
            course.addProperty("title", "More course " + i);
            BackendServer.list("courses").add(course);
            BackendServer.find("storeCategories", "title", i <= 12 ? "Science" : "Chemistry").getAsJsonArray("courseIds").add("course-more" + i);
        }
        HomeActivity home = openStore();
        await(() -> find(row(home.findViewById(R.id.list), "All categories"), "Science") != null);
        tap(row(home.findViewById(R.id.list), "All categories"), "Science");
        TorvoBexCourseViewAllActivity science = next(home, TorvoBexCourseViewAllActivity.class);
        View courses = science.findViewById(R.id.courses_recycler_view);
        View scroll = science.findViewById(R.id.scroll_view);
        View chips = await(() -> science.findViewById(R.id.categories_recycler_view).isShown() ? science.findViewById(R.id.categories_recycler_view) : null);
        tap(chips, "Chemistry");
        // A Chemistry copy shows and the Science-only course is gone, so the list now holds
        // Chemistry's first page.
        await(() -> texts(courses).contains("More course 23") && !texts(courses).contains("Biology of cells"));
        scroll.scrollTo(0, courses.getBottom()); // the learner scrolls to the end: Chemistry's next page loads
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged"); // as a frame does after a scroll (Robolectric draws none)
        // A request for Chemistry's next page is in flight when the chip is switched.
        assertTrue(science.isLoadingMore());
        tap(chips, "All"); // before that page has come
        // The scroll is repeated on every poll, because each appended page moves the list's
        // bottom; it succeeds once Science's last copy shows.
        await(() -> {
            scroll.scrollTo(0, courses.getBottom()); // and scrolls to the end of all Science's courses for their next page
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            return texts(courses).contains("More course 12");
        });
        // Chemistry's late page must not be appended after the switch, so its last copy stays
        // absent.
        assertFalse(texts(courses).contains("More course 24"));
    }

    @Test
    public void aRowWhoseCoursesFailedToLoadLoadsThemWhenBoundAgain() throws Exception {
        HomeActivity home = openStore();
        RecyclerView list = home.findViewById(R.id.list);
        TorvoBexAdapter2 adapter = (TorvoBexAdapter2) list.getAdapter();
        // Kept so it can be restored once the failure has been seen.
        String backend = System.getProperty("reader.backend");
        System.setProperty("reader.backend", "http://127.0.0.1:1/"); // the network drops while a row loads
        // A single course row is submitted while the backend is unreachable, so its first fetch
        // fails.
        adapter.submitList(List.of(new TorvoBexMain(TorvoBexType.COURSE.getType(), null, CategoryRepository.INSTANCE.getStoreSectionEntity(
                "Popular again", 40, "popularCourse", R.drawable.ic_courses_label, HomeSectionType.POPULAR), null, null)));
        // The submitted row is taken as the adapter's last item.
        int position = adapter.getItemCount() - 1;
        list.scrollToPosition(position);
        // A failed row gets an entry in expandedStates at its position, which the test reads as
        // the row being hidden.
        await(() -> adapter.getExpandedStates().containsKey(position)); // the failed row is hidden
        // Restored before the rebind, so the next fetch reaches the server.
        System.setProperty("reader.backend", backend);

        adapter.notifyItemChanged(position); // the row is bound again when it comes into view
        // await repeats the scroll on every poll until the row's header and its course card are
        // both found.
        await(() -> {
            list.scrollToPosition(position); // rows above it still grow as their cards come, and push it down
            return find(list, "Popular again") != null && texts(row(list, "Popular again")).contains("Chemistry basics");
        });
    }

    @Test
    public void theLearnersCoursesRowShowsTheCoursesTheyAreTaking() throws Exception {
        HomeActivity home = openStore();
        RecyclerView list = home.findViewById(R.id.list);
        TorvoBexAdapter2 adapter = (TorvoBexAdapter2) list.getAdapter();
        // A continue-watching row has no section entity; its courses come from the response set
        // below.
        TorvoBexMain row = new TorvoBexMain(TorvoBexType.CONTINUE_WATCHING.getType(), null, null, null, null);
        JsonArray courses = new JsonArray();
        // The seeded chemistry course's JSON, shaped as the server stores it.
        courses.add(BackendServer.find("courses", "_id", "course-chemistry"));
        row.setContinueWatchingResponse(new ContinueWatchingResponse(courses)); // the row's courses, as users/continueWatching answers them
        // Submitted as the feed's last row, under the header Your courses.
        adapter.submitList(List.of(row));
        await(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1); // rows above it still grow as their cards come, and push it down
            // Both the header and the card must be inside the same row.
            return find(list, "Your courses") != null && texts(row(list, "Your courses")).contains("Chemistry basics");
        });
    }

    @Test
    public void aListRowReusedForATaxExclusivePriceShowsItsBuyButton() {
        // The first item has no pricing plan; the second has one and a tax-exclusive price of 100
        // against a price of 118.
        String items = "{\"sub-home\":{\"data\":[{\"title\":\"Draft notes\",\"price\":\"100\",\"mrp\":\"100\",\"discount\":\"0\"},"
                + "{\"title\":\"Taxed notes\",\"price\":\"118\",\"mrp\":\"118\",\"discount\":\"0\",\"priceWithoutTax\":\"100\",\"pricingPlanAdded\":true}]}}";
        // The items reach the screen through the HOME_ITEMS_JSON extra, and no screen opens them.
        StoreEndLevelItemListActivity screen = Robolectric.buildActivity(StoreEndLevelItemListActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                StoreEndLevelItemListActivity.class).putExtra("ITEMS_TYPE", "eBooks").putExtra("HOME_ITEMS_JSON", items)).setup().get();
        RecyclerView list = screen.findViewById(R.id.store_item_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is created by hand and bound twice, so the second bind must undo what the
        // first one hid.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0); // the item without a pricing plan hides the button
        adapter.bindViewHolder(holder, 1); // the row is reused for the next item
        // The price view of the taxed item, bound second, is visible.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.price_store_item).getVisibility());
    }

    @Test
    public void aRowTappedRightAfterTheNextPageCameOpensItsItem() {
        // One item, whose webUrlId is what a tap must pass on.
        String items = "{\"sub-home\":{\"data\":[{\"title\":\"Draft notes\",\"webUrlId\":\"draft-notes\",\"price\":\"100\",\"mrp\":\"100\",\"discount\":\"0\"}]}}";
        StoreEndLevelItemListActivity screen = Robolectric.buildActivity(StoreEndLevelItemListActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                StoreEndLevelItemListActivity.class).putExtra("ITEMS_TYPE", "eBooks").putExtra("HOME_ITEMS_JSON", items)).setup().get();
        RecyclerView list = screen.findViewById(R.id.store_item_list);
        // Idling runs the first layout, so the list has a child to click.
        shadowOf(Looper.getMainLooper()).idle();
        ((StoreItemListAdapter) list.getAdapter()).addItems(new ArrayList()); // the next (last, empty) page comes; the list is laid out again at the next frame
        // The tap comes before the next frame's layout.
        list.getChildAt(0).performClick();
        // The started screen gets the item's webUrlId as BOOK_WEB_URL.
        assertEquals("draft-notes", shadowOf(screen).getNextStartedActivity().getStringExtra("BOOK_WEB_URL"));
    }

    @Test
    public void aPackagesRowReusedForAnotherRowFetchesOnlyTheRowItShows() throws Exception {
        // A copy of the seeded science package, given its own id and a single course.
        JsonObject single = BackendServer.find("packages", "_id", "package-science").deepCopy();
        single.addProperty("_id", "package-chemistry");
        JsonArray one = new JsonArray();
        one.add("course-chemistry");
        single.add("galridex:courses", one);
        BackendServer.list("packages").add(single); // a package of one course, which the rows leave out: the server has more than a row shows
        HomeActivity home = openStore();
        RecyclerView list = home.findViewById(R.id.list);
        TorvoBexAdapter2 adapter = (TorvoBexAdapter2) list.getAdapter();
        // Two package rows of the same section type, told apart by their titles.
        TorvoBexMain first = new TorvoBexMain(TorvoBexType.PACKAGE.getType(), null, CategoryRepository.INSTANCE.getStoreSectionEntity(
                "Bundles", 40, null, R.drawable.ic_torvobex_package, HomeSectionType.PACKAGE), null, null);
        TorvoBexMain second = new TorvoBexMain(TorvoBexType.PACKAGE.getType(), null, CategoryRepository.INSTANCE.getStoreSectionEntity(
                "More bundles", 40, null, R.drawable.ic_torvobex_package, HomeSectionType.PACKAGE), null, null);
        adapter.submitList(List.of(first, second));
        // One holder of the package type serves both rows in turn.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, TorvoBexType.PACKAGE.getType());
        // TOTAL_ITEMS stays -1 until the row's first fetch answers.
        adapter.bindViewHolder(holder, adapter.getItemCount() - 2);
        await(() -> first.getTOTAL_ITEMS() != -1);
        adapter.bindViewHolder(holder, adapter.getItemCount() - 1); // the row is reused for the next packages row
        await(() -> second.getTOTAL_ITEMS() != -1);

        // The holder's inner card list, now showing the second row's cards.
        RecyclerView cards = holder.itemView.findViewById(R.id.recycler_view);
        // No frame runs, so the cards are measured and laid out by hand before the scroll.
        cards.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 40, 600);
        cards.scrollBy(20, 0); // the learner scrolls the cards to the right
        // The first row's last skip stays 0, so the scroll asked for no page of it.
        assertEquals(0, first.getLastSkip()); // the first row's next page is not asked for
        assertEquals(25, second.getLastSkip()); // the shown row's is, after its first 25
        // Waiting for that page keeps its call from running after the @After step stops the
        // server.
        await(() -> second.getSKIP() > 25); // that page has come before the server stops
    }

    @Test
    public void aReviewSheetRebuiltAfterARotationPostsTheReviewToItsCourse() throws Exception {
        // The controller is kept so the screen can be recreated.
        ActivityController<ReviewDetailActivity> screen = Robolectric.buildActivity(ReviewDetailActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ReviewDetailActivity.class).putExtra("COURSE_ID", "course-chemistry").putExtra("COURSE_WEB_URL", "chemistry-basics")).setup();
        // Shown with a tag so the sheet can be found after the rotation.
        AddReviewBottomSheet.newInstance("course-chemistry").show(screen.get().getSupportFragmentManager(), "review");
        // Idling commits the show before the recreate.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment manager restores the sheet, but the listener set on the old screen is lost.
        screen.recreate();

        AddReviewBottomSheet sheet = (AddReviewBottomSheet) screen.get().getSupportFragmentManager().findFragmentByTag("review");
        sheet.setListener(new AddReviewBottomSheet.ReviewSheetListener() { // the screen listens to the sheet again
            public void onDone() {}
            public void onDismissed() {}
        });
        // On a 500-wide bar, rating 4 taps at 500 * 4 / 5 - 10 = 390, inside the fourth fifth (300
        // to 400).
        rate(sheet.requireView().findViewById(R.id.add_user_rating_bar), 4);
        ((EditText) sheet.requireView().findViewById(R.id.add_review_edit_text)).setText("Worth the labs.");
        sheet.requireView().findViewById(R.id.post_review_button).performClick();
        // await returns the stored review once found; its courseId must come from the restored
        // sheet's arguments.
        assertEquals("course-chemistry", await(() -> BackendServer.find("reviews", "text", "Worth the labs.")).get("courseId").getAsString());
    }

    @Test
    public void aStoreCourseOpensItsLandingPageWithItsReviewsWhereTheLearnerReviewsIt() throws Exception {
        // openLanding returns once the modules list has text, so title, modules and price are read
        // at once.
        CourseLandingPageActivity landing = openLanding("Chemistry basics");
        assertEquals("Chemistry basics", ((TextView) landing.findViewById(R.id.landing_title)).getText().toString());
        // The modules show in the course's order.
        assertEquals(List.of("Week 1", "Chemistry live class", "Week 1 quiz", "Week 1 live test"), texts(landing.findViewById(R.id.landing_modules)));
        // Reviews load apart from modules, so they are awaited.
        await(() -> texts(landing.findViewById(R.id.landing_reviews)).contains("Ravi Kumar"));
        assertTrue(texts(landing.findViewById(R.id.landing_reviews)).containsAll(List.of("Lina Ortiz", "Clear videos, the quizzes could be longer.")));
        assertEquals("₹499", ((TextView) landing.findViewById(R.id.landing_price)).getText().toString());

        // Tapped anywhere under the root, since the link lies outside the reviews list.
        tap(landing.findViewById(R.id.landing_root), "View all reviews");
        ReviewDetailActivity reviews = next(landing, ReviewDetailActivity.class);
        View list = reviews.findViewById(R.id.rv_vertical_list);
        await(() -> texts(list).contains("Ravi Kumar"));
        rate(reviews.findViewById(R.id.add_user_rating_bar), 4);
        ((EditText) reviews.findViewById(R.id.et_write_a_review)).setText("The labs are worth it.");
        // The post button is enabled only once the rating and text have been taken in.
        await(() -> reviews.findViewById(R.id.btn_post_review).isEnabled());
        reviews.findViewById(R.id.btn_post_review).performClick();
        // The list shows the new review after the post answers.
        await(() -> texts(list).contains("The labs are worth it."));
        assertEquals("Asha Rao", texts(list).get(0)); // the learner's own review comes first, and they rate no more
        // With a review of their own posted, the rating card is hidden.
        assertFalse(reviews.findViewById(R.id.ratings_card).isShown());
    }

    @Test
    public void aPackagesCardListsItsCoursesAndACoursesModulesOpenItsContents() throws Exception {
        HomeActivity home = openStore();
        // The package's card fills in after its row header.
        await(() -> find(row(home.findViewById(R.id.list), "All packages"), "Science bundle") != null);
        tap(row(home.findViewById(R.id.list), "All packages"), "Science bundle");
        // A package opens the modules screen, listing its courses.
        CourseModulesDetailActivity bundle = next(home, CourseModulesDetailActivity.class);
        View courses = bundle.findViewById(R.id.recycler_view);
        await(() -> texts(courses).containsAll(List.of("Chemistry basics", "Biology of cells")));
        tap(courses, "Biology of cells");
        // The course's landing page gets the tapped course's id.
        assertEquals("course-biology", next(bundle, CourseLandingPageActivity.class).getIntent().getStringExtra("COURSE_ID"));

        // the enrolled learner's course: all its modules, a section's items under it, an item opens the course there
        CourseLandingPageActivity landing = openLanding("Chemistry basics");
        // Opened from the enrolled course's landing page.
        tap(landing.findViewById(R.id.landing_root), "View all modules");
        CourseModulesDetailActivity modules = next(landing, CourseModulesDetailActivity.class);
        View list = modules.findViewById(R.id.recycler_view);
        await(() -> texts(list).contains("Week 1"));
        modules.findViewById(R.id.image_view).performClick(); // Week 1's arrow
        await(() -> texts(list).contains("Periodic table notes"));
        tap(list, "Periodic table notes");
        // The intent is read rather than built into a screen, since only its target and extras are
        // checked.
        Intent contents = await(() -> shadowOf(modules).getNextStartedActivity());
        assertEquals(CourseTocActivity2.class.getName(), contents.getComponent().getClassName());
        assertEquals("course-chemistry", contents.getStringExtra("COURSE_ID"));
        // OPEN_ITEM names the tapped item, so the contents screen opens the course at it.
        assertEquals("pdf-chemistry-1", contents.getStringExtra("OPEN_ITEM"));
    }

    @Test
    public void aLearnersOwnReviewIsDeletedAndACourseTheyAreNotEnrolledInRefusesTheirReview() throws Exception {
        CourseLandingPageActivity landing = openLanding("Biology of cells");
        View reviewsList = landing.findViewById(R.id.landing_reviews);
        // await returns the learner's review view once the reviews load.
        View mine = await(() -> find(reviewsList, "Asha Rao"));
        assertFalse(landing.findViewById(R.id.landing_no_reviews).isShown());
        String backend = System.getProperty("reader.backend");
        System.setProperty("reader.backend", "http://127.0.0.1:1/"); // the network drops while the review is deleted
        // The delete button inside the learner's own review row.
        row(reviewsList, "Asha Rao").findViewById(R.id.delete_btn).performClick();
        // A failed delete shows this toast.
        await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> find(reviewsList, "Asha Rao")); // the review that the server still has shows again
        System.setProperty("reader.backend", backend);
        // Reset so the later toast check cannot match this one.
        ShadowToast.reset();
        // With the backend restored, the delete goes through.
        row(reviewsList, "Asha Rao").findViewById(R.id.delete_btn).performClick();
        await(() -> landing.findViewById(R.id.landing_no_reviews).isShown());

        tap(landing.findViewById(R.id.landing_root), "View all reviews");
        ReviewDetailActivity reviews = next(landing, ReviewDetailActivity.class);
        // The reviews have loaded once the rating card shows and the progress bar is gone.
        await(() -> reviews.findViewById(R.id.ratings_card).isShown() && !reviews.findViewById(R.id.progress_bar).isShown());
        assertTrue(texts(reviews.findViewById(R.id.rv_vertical_list)).isEmpty()); // the deleted review is gone on the server
        rate(reviews.findViewById(R.id.add_user_rating_bar), 5);
        ((EditText) reviews.findViewById(R.id.et_write_a_review)).setText("Loved it.");
        await(() -> reviews.findViewById(R.id.btn_post_review).isEnabled());
        // The learner is not enrolled in this course, so the server refuses the review.
        reviews.findViewById(R.id.btn_post_review).performClick();
        // The refusal shows the same toast as the failed delete.
        await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // The refused review is not added to the list.
        assertTrue(texts(reviews.findViewById(R.id.rv_vertical_list)).isEmpty());
    }

    @Test
    public void aLongDescriptionIsCutToThreeLinesUntilReadMore() throws Exception {
        CourseLandingPageActivity landing = openLanding("Algebra from scratch");
        TextView description = landing.findViewById(R.id.landing_description);
        // The collapsed description ends with the Read more link.
        await(() -> description.getText().toString().endsWith(" Read more"));
        // Text past the third line is cut off.
        assertFalse(description.getText().toString().contains("graphs with confidence"));
        // clickLink calls the clickable span whose text equals the label.
        clickLink(description, "Read more");
        await(() -> description.getText().toString().endsWith(" Read less"));
        assertTrue(description.getText().toString().contains("graphs with confidence"));
        clickLink(description, "Read less");
        // Read less collapses the text again.
        await(() -> description.getText().toString().endsWith(" Read more"));
    }
}
