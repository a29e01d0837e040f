/*
 * Shows store items of one type in a RecyclerView through StoreAdapter and loads them in pages of
 * twelve. Items passed in the arguments are shown as they are. With none, LoadItemsTask posts a
 * filter to the organisation's subFilters endpoint and appends the parsed items. offset and
 * loadedOnce record the last page that loaded, so each later task asks for the next one, and
 * StoreAdapter.loadingMore is cleared whenever a task ends. A tap opens a package's detail
 * activity, or for other types the intent AppUtils supplies.
 */
package com.galridex.reader.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import app.adapters.StoreAdapter;

/**
 * A store list of one item type (ITEM_TYPE: courses, eBooks, assessments, videos or packages):
 * the items handed in (ITEM_LIST), a category's items (QUERY_DATA, ITEM_LEVEL) or a search's
 * (IS_SEARCH, SEARCH_QUERY), twelve at a time from the store's sub-filter listing.
 */
public class CourseFragment extends Fragment implements StoreAdapter.OnBookClickListener {

    public String itemType = "courses";
    public LoadItemsTask loadTask;
    /**
     * Skip value of the last page that loaded; it only advances when a request succeeds.
     */
    private int offset;
    /**
     * False until a page loads, so the first request uses offset as it is instead of adding
     * twelve.
     */
    private boolean loadedOnce;
    private StoreAdapter adapter;
    private Bundle args;

    public int getOffset() {
        return offset;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments an empty bundle is used, so every later lookup returns its default.
        args = getArguments() != null ? getArguments() : new Bundle();
        itemType = args.getString("ITEM_TYPE", "courses");
        ArrayList items = args.containsKey("ITEM_LIST") ? (ArrayList) args.getSerializable("ITEM_LIST") : new ArrayList();
        adapter = new StoreAdapter(requireContext(), items, this, this);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        // A fetch starts only when no items were handed in.
        if (items.isEmpty()) {
            loadTask = new LoadItemsTask();
            loadTask.execute();
        }
        return list;
    }

    /** Opens the item's detail page: a package's own page, else the course's description. */
    @Override
    public void onBookClick(BookEntity book) {
        if (itemType.equals("packages")) {
            startActivity(new Intent(requireContext(), StorePackageDetailActivity.class).putExtra("PACKAGE_URL", book.getWebUrlId()));
            return;
        }
        Intent intent = AppUtils.getCourseWebIntent(requireContext());
        intent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
        intent.putExtra("BOOK_TITLE", book.getTitle());
        intent.putExtra("BOOK_DESCRIPTION", book.getDescription());
        startActivity(intent);
    }

    /** Loads the first page, or the one after the page loaded last. */
    public class LoadItemsTask extends AsyncTask<Void, Void, ArrayList> {
        @Override
        protected ArrayList doInBackground(Void... params) {
            // Worked example: the first call sends skip 0 and stores offset 0, and the next calls
            // send 12, then 24. A failed call leaves offset as it was, so the next try asks for
            // the same page again.
            int skip = loadedOnce ? offset + 12 : offset;
            SessionUtility session = SessionUtility.getInstance(ApplicationLevel.getInstance());
            String country = session.isCountryAvailable() ? session.getCountry() : null;
            Map<String, String> body = new HashMap<>();
            body.put("type", itemType);
            body.put("limit", "12");
            body.put("skip", String.valueOf(skip));
            body.put("isVerticalFilters", "false");
            // The category tab of StoreCategoryActivity hands the query in under OUERY_DATA.
            String queryData = args.getString("QUERY_DATA", args.getString("OUERY_DATA"));
            if (queryData != null) body.put("queryData", queryData);
            if (args.getString("ITEM_LEVEL") != null) body.put("categoryLevel", args.getString("ITEM_LEVEL"));
            if (args.getBoolean("IS_SEARCH")) body.put("searchQuery", args.getString("SEARCH_QUERY"));
            body.put("apiVersion", "6");
            if (country != null) body.put("country", country);
            ArrayList items = new ArrayList();
            try {
                // Only a 200 is parsed. The items are under sub-home.data, and each is turned into
                // an entity for this type and country.
                ApiResponse response = ApiClient.post("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/subFilters/v3", body);
                if (response.getStatusCode() == 200) {
                    JSONArray data = new JSONObject(response.getBody()).getJSONObject("sub-home").getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        items.add(AppUtils.parseEntity(data.getJSONObject(i), itemType, country));
                    }
                    offset = skip;
                    loadedOnce = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure the list is empty rather than null, so the adapter is handed nothing to
            // add.
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList items) {
            // Cleared even when the fragment is gone, so the adapter's static flag does not stay
            // set.
            StoreAdapter.loadingMore = false;
            if (isAdded()) adapter.addBooks(items);
        }
    }
}
