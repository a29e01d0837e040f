/*
 * Shows a package's courses or eBooks in a grid, chosen by the "ITEM_TYPE" fragment argument.
 * onActivityCreated reads that argument, binds the adapter to this instance's books list, and
 * starts a background load when the list is empty. The load task picks the endpoint and field
 * mapping from the same item type and parses the response on a worker thread into its own list.
 * onPostExecute copies that list into books on the UI thread and refreshes the adapter.
 * onDestroyView clears the list and cancels the task.
 */
package com.galridex.reader.fragments;

import resources.IdRes;
import resources.IntegerRes;
import resources.LayoutRes;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiResponse;

import adapters.BookAdapter;
import com.galridex.reader.R;

import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * This Fragment shows List of package eBooks/courses .
 * 
 */

public class BookListFragment extends Fragment {

    /**
     * Captured when the fragment object is constructed; later changes to the activity's static
     * field are not seen here.
     */
    String packageId = StorePackageDetailActivity.packageId;
    public Activity activity;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * Each fragment has its own list, filled on the UI thread when a load completes and cleared in
     * onDestroyView.
     */
    public ArrayList books = new ArrayList();
    private BookAdapter adapter;
    BookLoadTask loadTask;
    private String itemType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // itemType is set only when the arguments hold ITEM_TYPE. The load task compares it,
        // ignoring case, with "courses" and "eBooks" to pick both endpoint and parsing.
        BaseBundle b = getArguments();
        if (b != null && b.containsKey("ITEM_TYPE")) {
            itemType = b.getString("ITEM_TYPE");
        }
        adapter = new BookAdapter(activity, books, itemType);
        recyclerView.setAdapter(adapter);
        // An empty list means nothing has been loaded for this view yet; otherwise the existing
        // items stay and only the spinner is hidden.
        if (books.size() == 0) {
            loadTask = new BookLoadTask();
            loadTask.execute(packageId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.bookstore_books_fragment, container, false);
        recyclerView = (RecyclerView) view
                .findViewById(IdRes.bs_books_gridview);
        progressBar = (ProgressBar) view
                .findViewById(IdRes.bookstore_progress_bar);
        recyclerView.setLayoutManager(new GridLayoutManager(
                this.getActivity(),
                this.getResources().getInteger(
                        IntegerRes.assessment_catagory_columns)));
        return view;
    }

    @Override
    public void onDestroyView() {
        recyclerView = null;
        // The fragment instance can outlive its view, so clearing here makes a recreated view load
        // again instead of reusing the old items.
        books.clear();
        if (loadTask != null) {
            // Once cancelled, onPostExecute does not run, so fetched items are not added after the
            // view is gone.
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    private class BookLoadTask extends AsyncTask<String, Object, String> {
        /**
         * Written only in doInBackground and read in onPostExecute, which keeps the books list on
         * the UI thread.
         */
        private final ArrayList fetched = new ArrayList();

        protected String doInBackground(String... parms) {
            String response = null;
            String statusCode = "";
            ApiResponse apiResponse = new ApiResponse("",
                    AppUtils.DEFAULT_RESPONSE_CODE);
            HashMap<String, String> params = new HashMap<String, String>();
            String endPointUrl = null;
            // Case is ignored, so item type "COURSES" with package id 42 gives
            // "/packages/42/courses".
            if (itemType.equalsIgnoreCase("courses")) {
                endPointUrl = "/packages/" + parms[0] + "/courses";
            } else if (itemType.equalsIgnoreCase("eBooks")) {
                endPointUrl = "/packages/" + parms[0] + "/books";
            }
            try {
                apiResponse = ApiClient.get(endPointUrl, params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            statusCode = Integer.toString(apiResponse.getStatusCode());
            // Any status other than 200 leaves fetched empty.
            if (statusCode != null && statusCode.equals("200")) {
                try {
                    response = apiResponse.getBody();
                    JSONObject responseObject = new JSONObject(response);
                    JSONArray array = responseObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        BookEntity book = new BookEntity();
                        JSONObject bookObject = array.getJSONObject(i);
                        JSONObject resource = bookObject
                                .getJSONObject("galridex:resource");
                        // The title is required for both types. A missing resource or title throws
                        // JSONException and ends the loop, keeping items already fetched.
                        book.setTitle(resource.getString("galridex:title"));
                        if (itemType.equalsIgnoreCase("courses")) {
                            // Courses take their id from the item's top-level "_id" and show the
                            // subject category in the publisher field. Their cover URL is the
                            // BASE_URL endpoint followed by "courses/{_id}/cover".
                            book.setBookId(bookObject.getString("_id"));
                            book.setPublisher(resource.optString("galridex:subject-category", ""));                            book.setThumbnailUrl(AppConfig.instance
                                    .getEndpointUrl(ApiEnvironment.BASE_URL.name())
                                    + "courses/"
                                    + bookObject.getString("_id")
                                    + "/cover");
                        } else if (itemType.equalsIgnoreCase("eBooks")) {
                            // eBooks take their id from the resource's "id", so for id b9 the
                            // cover URL is the BASE_URL endpoint followed by "books/b9/cover".
                            book.setBookId(resource.getString("id"));
                            book.setAuthor(resource.optString("galridex:authors", ""));
                            book.setPublisher(resource.optString("galridex:publisher", ""));                            book.setThumbnailUrl(AppConfig.instance
                                    .getEndpointUrl(ApiEnvironment.BASE_URL.name())
                                    + "books/"
                                    + resource.getString("id")
                                    + "/cover");
                        }
                        // Every item is given a price of "0".
                        book.setPrice("0");
                        fetched.add(book);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is always null; the outcome lives in fetched.
            return null;
        }

        protected void onPostExecute(String result) {
            showBooks(result);
        }

        protected void showBooks(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Items are added after the spinner is hidden, and the adapter is refreshed only when
            // the list is non-empty.
            books.addAll(fetched);
            if (books != null && books.size() > 0) {
                adapter.setItems(books);
            }
        }
    }

}
