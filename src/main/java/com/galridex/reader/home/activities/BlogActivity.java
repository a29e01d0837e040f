/*
 * Loads the blog list and its categories from the "blogslist/get" API, then shows them in two
 * tabs, blogs and categories. onCreate starts LoadBlogsTask. Its background step fills the shared
 * blogItems and categories lists and returns a status string. Back on the UI thread, onBlogsLoaded
 * hides the progress bar and either builds the tabs through setupTabs or shows an error toast.
 * BlogTabsAdapter passes those same lists to the tab fragments as Serializable arguments. Until
 * loading succeeds no adapter is set, and onDestroy cancels any task still running.
 */
package com.galridex.reader.home.activities;

import resources.ColorRes;
import resources.FontRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import com.galridex.reader.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.RSSItem;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.fragments.BlogCategoriesFragment;
import com.galridex.reader.fragments.BlogItemsFragment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;

import api.ApiClient;
import api.ApiResponse;

import androidx.core.content.res.ResourcesCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends BaseActivity {

    /**
     * Holds RSSItem objects; cleared and refilled by LoadBlogsTask before the tabs are built.
     */
    ArrayList blogItems;
    private ProgressBar progressBar;
    public LoadBlogsTask loadTask;
    private String[] tabTitles;
    /**
     * Holds StoreCategoryEntity objects built from the response's "categories" array.
     */
    private ArrayList categories;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ApplicationLevel applicationLevel;

    /**
     * Static accessors and forwarders that let code outside the activity, such as the task, reach
     * its private members.
     */
    static ApplicationLevel getApplicationLevel(final BlogActivity blogActivity) {
        return blogActivity.applicationLevel;
    }

    static ArrayList getCategories(final BlogActivity blogActivity) {
        return blogActivity.categories;
    }

    static ProgressBar getProgressBar(final BlogActivity blogActivity) {
        return blogActivity.progressBar;
    }

    static RSSItem parseItem(final BlogActivity blogActivity, final JSONObject jsonObject) throws JSONException {
        return blogActivity.parseRssItem(jsonObject);
    }

    static void showBlogs(final BlogActivity blogActivity) {
        blogActivity.setupTabs();
    }

    public BlogActivity() {
        blogItems = new ArrayList();
        categories = new ArrayList();
    }

    /**
     * "galridex:resource", "_id" and "createdDate.$date" are required; a missing one throws
     * JSONException. The other fields default to "" or false.
     */
    private RSSItem parseRssItem(final JSONObject itemObject) throws JSONException {

        RSSItem rssItem = new RSSItem();
        JSONObject resource = itemObject.getJSONObject("galridex:resource");
        // Circle articles are optional. If "from" exists but is not an object or has no
        // "circle-articles" array, the exception is swallowed and the list is simply not set.
        try {
            if (itemObject.has("from")) {
                ArrayList<String> fromList = new ArrayList<>();
                JSONObject from = itemObject.optJSONObject("from");
                JSONArray fromArray = from.optJSONArray("circle-articles");
                for (int i = 0; i < fromArray.length(); i++) {
                    fromList.add(fromArray.optString(i));
                }
                rssItem.setCircleArticles(fromList);
            }
        } catch (Exception e) {

        }
        rssItem.setId(itemObject.getString("_id"));
        rssItem.setAuthor(resource.optString("galridex:author", ""));
        rssItem.setDescription(resource.optString("galridex:text", ""));
        rssItem.setLink(resource.optString("galridex:url", ""));
        rssItem.setTitle(resource.optString("galridex:title", ""));
        rssItem.setDeepLink(resource.optString("galridex:appDeepLink", ""));
        rssItem.setCover(resource.optBoolean("galridex:cover", false));
        // Cover size is read only for cover items. It falls back to 600 high by 400 wide when the
        // values are absent.
        if (rssItem.isCover()) {
            rssItem.setImgHeight(resource.optInt("galridex:coverHeight", 600));
            rssItem.setImgWidth(resource.optInt("galridex:coverWidth", 400));
        }
        JSONObject createDate = itemObject.getJSONObject("createdDate");
        rssItem.setPubdate(AppUtils.parseDate(createDate.getString("$date")));
        return rssItem;

    }

    private void onBackClicked(View view) {

        finish();
    }

    private void setupTabs() {
        if (isFinishing()) {
            return;
        }
        BlogTabsAdapter adapter = new BlogTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // tabTitles must match the adapter's two pages, because it is indexed by tab position.
        for (byte currentTab = 0; currentTab < tabLayout.getTabCount(); ++currentTab) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            final TextView tab = (TextView) mInflater.inflate(LayoutRes.custom_tab, null);
            tab.setText(tabTitles[currentTab]);
            tab.setTypeface(ResourcesCompat.getFont(this, R.font.manrope_bold));
            // Tab 0 starts in the selected colour because it is selected when the tabs are first
            // set up. The listener below keeps the colours in step after that.
            if (currentTab == 0)
                tab.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            else
                tab.setTextColor(ContextCompat.getColor(this, ColorRes.colorNeutral10));
            tabLayout.getTabAt(currentTab).setCustomView(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override

            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.view;
                // Looks up the view with id tab inside the tab's view; the colour change needs the
                // custom label to carry that id.
                final TextView tabTxt = view.findViewById(IdRes.tab);
                tabTxt.setTextColor(ContextCompat.getColor(BlogActivity.this, ColorRes.colorPrimary));

            }

            @Override

            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.view;
                final TextView tabTxt = view.findViewById(IdRes.tab);
                tabTxt.setTextColor(ContextCompat.getColor(BlogActivity.this, ColorRes.colorNeutral10));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Light status bar flag gives dark status icons against the light status bar colour set
        // next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.colorPrimary99));

        setContentView(LayoutRes.blog_container_fragment);
        RelativeLayout rlMain = findViewById(IdRes.rl_main);
        EdgeToEdgeKt.enableEdgeToEdge(this,rlMain,false);
        progressBar = findViewById(IdRes.rss_progress_bar);
        viewPager = findViewById(IdRes.blogs_view_pager);
        AppCompatImageView backButton = findViewById(IdRes.back);
        backButton.setOnClickListener(v -> onBackClicked(v));
        applicationLevel = ApplicationLevel.getInstance();
        tabTitles = new String[]{
                applicationLevel.getLocalizedString(StringRes.BLOGS_TAB, "BLOGS_TAB"),
                applicationLevel.getLocalizedString(StringRes.categories, "categories")
        };
        final Bundle extras = getIntent().getExtras();
        tabLayout = findViewById(IdRes.tabs);

        final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        formater.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Starts a load only when there are no items yet, cancelling any earlier task first so
        // that only one task fills the lists.
        if (blogItems.size() == 0) {

            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new LoadBlogsTask();
            // Runs on the thread pool instead of AsyncTask's default serial executor, so it is not
            // queued behind other tasks.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling here and dropping the reference keeps a late result from building tabs on a
        // destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    class BlogTabsAdapter extends FragmentPagerAdapter {

        public BlogTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Two pages: blogs and categories.
         */
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    Fragment blogsFragment = new BlogItemsFragment();
                    Bundle blogsBundle = new Bundle();
                    // The fragments get the same list objects that LoadBlogsTask filled, so this
                    // adapter must be created only after loading succeeds.
                    blogsBundle.putSerializable("BLOG_ITEM_LIST", blogItems);
                    blogsBundle.putBoolean("IS_FAV", false);
                    blogsFragment.setArguments(blogsBundle);
                    return blogsFragment;
                case 1:
                    Fragment categoriesFragment = new BlogCategoriesFragment();
                    Bundle categoriesBundle = new Bundle();
                    categoriesBundle.putSerializable("BLOG_CATEGORIES_LIST", categories);
                    categoriesFragment.setArguments(categoriesBundle);
                    return categoriesFragment;

                default:
                    Fragment blogFragment = new BlogItemsFragment();
                    Bundle blogBundle = new Bundle();
                    blogBundle.putSerializable("BLOG_ITEM_LIST", blogItems);
                    blogBundle.putBoolean("IS_FAV", true);
                    blogFragment.setArguments(blogBundle);
                    return blogFragment;

            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return applicationLevel.getLocalizedString(StringRes.BLOGS_TAB, "BLOGS_TAB");

                case 1:
                    return applicationLevel.getLocalizedString(StringRes.categories, "categories");

                default:
                    return applicationLevel.getLocalizedString(StringRes.favourites, "favourites");

            }
        }
    }

    /**
     * Runs the API call and parsing off the UI thread. The progress bar is shown before the work
     * starts, and the result is handled on the UI thread afterwards.
     */
    public class LoadBlogsTask extends AsyncTask<Void, Void, String> {

        /**
         * Result protocol: "true" on success, "Auth token do not match" when the body is that
         * text, "false" after an I/O error or a JSON error, and "" for any other non-200 status.
         * Only "true" counts as success.
         */
        protected String loadBlogs(Void... uri) {

            String result = "false";
            String failureResult = "";
            // Default response used if the request throws: an empty body with
            // DEFAULT_RESPONSE_CODE. The body check below therefore still works after a failed
            // call.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            final Map data = new HashMap();
            // Requests at most 100 blogs, starting from the first, in a single page.
            data.put("limit", "100");
            data.put("skip", "0");
            try {
                response = ApiClient.get("blogslist/get", data);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                failureResult = "false";
            }
            if (response.getBody().equals("Auth token do not match")) {

                result = "Auth token do not match";
                return result;
            }
            if (response.getStatusCode() == 200) {

                try {
                    JSONObject res = new JSONObject(response.getBody());
                    JSONArray array = res.getJSONObject("blogs").getJSONArray("data");

                    // Cleared before refilling so that a repeat load does not duplicate items. A
                    // bad entry stops parsing, leaving the list partly filled and the result
                    // "false".
                    blogItems.clear();
                    for (int i = 0; i < array.length(); i++) {

                        RSSItem rssItem = BlogActivity.parseItem(BlogActivity.this, array.getJSONObject(i));
                        blogItems.add(rssItem);
                    }
                    JSONArray categoryArray = new JSONObject(response.getBody()).getJSONArray("categories");
                    categories.clear();
                    for (int j = 0; j < categoryArray.length(); j++) {

                        StoreCategoryEntity categoryEntity = new StoreCategoryEntity();
                        // Each category's title comes from "_id.filter" and its size from "count";
                        // missing fields throw and fall into the JSONException branch.
                        categoryEntity.setTitle(categoryArray.getJSONObject(j).getJSONObject("_id").getString("filter"));
                        categoryEntity.setCount(categoryArray.getJSONObject(j).getInt("count"));
                        categories.add(categoryEntity);

                    }
                    result = "true";

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                result = failureResult;
            }
            return result;
        }

        protected void onBlogsLoaded(String result) {

            progressBar.setVisibility(View.GONE);
            // Compared ignoring case; any other value, including the auth-mismatch text, leads to
            // the error toast.
            if (result.equalsIgnoreCase("true")) {
                BlogActivity.showBlogs(BlogActivity.this);
            } else {
                // Skips the toast once the activity is finishing.
                if (!isFinishing())
                    Toast.makeText(BlogActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            return loadBlogs(params);
        }

        @Override
        protected void onPostExecute(String string) {

            onBlogsLoaded(string);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the spinner is visible
            // for the whole request.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
