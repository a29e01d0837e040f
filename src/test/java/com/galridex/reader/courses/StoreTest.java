/*
 * Checks the drawer's Store: its StoreHomeFragment tabs list courses and packages, and tapping a
 * row opens that item's page. Sign-in and stopping the server pair up around each test as they do
 * in the course tests. storeTabs builds home and runs the drawer's Store item. storeList then
 * polls the fragment tree, because the store fragment and its tab pages appear only after the
 * looper runs and the server answers. Each test taps a row, takes the intent that home started,
 * and builds the detail screen from it to read its title and body.
 */
package com.galridex.reader.courses;

import static com.galridex.reader.courses.CourseScreens.nextScreen;
import static com.galridex.reader.courses.CourseScreens.rowTitles;
import static com.galridex.reader.courses.CourseScreens.rowWithTitle;
import static com.galridex.reader.courses.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.StoreBookDescriptionDetailActivity;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.fragments.CourseFragment;
import com.galridex.reader.fragments.StoreHomeFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/**
 * The store's Courses and Packages tabs (StoreHomeFragment) list the organisation's courses and
 * packages, and an item opens its page; they are the drawer's Store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Every store call needs the saved session and server address that signIn sets.
     */
    @Before
    public void signIn() throws Exception {
        CourseScreens.signIn();
    }

    /**
     * Stops the server after each test, so the next signIn starts a new one.
     */
    @After
    public void stopServer() {
        BackendServer.stop();
    }

    private static HomeActivity storeTabs() {
        // Builds home through its whole lifecycle to a resumed, visible state.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_store, 0);
        // The drawer's Store item has been run through the menu as a tap would run it.
        return home;
    }

    /** The list of the store's tab of this item type once it shows rows. */
    private static RecyclerView storeList(HomeActivity home, String itemType) throws InterruptedException {
        // A one-slot array lets the lambda store what it finds, since a lambda can capture only
        // locals that are effectively final.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // Until the drawer choice takes effect, content_frame holds another fragment or none,
            // and this round of the poll fails.
            Fragment store = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(store instanceof StoreHomeFragment)) return false;
            // Tab pages are CourseFragments in the store's child manager, told apart by itemType.
            // A page's root view is taken as its list. When two pages share a type, the last one
            // seen wins.
            for (Fragment page : store.getChildFragmentManager().getFragments()) {
                if (page instanceof CourseFragment && ((CourseFragment) page).itemType.equals(itemType)) list[0] = (RecyclerView) page.getView();
            }
            // The wait ends only when the list has laid-out rows. If it runs out first, list[0]
            // may still be null or empty when returned.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    @Test
    public void coursesTabListsTheStoresCoursesAndACourseOpensItsDescription() throws Exception {
        HomeActivity home = storeTabs();
        RecyclerView courses = storeList(home, "courses");
        // containsAll allows other courses, in any order, as long as these two are there.
        assertTrue(rowTitles(courses).containsAll(List.of("Chemistry basics", "Biology of cells")));
        rowWithTitle(courses, "Chemistry basics").performClick();
        // The page is built from the intent that the row's tap started, so that intent's extras
        // reach it.
        Activity page = Robolectric.buildActivity(StoreBookDescriptionDetailActivity.class, nextScreen(home)).setup().get();
        assertEquals("Chemistry basics", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        WebView description = page.findViewById(R.id.book_description_webview);
        // The shadow keeps the last loadDataWithBaseURL call, and its HTML must hold the course's
        // description text.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Atoms, bonds and reactions"));
    }

    @Test
    public void packagesTabListsThePackagesAndAPackageOpensItsPage() throws Exception {
        HomeActivity home = storeTabs();
        // Index 1 is read only after the fragment is in place and has more than one tab. Reading
        // it earlier could find no tab there.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StoreHomeFragment
                && ((StoreHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).tabLayout.getTabCount() > 1);
        TabLayout tabs = ((StoreHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).tabLayout;
        assertEquals("Packages", tabs.getTabAt(1).getText().toString());
        // Clicking the tab's view selects it as a tap would, so its page can load its list.
        tabs.getTabAt(1).view.performClick();
        RecyclerView packages = storeList(home, "packages");
        // The Packages list must hold exactly this one row.
        assertEquals(List.of("Science bundle"), rowTitles(packages));
        rowWithTitle(packages, "Science bundle").performClick();
        Activity page = Robolectric.buildActivity(StorePackageDetailActivity.class, nextScreen(home)).setup().get();
        TextView title = page.findViewById(R.id.bs_book_detail_title);
        // The title is filled only after the page's own server call answers, so the test waits
        // until it is non-empty.
        waitFor(() -> title.length() > 0);
        assertEquals("Science bundle", title.getText().toString());
        // The count text is compared whole, including its wording.
        assertEquals("2 Course(s)", ((TextView) page.findViewById(R.id.bs_item_count)).getText().toString());
    }
}
