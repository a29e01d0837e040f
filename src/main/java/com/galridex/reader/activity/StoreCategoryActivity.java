/*
 * Shows one level of a store category drill-down. On first creation it reads the title, type,
 * level, breadcrumb trail and query from the launching intent. A background SubFiltersTask then
 * posts them to the organisation's subFilters endpoint. The response fills the shared
 * verticalFilters and items lists and advances queryData, breadCrumbs and itemLevel. If any
 * sub-filters came back, a two-tab pager shows them beside the matching items; otherwise this
 * screen is replaced by StoreEndLevelItemListActivity.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.MenuRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.feature_home.ui.SearchActivity;
import com.galridex.reader.fragments.CartDialogFragment;
import com.galridex.reader.fragments.CourseFragment;
import com.galridex.reader.fragments.ItemListFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCategoryActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private StoreCategoryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private SessionUtility session;
    private ApplicationLevel app;
    /**
     * Sub-categories one level below itemLevel, filled by SubFiltersTask and handed to the first
     * pager page; entries with blank values are dropped.
     */
    private ArrayList<StoreCategoryEntity> verticalFilters = new ArrayList<>();
    /**
     * Entries from the response's sub-home data: course objects when itemType is courses,
     * otherwise parseEntity results. Shown on the second page.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private String itemType = "";
    /**
     * Labels of the levels above this one; position 0 becomes filter1 in the request query,
     * position 1 filter2, and so on.
     */
    private ArrayList<String> breadCrumbs = new ArrayList<>();
    private String itemTitle = "";
    /**
     * Depth of the current category, starting at 1; a successful fetch raises it by one.
     */
    private int itemLevel = 1;
    /**
     * JSON text of the filter object; a successful fetch replaces it with the query that was sent.
     */
    private String queryData = "";
    /**
     * Set by the mere presence of the FROM_VIEW_ALL extra, whatever its value; it makes the fetch
     * reuse queryData instead of rebuilding it from breadcrumbs.
     */
    private boolean fromViewAll = false;
    private ProgressBar progressBar;
    /**
     * Stays null when the session has no country, and the request then carries no country entry.
     */
    private String country;

    @Override
    public void onBackPressed() {
        // When AppUtils reports this as the only activity in its task, HomeActivity is started
        // before finishing, so going back lands on the home screen.
        if (AppUtils.isOnlyActivityInTask(this)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_store_category);
        EdgeToEdgeKt.enableEdgeToEdge(this,
                (CoordinatorLayout) findViewById(IdRes.parent), false);
        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        app = ApplicationLevel.getInstance();
        viewPager = (ViewPager) findViewById(IdRes.store_category_viewpager);
        pagerAdapter = new StoreCategoryPagerAdapter(getSupportFragmentManager());
        tabLayout = (TabLayout) findViewById(IdRes.tabs);
        progressBar = (ProgressBar) findViewById(IdRes.store_progress_bar);
        this.session = SessionUtility.getInstance(this);

        if(this.session.isCountryAvailable())
            this.country = this.session.getCountry();

        Intent intent = getIntent();
        this.itemType = intent.getStringExtra("ITEM_TYPE");
        this.itemTitle = intent.getStringExtra("ITEM_TITLE");
        this.queryData = intent.getStringExtra("QUERY_DATA");
        // The intent's list replaces the initial empty one and is later appended to in place when
        // a fetch succeeds.
        this.breadCrumbs = intent.getStringArrayListExtra("BREAD_CRUM");
        this.itemLevel = intent.getIntExtra("ITEM_LEVEL", 1);

        if(intent.hasExtra("FROM_VIEW_ALL"))
            this.fromViewAll = true;

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(itemTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // On recreation no request is made; the adapter is attached straight away using the
        // fields' values as they stand.
        if (savedInstanceState != null) {
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // The category title becomes params[0], the label for the current level in the query.
            new SubFiltersTask().execute(itemTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.store_actionbar_menu2, menu);
        menu.findItem(IdRes.share).setVisible(false);
        if (this.session.isSearchHidden()) {
            menu.findItem(IdRes.store_search).setVisible(false);
        }
        menu.findItem(IdRes.store_cart_item).setTitle(app.getLocalizedString(StringRes.view_cart, "view_cart"));
        View view = menu.findItem(IdRes.store_cart_item).getActionView();
        final TextView txtCount = (TextView) view.findViewById(IdRes.txtCount);

        // The badge shows the cart size only when it is above zero, so an empty cart shows no
        // count.
        if (CartDialogFragment.newInstance().getCartItems().size() > 0) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(CartDialogFragment.newInstance().getCartItems().size()));
        } else {
            txtCount.setVisibility(View.GONE);
        }

        // The cart item uses a custom action view, so its taps arrive here rather than through
        // onOptionsItemSelected.
        view.setOnClickListener(view1 -> showCartDialog(view1));
        return super.onCreateOptionsMenu(menu);
    }

    private void showCartDialog(View view) {
        CartDialogFragment cartDialog = CartDialogFragment.newInstance();
        if (cartDialog.isCartEmpty()) {
            Toast.makeText(StoreCategoryActivity.this, app.getLocalizedString(StringRes.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
        } else {
            cartDialog.show(getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow behaves like Back, including the HomeActivity launch when this is the
            // task's only activity.
            onBackPressed();
            return true;
        }
        if (item.getItemId() == IdRes.store_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        // Share is hidden in onCreateOptionsMenu; it is consumed here as a no-op.
        if (item.getItemId() == IdRes.share) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class StoreCategoryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        /**
         * The order of the titles fixes the tab order: index 0 is the category list and index 1 is
         * the items page, matching getItem.
         */
        private final String pageTitles[] = new String[]{app.getLocalizedString(StringRes.categories, "categories"), app.getLocalizedString(StringRes.home,"home")};

        public StoreCategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Fragment fragment = new ItemListFragment();
                    Bundle bundle = new Bundle();
                    // The page gets the filters as they are when the fragment is created, so it
                    // should be built only after SubFiltersTask has filled them.
                    bundle.putSerializable("ITEM_VRT_LIST", verticalFilters);
                    bundle.putInt("ITEM_LEVEL", itemLevel);
                    bundle.putString("ITEM_TYPE", itemType);
                    bundle.putString("QUERY_DATA", queryData);
                    bundle.putStringArrayList("BREAD_CRUM", breadCrumbs);
                    fragment.setArguments(bundle);
                    return fragment;
                case 1:
                    Fragment fragment2 = new CourseFragment();
                    Bundle bundle2 = new Bundle();
                    // The second page receives the level as text, unlike the int given to the
                    // first page.
                    bundle2.putSerializable("ITEM_LIST",items);
                    bundle2.putString("ITEM_TYPE",itemType);
                    bundle2.putString("OUERY_DATA",queryData);
                    bundle2.putString("ITEM_LEVEL",itemLevel+"");
                    fragment2.setArguments(bundle2);
                    return fragment2;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    private class SubFiltersTask extends AsyncTask<String, Void, String> {

        /**
         * This value is kept when the POST throws, so the status check below then sees
         * AppUtils.DEFAULT_RESPONSE_CODE.
         */
        ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        /**
         * Kept so that, when no sub-filters exist, the whole response can be forwarded to the
         * end-level screen.
         */
        JSONObject homeJson;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return loadSubFilters(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSubFiltersLoaded(result);
        }

        protected String loadSubFilters(String... params) {
            Map<String,String> headers = new HashMap<String,String>();
            JSONObject queryDataJson;
            queryDataJson = new JSONObject();
            byte filterLevel = 1;
            String formattedLabel = params[0];
            try {
                // A View All launch carries a ready-made query; its filter1 value, if present,
                // replaces the title as the label.
                if(fromViewAll && !queryData.isEmpty()) {
                    queryDataJson = new JSONObject(queryData);
                    formattedLabel = queryDataJson.optString("galridex:resource.galridex:filter1",params[0]);
                } else {
                    // One filter per breadcrumb level, then the current label at the current level
                    for(String breadCrum : breadCrumbs) {
                        // For breadcrumbs ["Science", "Physics"] this writes filter1=Science and
                        // filter2=Physics.
                        queryDataJson.put("galridex:resource.galridex:" + "filter" + filterLevel, breadCrum);
                        filterLevel++;
                    }
                    // Continuing the example with itemLevel 3 and label "Optics", this adds
                    // filter3=Optics. A lower itemLevel would overwrite an existing key instead.
                    queryDataJson.put("galridex:resource.galridex:" + "filter" + itemLevel, formattedLabel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            headers.put("type", itemType);
            // Requests the first page of at most 12 items.
            headers.put("limit", "12");
            headers.put("skip", "0");
            headers.put("isVerticalFilters", "true");
            headers.put("queryData", queryDataJson.toString());
            headers.put("categoryLevel", itemLevel +"");
            headers.put("apiVersion", "6");
            if(country != null) {
                headers.put("country",country);
            }

            try {
                response = ApiClient.post("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() +"/subFilters/v3", headers);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Any status other than 200, including the default left after a failed POST, yields
            // "NULL" and an error toast.
            if (response.getStatusCode() == 200) {
                try {
                    homeJson = new JSONObject(response.getBody());
                    JSONArray vles = homeJson.getJSONArray("verticalFilters");
                    verticalFilters.clear();
                    for (int i = 0; i < vles.length(); i++) {
                        StoreCategoryEntity entity = new StoreCategoryEntity();
                        JSONObject obj = vles.getJSONObject(i);
                        JSONObject _idObj = obj.getJSONObject("_id");
                        // Children are keyed one level deeper; at itemLevel 2 this reads filter3.
                        // A missing key throws, which ends in "NULL".
                        String v = _idObj.getString("galridex:resource.galridex:" + "filter" + (itemLevel + 1));
                        // org.json renders a JSON null as the text "null", so that value, empty
                        // text and "{}" are all treated as no sub-category.
                        if (v != null && !v.isEmpty() && !v.equals("{}") && !v.equals("null")) {
                            entity.setTitle(v);
                            entity.setCount(vles.getJSONObject(i).getInt("count"));
                            verticalFilters.add(entity);
                        }
                    }
                    JSONObject home = homeJson.getJSONObject("sub-home");
                    JSONArray array = home.getJSONArray("data");
                    items.clear();
                    // The type is compared without regard to case; course parsing also uses the
                    // session's course settings.
                    if(itemType.equalsIgnoreCase("courses")) {
                        for (byte courseIndex = 0; courseIndex < array.length(); courseIndex++) {
                            items.add(AppUtils.parseCourseItem(session, array.getJSONObject(courseIndex), country, session.getCourseSettings()));
                        }
                    } else {
                        for (byte courseIndex = 0; courseIndex < array.length(); courseIndex++) {
                            items.add(AppUtils.parseEntity(array.getJSONObject(courseIndex),itemType, country));
                        }
                    }
                    // State advances only after every part of the response has parsed. Later pages
                    // and the end-level intent then see the deeper level, the extended trail and
                    // the query actually sent.
                    queryData = queryDataJson.toString();
                    breadCrumbs.add(formattedLabel);
                    itemLevel++;
                    // "true" means a further level exists and the pager is shown; "false" means
                    // this level is a leaf.
                    if(verticalFilters.size() > 0) {
                        return "true";
                    } else {
                        return "false";
                    }
                } catch (JSONException e) {
                    // A parse failure falls through to "NULL", possibly after the lists were
                    // cleared or partly filled, but without advancing level, trail or query.
                    e.printStackTrace();
                }
            } else {
                return "NULL";
            }

            return "NULL";
        }

        protected void onSubFiltersLoaded(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Runs on the main thread, so the views may be touched here; the three result strings
            // are the only signals from the background step.
            if (!result.equals("NULL")) {
                if (result.equals("true")) {
                    // Attaching the adapter here is what first creates the pages, now that both
                    // lists are filled.
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    return;
                } else if(result.equals("false")) {
                    Intent intent = new Intent(StoreCategoryActivity.this,StoreEndLevelItemListActivity.class);
                    // homeJson is non-null here because "false" is returned only after the
                    // response parsed.
                    intent.putExtra("HOME_ITEMS_JSON", homeJson.toString());
                    intent.putExtra("ITEMS_TYPE", itemType);
                    intent.putExtra("ITEMS_TITLE", itemTitle);
                    intent.putExtra("QUERY_DATA", queryData);
                    intent.putExtra("ITEM_LEVEL", itemLevel);
                    intent.putExtra("SORT_BY", "");
                    intent.putExtra("SORT_DIR", "");
                    intent.putExtra("FILTER_LABEL", "");
                    // This screen is finished before the end-level screen starts, so going back
                    // from there skips this empty category.
                    finish();
                    startActivity(intent);
                }

            } else {
                Toast.makeText(StoreCategoryActivity.this,app.getLocalizedString(StringRes.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
