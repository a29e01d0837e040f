/*
 * Shows a paged list of store items of one type (ITEMS_TYPE), twelve per request. The first page
 * comes from the HOME_ITEMS_JSON extra when it is non-empty, otherwise from a LoadItemsTask. Later
 * pages come from a LoadItemsTask built with more set to true. pageOffset is static state that
 * onCreate resets. showPage clears StoreItemListAdapter.isLoadingMore after each page is added.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import app.adapters.StoreItemListAdapter;

/**
 * The items of a store category that has no sub-categories, twelve a page: the first page comes
 * with the intent (HOME_ITEMS_JSON) or from the server, and the list asks for the next page as it
 * reaches its end.
 */
public class StoreEndLevelItemListActivity extends AppCompatActivity {

    /** Where the page last asked for starts. */
    public static int pageOffset;

    public String listType;
    /**
     * Set here only when the first page comes from the server. It stays null when that page came
     * with the intent.
     */
    public LoadItemsTask loadTask;

    private StoreItemListAdapter adapter;
    private SessionUtility session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_end_level_item_list);
        setTitle(getIntent().getStringExtra("ITEMS_TITLE"));
        session = SessionUtility.getInstance(this);
        listType = getIntent().getStringExtra("ITEMS_TYPE");
        // Reset on each creation, since the static offset would otherwise start where the last
        // list left off.
        pageOffset = 0;
        adapter = new StoreItemListAdapter(this, new ArrayList(), listType);
        RecyclerView list = findViewById(R.id.store_item_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        String homeItems = getIntent().getStringExtra("HOME_ITEMS_JSON");
        // A non-empty extra is parsed instead of sending a request. If parsing fails, the list
        // stays empty and the progress bar keeps showing, because showPage is never reached.
        if (homeItems != null && !homeItems.isEmpty()) {
            try {
                showPage(parseItems(new JSONObject(homeItems)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadTask = new LoadItemsTask(false);
            // The empty-string argument is never read by doInBackground.
            loadTask.execute("");
        }
    }

    private ArrayList parseItems(JSONObject page) throws JSONException {
        JSONArray data = page.getJSONObject("sub-home").getJSONArray("data");
        // Null when the session has no country. It is then passed on as null to both parsers.
        String country = session.isCountryAvailable() ? session.getCountry() : null;
        ArrayList items = new ArrayList();
        for (int i = 0; i < data.length(); i++) {
            // The type "courses", in any letter case, goes through parseCourseItem with the course
            // settings. Every other type goes through parseEntity.
            if (listType.equalsIgnoreCase("courses")) {
                items.add(AppUtils.parseCourseItem(session, data.getJSONObject(i), country, session.getCourseSettings()));
            } else {
                items.add(AppUtils.parseEntity(data.getJSONObject(i), listType, country));
            }
        }
        return items;
    }

    private void showPage(ArrayList items) {
        findViewById(R.id.store_progress_bar).setVisibility(View.GONE);
        adapter.addItems(items);
        // Cleared after every page, even an empty one, so another page can be asked for.
        StoreItemListAdapter.isLoadingMore = false;
    }

    /** Loads the first page, or (more) the one after the page last asked for. */
    public class LoadItemsTask extends AsyncTask<String, Void, ArrayList> {

        private final boolean more;

        public LoadItemsTask(boolean more) {
            this.more = more;
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            if (more) {
                // The offset moves forward before the request. From an offset of 12, a request for
                // more sends skip=24. A failed request steps it back to 12, so the same page is
                // asked for next time.
                pageOffset += 12;
            }
            Map<String, String> body = new HashMap<>();
            body.put("type", listType);
            body.put("limit", "12");
            body.put("skip", String.valueOf(pageOffset));
            body.put("isVerticalFilters", "false");
            body.put("queryData", getIntent().getStringExtra("QUERY_DATA"));
            // The query, the category level (1 when the extra is absent) and the sort order come
            // from the intent for every page.
            body.put("categoryLevel", String.valueOf(getIntent().getIntExtra("ITEM_LEVEL", 1)));
            body.put("sortBy", getIntent().getStringExtra("SORT_BY"));
            body.put("sortDir", getIntent().getStringExtra("SORT_DIR"));
            body.put("apiVersion", "6");
            if (session.isCountryAvailable()) {
                body.put("country", session.getCountry());
            }
            try {
                ApiResponse response = ApiClient.post("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/subFilters/v3", body);
                // Only a 200 response is parsed. Any other status falls through to the step-back
                // and an empty page.
                if (response.getStatusCode() == 200) {
                    return parseItems(new JSONObject(response.getBody()));
                }
            } catch (IllegalStateException | IOException | JSONException e) {
                e.printStackTrace();
            }
            if (more) {
                pageOffset -= 12;
            }
            // The empty list still goes to showPage, which hides the spinner and clears
            // isLoadingMore.
            return new ArrayList();
        }

        @Override
        protected void onPostExecute(ArrayList items) {
            showPage(items);
        }
    }
}
