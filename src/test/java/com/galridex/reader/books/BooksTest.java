/*
 * Drives a signed-in learner through the store and library screens against a local BackendServer.
 * It covers a store page's contents tree and sample pages, and My eBooks in HomeActivity, where
 * reflowable, PDF and fixed-format books are read, downloaded through a shadowed DownloadManager
 * and removed. signIn starts the server on a free port, logs in through ApiClient and saves the
 * session before any activity is built. Each test opens screens with open, which records their
 * controllers so stopServer can tear them down before the server stops. waitFor and the layOut
 * helpers let tests read rows that exist only after server answers arrive and views are measured.
 */
package com.galridex.reader.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.activity.StoreBookTocDetailActivity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import backend.BackendServer;

/** A signed-in learner's books: a book's store page with its contents and sample, and the library's My eBooks, where books are read, downloaded and removed. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    /**
     * The application under test, taken from the Robolectric context; used for its content
     * resolver, system services, files and user id.
     */
    private ApplicationLevel app;
    /**
     * Controllers of the screens opened through open, in opening order; stopServer tears each one
     * down, and a test may take one out earlier to close that screen itself.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // Port 0 asks BackendServer for a free port, whose number start returns; the URL built
        // from it goes into reader.backend before the login call below.
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        app = ApplicationProvider.getApplicationContext();
        // Fixes ANDROID_ID to a known value, distinct from the two tablet ids the device-limit
        // test registers with the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        Map<String, String> login = new HashMap<>();
        login.put("email", "sampleschool-asha@sampleschool.example");
        login.put("password", "learner-pass");
        // Logs in straight through ApiClient rather than the login screen; userEmail, userId and
        // authToken from the answer are what the session stores.
        JSONObject user = new JSONObject(ApiClient.post("login", login).getBody());
        // Saving the login as the app does means each screen opened afterwards finds a signed-in
        // user.
        SessionUtility.getInstance(app).saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"));
        // Runs only once the session already holds the user's id and token.
        ApiClient.syncAll();
    }

    @After
    public void stopServer() {
        // Each screen is paused, stopped and destroyed before the server goes down, so none keeps
        // working against a stopped server.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        BackendServer.stop();
    }

    /**
     * setup drives the screen through create, start, resume and visible; the controller is
     * recorded for teardown and the activity is returned.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds (server calls run on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds, so
        // results posted from background threads get delivered; the loop ends as soon as the
        // condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop so a timeout fails the test instead of letting it go
        // on.
        assertTrue(condition.getAsBoolean());
    }

    private static void layOut(View view) {
        // List rows are created only after measure and layout; a fixed 720 by 2400 box, exact in
        // both axes, gives these short lists room to lay out their rows as children.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2400);
    }

    /** The labels of a contents tree's rows, top to bottom. */
    private static List<String> rows(ListView tree) {
        layOut(tree);
        List<String> labels = new ArrayList<>();
        // Only rows that are laid out count, so a folded chapter's sections are absent from the
        // result.
        for (int i = 0; i < tree.getChildCount(); i++) labels.add(((TextView) tree.getChildAt(i).findViewById(R.id.headerTitle)).getText().toString());
        return labels;
    }

    private static View row(ListView tree, String label) {
        // An absent label gives indexOf -1 and getChildAt(-1) gives null, so a missing row fails
        // where it is used, not here.
        return tree.getChildAt(rows(tree).indexOf(label));
    }

    private static String text(LinearLayout paragraphs) {
        StringBuilder text = new StringBuilder();
        // Each child is taken as a TextView and ends with a newline, one line per paragraph, so
        // contains can match text within one paragraph.
        for (int i = 0; i < paragraphs.getChildCount(); i++) text.append(((TextView) paragraphs.getChildAt(i)).getText()).append('\n');
        return text.toString();
    }

    /** Home's drawer → My eBooks → the All eBooks tab: its list of books. */
    private RecyclerView allEbooks(HomeActivity home) throws InterruptedException {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Calls the drawer's listener directly instead of opening the drawer, then idles so the
        // library screen and its tabs get attached.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_my_books));
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tab 2, counting from 0, must be All eBooks before it is selected.
        assertEquals("All eBooks", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        ViewPager pager = home.findViewById(R.id.organizationLibraryViewPager);
        // The pager keeps several pages as children, each with its own library_books list, so the
        // wait looks through all of them.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array, so the lambda can hand back the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        // All eBooks lists the three books the learner owns; the other tabs list none yet
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView books = pager.getChildAt(i).findViewById(R.id.library_books);
                // The list with exactly three items is taken as All eBooks; an empty tab's list,
                // with zero items, is passed over.
                if (books.getAdapter() != null && books.getAdapter().getItemCount() == 3) list[0] = books;
            }
            return list[0] != null;
        });
        // Laid out once so its rows exist when the caller looks for a title.
        layOut(list[0]);
        return list[0];
    }

    private static View bookRow(RecyclerView books, String title) {
        // Laid out again on each call, since the adapter may have rebound a row after its download
        // state changed.
        layOut(books);
        for (int i = 0; i < books.getChildCount(); i++) {
            View row = books.getChildAt(i);
            if (((TextView) row.findViewById(R.id.library_book_title)).getText().toString().equals(title)) return row;
        }
        // Fails with the title when no laid-out row shows it.
        throw new AssertionError(title + " is not listed");
    }

    /** The device's download manager finishes the app's pending download: it fetches the file into the asked place. */
    private void finishDownload(boolean fetched) throws Exception {
        // The app keeps the download it started as JSON in the session; its download_id is the
        // DownloadManager id under which the shadow holds the request.
        long id = new JSONObject(SessionUtility.getInstance(app).getPendingDownload()).getLong("download_id");
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        // Plays the part of the system service by fetching the request's URI from the local server
        // itself.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        // With fetched false the server is expected to refuse with 403, as in the device-limit
        // test.
        assertEquals(fetched ? 200 : 403, connection.getResponseCode());
        if (fetched) {
            File file = new File(shadowOf(request).getDestination().getPath());
            // The destination's folders may not exist yet; mkdirs creates them before the file is
            // written.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
        }
        // The status is set first, then the completion broadcast carries the same id the app
        // stored, as the system would send it.
        shadowOf(request).setStatus(fetched ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private static Button button(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void storePageOpensTheContentsWhoseChaptersUnfoldAndFold() throws Exception {
        // The book is named by its web URL; the page fills in from the server, hence the wait for
        // the contents button.
        StoreBookDetailActivity page = open(StoreBookDetailActivity.class, new Intent(app, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "optics-notes"));
        View contentsButton = page.findViewById(R.id.book_contents);
        // isShown is true only when the button and all its parents are visible, that is, once the
        // book's details have arrived.
        waitFor(contentsButton::isShown);
        contentsButton.performClick();
        // The click only asks to start the contents screen; Robolectric records the intent, which
        // open then builds by hand.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(StoreBookTocDetailActivity.class.getName(), next.getComponent().getClassName());
        StoreBookTocDetailActivity contents = open(StoreBookTocDetailActivity.class, next);
        assertEquals("Optics Notes", contents.getSupportActionBar().getTitle());
        ListView tree = contents.findViewById(R.id.store_main_tree_view);
        assertEquals(List.of("Light", "Lenses"), rows(tree));
        // Clicking a chapter's row toggles its sections: the first click shows Speed of light
        // under Light, the second hides it again.
        tree.performItemClick(row(tree, "Light"), 0, 0);
        assertEquals(List.of("Light", "Speed of light", "Lenses"), rows(tree));
        tree.performItemClick(row(tree, "Light"), 0, 0);
        assertEquals(List.of("Light", "Lenses"), rows(tree));
        // a chapter without sections has nothing to unfold
        tree.performItemClick(row(tree, "Lenses"), 1, 0);
        assertEquals(List.of("Light", "Lenses"), rows(tree));
    }

    @Test
    public void samplePagesOfAnUnownedBookEndInItsPurchase() throws Exception {
        StoreBookDetailActivity page = open(StoreBookDetailActivity.class, new Intent(app, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "atoms"));
        ViewPager sample = page.findViewById(R.id.book_sample_pager);
        waitFor(sample::isShown);
        // Waits for the first sample page's text, which arrives after the pager itself is shown.
        waitFor(() -> text(firstParagraphs(sample)).contains("Electrons carry negative charge."));
        // The purchase button is looked up after moving to page 1, the end of the sample.
        sample.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Button buy = page.findViewById(R.id.sample_buy_button);
        // another book's store page, opened meanwhile, does not change which book this sample sells
        ViewPager other = open(StoreBookDetailActivity.class, new Intent(app, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "optics-notes")).findViewById(R.id.book_sample_pager);
        // The other page is loaded fully before the first page's button is clicked, so any state
        // it sets is already in place.
        waitFor(other::isShown);
        buy.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The order item handed to OrderDetailsActivity must be book-atoms, the first page's book,
        // not optics-notes.
        assertEquals("book-atoms", ((ShoppingCartOrderEntity) next.getSerializableExtra("ITEM")).getItemId());
    }

    private static LinearLayout firstParagraphs(ViewPager sample) {
        // Page 0 is a scroll container holding the paragraph layout; before the adapter adds it,
        // an empty layout is returned so the text has no paragraphs and waitFor keeps polling.
        ViewGroup scroll = (ViewGroup) sample.getChildAt(0);
        return scroll == null ? new LinearLayout(sample.getContext()) : (LinearLayout) scroll.getChildAt(0);
    }

    @Test
    public void myEbooksReadsAReflowableBookChapterByChapterFromItsContents() throws Exception {
        // GO_TO_TAB starts on Store; allEbooks then switches to the library through the drawer.
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store"));
        View optics = bookRow(allEbooks(home), "Optics Notes");
        // Optics Notes can be read without downloading it first, and Read leads to the reflow
        // reader.
        optics.findViewById(R.id.library_button_read).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ReflowReaderActivity.class.getName(), next.getComponent().getClassName());
        ReflowReaderActivity reader = open(ReflowReaderActivity.class, next);
        LinearLayout chapter = reader.findViewById(R.id.reader_text);
        waitFor(() -> text(chapter).contains("Light travels in straight lines."));
        ListView tree = reader.findViewById(R.id.mainTreeView);
        assertEquals(List.of("Light", "Lenses"), rows(tree));
        ((ViewGroup) row(tree, "Lenses")).getChildAt(1).performClick();
        waitFor(() -> text(chapter).contains("A convex lens brings parallel rays to a focus."));
        // The reader replaces the shown chapter instead of appending the new one to it.
        assertFalse(text(chapter).contains("Light travels"));
        // the chapter's section, shown by its sign, opens that chapter
        ((ViewGroup) row(tree, "Light")).getChildAt(0).performClick();
        assertEquals(List.of("Light", "Speed of light", "Lenses"), rows(tree));
        ((ViewGroup) row(tree, "Speed of light")).getChildAt(1).performClick();
        waitFor(() -> text(chapter).contains("In a vacuum light covers 299,792 km each second."));
    }

    @Test
    public void myEbooksDownloadsAPdfBookAndReadsThePageItsContentsName() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store"));
        RecyclerView books = allEbooks(home);
        View waves = bookRow(books, "Waves and Sound");
        // Before its download the PDF's Read button is hidden; it shows once the row reads Remove.
        assertFalse(waves.findViewById(R.id.library_button_read).isShown());
        button(waves, R.id.library_button_download).performClick();
        finishDownload(true);
        // The label turns to Remove only after the file is saved and the app has handled the
        // completion broadcast.
        waitFor(() -> button(bookRow(books, "Waves and Sound"), R.id.library_button_download).getText().toString().equals("Remove"));
        waves = bookRow(books, "Waves and Sound");
        assertTrue(waves.findViewById(R.id.library_button_read).isShown());
        waves.findViewById(R.id.library_button_read).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainPdfReaderActivity.class.getName(), next.getComponent().getClassName());
        // Built here instead of through open because the controller is needed for
        // saveInstanceState; it still goes into opened for teardown.
        ActivityController<MainPdfReaderActivity> reader = Robolectric.buildActivity(MainPdfReaderActivity.class, next).setup();
        opened.add(reader);
        ListView tree = reader.get().findViewById(R.id.mainTreeView);
        waitFor(() -> rows(tree).equals(List.of("Waves", "Sound")));
        ((ViewGroup) row(tree, "Sound")).getChildAt(1).performClick();
        // the screen keeps the page it shows (from 0) for a restart
        Bundle state = new Bundle();
        reader.saveInstanceState(state);
        // Opening Sound, the second contents row, moved the reader to page 1, which the saved
        // state holds under page.
        assertEquals(1, state.getInt("page"));
    }

    @Test
    public void myEbooksDownloadsAFixedFormatBookToReadItsPagesAndRemovesIt() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store"));
        RecyclerView books = allEbooks(home);
        button(bookRow(books, "Star Atlas"), R.id.library_button_download).performClick();
        finishDownload(true);
        waitFor(() -> button(bookRow(books, "Star Atlas"), R.id.library_button_download).getText().toString().equals("Remove"));
        bookRow(books, "Star Atlas").findViewById(R.id.library_button_read).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FixedFormatReaderActivity.class.getName(), next.getComponent().getClassName());
        // The intent marks the book as downloaded.
        assertTrue(next.getBooleanExtra("DOWNLOADED", false));
        FixedFormatReaderActivity reader = open(FixedFormatReaderActivity.class, next);
        ViewPager pages = reader.findViewById(R.id.reader_pager);
        // The fixed-format book has two pages; the first page's paragraphs show its text once the
        // files are read.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2 && text(firstParagraphs(pages)).contains("Polaris marks the north."));
        // removing it frees this device's place for the book and deletes its extracted files
        File folder = new File(SessionUtility.getInstance(app).getDownloadDirectory(""), app.getUserId() + "/book-atlas");
        assertTrue(folder.isDirectory());
        button(bookRow(books, "Star Atlas"), R.id.library_button_download).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> button(bookRow(books, "Star Atlas"), R.id.library_button_download).getText().toString().equals("Download"));
        assertEquals("Book removed from the device.", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionUtility.getInstance(app).getDownloadedBooks().contains("book-atlas"));
        assertFalse(folder.exists());
    }

    @Test
    public void aDownloadStartedBeforeTheAppRestartedIsKeptWhenItFinishesAfter() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store"));
        button(bookRow(allEbooks(home), "Star Atlas"), R.id.library_button_download).performClick();
        // Controller 0 is the first home screen; taking it out of opened keeps stopServer from
        // tearing it down twice.
        opened.remove(0).pause().stop().destroy(); // the app is closed while the book downloads
        HomeActivity again = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store"));
        RecyclerView books = allEbooks(again);
        // The download finishes only after the new home screen exists, so the restarted app
        // handles it through the pending id kept in the session.
        finishDownload(true);
        waitFor(() -> button(bookRow(books, "Star Atlas"), R.id.library_button_download).getText().toString().equals("Remove"));
        waitFor(() -> SessionUtility.getInstance(app).getDownloadedBooks().contains("book-atlas"));
        // The pending record is cleared once the completion is handled.
        assertEquals("", SessionUtility.getInstance(app).getPendingDownload());
    }

    @Test
    public void aDownloadedBookThatCannotBeKeptOfflineIsRemovedAgain() throws Exception {
        // the offline store cannot be written: its file's place is taken by a folder
        new File(app.getFilesDir(), "books/" + SessionUtility.getInstance(app).getUserId() + "_books").mkdirs();
        // With a folder at the store file's path, writing that file fails after the download
        // itself succeeds.
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store"));
        RecyclerView books = allEbooks(home);
        button(bookRow(books, "Star Atlas"), R.id.library_button_download).performClick();
        finishDownload(true);
        // The failure shows the generic error toast, and the row goes back to Download.
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.somethingwentwrong)));
        waitFor(() -> button(bookRow(books, "Star Atlas"), R.id.library_button_download).getText().toString().equals("Download"));
        assertFalse(SessionUtility.getInstance(app).getDownloadedBooks().contains("book-atlas"));
    }

    @Test
    public void aBookHeldOnAsManyOtherDevicesAsAllowedIsNotDownloadedHere() throws Exception {
        // Registers the book on two other devices through the API as this learner, the number of
        // devices the test's name says are allowed.
        for (String tablet : new String[]{"tablet-1", "tablet-2"}) {
            Map<String, String> device = new HashMap<>();
            device.put("deviceId", tablet);
            assertEquals(200, ApiClient.post("offline/bookId/book-optics/downloaded", device).getStatusCode());
        }
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store"));
        RecyclerView books = allEbooks(home);
        button(bookRow(books, "Optics Notes"), R.id.library_button_download).performClick();
        // The label reads Downloading at once, before the server has answered.
        assertEquals("Downloading", button(bookRow(books, "Optics Notes"), R.id.library_button_download).getText().toString());
        // The server refuses the file with 403; the request fails and the row returns to Download.
        finishDownload(false);
        waitFor(() -> button(bookRow(books, "Optics Notes"), R.id.library_button_download).getText().toString().equals("Download"));
        assertFalse(SessionUtility.getInstance(app).getDownloadedBooks().contains("book-optics"));
    }

    @Test
    public void aReaderOfABookTheUserDoesNotOwnShowsNothingOfIt() throws Exception {
        // Opened straight from an intent with a book the learner does not own, the one sold on the
        // atoms store page.
        ReflowReaderActivity reader = open(ReflowReaderActivity.class, new Intent(app, ReflowReaderActivity.class)
                .putExtra("BOOK_ID_EXIST", "book-atoms").putExtra("BOOK_TITLE", "Inside Atoms"));
        // Waits for any toast, then checks it is the generic error and that neither chapter text
        // nor contents rows were filled.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) reader.findViewById(R.id.reader_text)).getChildCount());
        assertEquals(0, ((ListView) reader.findViewById(R.id.mainTreeView)).getCount());
    }
}
