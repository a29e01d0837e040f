/*
 * Drives the organisation's blog, reached from home's navigation drawer, with the learner that
 * StoreScreens signs in before each test. The openStudyTips helper walks from the drawer to the
 * blog screen, then the Categories tab, then one category's post list. It waits at each step
 * because the screens load on real threads, and each test starts from that list. The tests check
 * that a post opens as a web article, that saving an article swaps its download menu item for
 * delete, and that a members-only post shows a membership sheet instead of starting a screen.
 */
package com.galridex.reader.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.galridex.reader.R;
import com.galridex.reader.activity.BlogsCategoryListActivity;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.home.activities.BlogActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.navigation.NavigationView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The organisation's blog, from home's drawer where its config puts the blog there (the seeded learner signed in). */
@RunWith(RobolectricTestRunner.class)
public class BlogsTest extends StoreScreens {

    /** Home's drawer, Blogs: the blog's posts tab once loaded, then a category's posts. */
    private static BlogsCategoryListActivity openStudyTips() throws Exception {
        // setup() creates, starts and resumes home, so the drawer's menu exists before its Blogs
        // item is performed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_news, 0);
        // The drawer action only records the started intent; next waits for it and builds the blog
        // screen from it.
        BlogActivity blog = next(home, BlogActivity.class);
        View pager = blog.findViewById(R.id.blogs_view_pager);
        // The tabs are switched only once the posts tab shows a known post, so the tap lands on a
        // loaded screen.
        await(() -> texts(pager).contains("How to revise in ten minutes a day"));
        tap(blog.findViewById(R.id.tabs), "Categories");
        // The counts in brackets are part of each label, and tap matches the whole text, so the
        // seeded data must give three posts in one category and one in the other.
        await(() -> texts(pager).contains("Study tips (3)") && texts(pager).contains("School news (1)"));
        tap(pager, "Study tips (3)");
        BlogsCategoryListActivity tips = next(blog, BlogsCategoryListActivity.class);
        // The category screen fetches its own posts, so the helper returns only once one of them
        // is shown.
        await(() -> texts(tips.findViewById(R.id.rss_item_list)).contains("Taking notes that you will read again"));
        return tips;
    }

    @Test
    public void drawersBlogListsThePostsAndACategorysPostOpensAsAnArticle() throws Exception {
        BlogsCategoryListActivity tips = openStudyTips();
        View posts = tips.findViewById(R.id.rss_item_list);
        // A post the category's list must not show is absent.
        assertFalse(texts(posts).contains("Our new chemistry lab"));
        tap(posts, "Taking notes that you will read again");
        NewsDetailActivity article = next(tips, NewsDetailActivity.class);
        // The shadow records the last address passed to the web view: the post's page with a
        // mobile query parameter added.
        assertEquals("https://sampleschool.example/blog/taking-notes?mobile=true", shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aPostsArticleSavesThePostThenOffersToDeleteIt() throws Exception {
        BlogsCategoryListActivity tips = openStudyTips();
        tap(tips.findViewById(R.id.rss_item_list), "Taking notes that you will read again");
        NewsDetailActivity article = next(tips, NewsDetailActivity.class);
        Menu menu = ((Toolbar) article.findViewById(R.id.toolbar)).getMenu();
        // await returns the menu item once it is found non-null; before saving, download shows and
        // delete does not.
        assertTrue(await(() -> menu.findItem(R.id.news_download)).isVisible());
        assertFalse(menu.findItem(R.id.news_delete).isVisible());
        // Calls the handler directly, as a menu tap would.
        article.onOptionsItemSelected(menu.findItem(R.id.news_download));
        // Saving ends asynchronously; only then does delete show and download hide.
        await(() -> menu.findItem(R.id.news_delete).isVisible());
        assertFalse(menu.findItem(R.id.news_download).isVisible());
    }

    @Test
    public void aMembersPostOffersTheMembershipToALearnerWithout() throws Exception {
        BlogsCategoryListActivity tips = openStudyTips();
        tap(tips.findViewById(R.id.rss_item_list), "Members only: the exam week plan");
        // No screen is started for a members-only post when the learner lacks the membership.
        assertNull(shadowOf(tips).getNextStartedActivity());
        // The sheet is looked up by the tag it was committed with, polling until the commit has
        // run.
        androidx.fragment.app.Fragment sheet = await(() -> tips.getSupportFragmentManager().findFragmentByTag("membership_sheet_tag"));
        await(() -> texts(sheet.requireView()).contains("Sample School members")); // the organisation's membership and its plans
    }
}
