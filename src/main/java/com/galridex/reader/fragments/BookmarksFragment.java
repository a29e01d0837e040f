/*
 * Shows one book's bookmarks in a list fetched from the server, and returns the tapped one to the
 * host activity. onActivityCreated starts LoadBookmarksTask only when the in-memory list is empty.
 * The task fetches on a background thread, and parseBookmarks fills parsedBookmarks. onPostExecute
 * then turns a status string into a list update, a toast, or closing the activity after an auth
 * mismatch. The same bookmarks list is shared with BookmarkAdapter2, so it is changed in place
 * rather than replaced. Taps and deletions come back through the adapter's listener callbacks.
 */
package com.galridex.reader.fragments;

import appresources.IdRes;
import appresources.LayoutRes;
import appresources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import app.adapters.BookmarkAdapter2;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.core.AnnotationsActivity;
import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.utility.AppUtils;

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

public class BookmarksFragment extends Fragment
        implements BookmarkAdapter2.BookmarkActionListener {
    private Context context;
    private TextView noDataText;
    /**
     * Backing list handed to the adapter in onCreateView; it outlives a destroyed view, which lets
     * onActivityCreated skip a reload when it already holds items.
     */
    private ArrayList<BookmarkEntity> bookmarks = new ArrayList<>();
    private BookmarkAdapter2 adapter;
    private String bookId;
    private ProgressBar progressBar;
    /**
     * Most recent load; kept so a new load or view teardown can cancel it.
     */
    private LoadBookmarksTask loadTask;
    /**
     * Written on the background thread and read in onPostExecute; replaced whole, never edited.
     */
    private ArrayList<BookmarkEntity> parsedBookmarks = new ArrayList<>();

    public BookmarksFragment() {
    }

    private void loadBookmarks() {
        // Cancelling the earlier task makes AsyncTask skip its onPostExecute, so an older response
        // cannot overwrite the newer load.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadBookmarksTask();
        loadTask.execute();
    }

    /**
     * Parses into a separate list; onPostExecute copies it into the adapter's list in place on the
     * main thread, which keeps the adapter's reference valid. A JSONException leaves the list as is.
     */
    private void parseBookmarks(String rawJson) throws JSONException {
        JSONObject root = new JSONObject(rawJson);
        JSONArray dataArray = root.getJSONArray("data");
        ArrayList<BookmarkEntity> parsed = new ArrayList<>();
        // The 'Z' is a literal, so the UTC zone set next is what makes the parsed time UTC rather
        // than device local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject innerObject = dataArray.getJSONObject(i);
            BookmarkEntity bookmark = new BookmarkEntity();
            bookmark.setId(innerObject.getString("_id"));
            bookmark.setCourseId(innerObject.getString("documentId"));
            // segments is optional; when present, its JSON array text is kept as-is in the item
            // title, which onBookmarkClick forwards as SEGMENTS. The other keys are required, and
            // a missing one throws JSONException.
            if (innerObject.has("segments")) {
                bookmark.setItemTitle(innerObject.getJSONArray("segments").toString());
            }
            bookmark.setNotes(innerObject.getString("selected-text"));
            // The created date is nested as an object with a $date field, not given as a plain
            // string.
            String dateString = innerObject.getJSONObject("createdDate").getString("$date");
            bookmark.setCreatedDate(AppUtils.parseDate(dateString, dateFormat));
            parsed.add(bookmark);
        }
        // Assigned only after every element has parsed, so a failure partway leaves the previous
        // result in place.
        parsedBookmarks = parsed;
    }

    @Override
    public void onBookmarkClick(BookmarkEntity bookmark) {
        Intent intent = new Intent();
        // The document id, stored as the course id, is what the host uses as the target page.
        intent.putExtra("GO_TO_PAGE", bookmark.getCourseId());
        if (bookmark.getItemTitle() != null && !bookmark.getItemTitle().isEmpty()) {
            intent.putExtra("SEGMENTS", bookmark.getItemTitle());
        }
        // Result code 1 with this intent is how the picked bookmark reaches the activity that
        // started the host.
        getActivity().setResult(1, intent);
        getActivity().finish();
    }

    public void updateEmptyState() {
        if (bookmarks != null && bookmarks.size() > 0) {
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            bookId = arguments.getString("BOOK_ID_EXIST");
        }
        // The list survives view recreation, so existing items are reused and only the spinner
        // needs hiding.
        if (bookmarks.size() == 0) {
            loadBookmarks();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.annotations_fragment, container, false);
        noDataText = rootView.findViewById(IdRes.no_data_message);
        RecyclerView recyclerView = rootView.findViewById(IdRes.annotations_recycler_view);
        progressBar = rootView.findViewById(IdRes.annotation_progress_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookmarkAdapter2(context, bookmarks, this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelled here because onPostExecute touches progressBar, the adapter and the activity,
        // which are gone or going after this point.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onBookmarkRemoved() {
        updateEmptyState();
    }

    @Override
    public void onBookmarkDeleted(String bookmarkId) {
        // The host must be AnnotationsActivity, or this cast throws.
        AnnotationsActivity parentActivity = (AnnotationsActivity) getActivity();
        parentActivity.onBookmarkDeleted(bookmarkId);
    }

    private class LoadBookmarksTask extends AsyncTask<Void, Void, String> {
        /**
         * Outcome code read by onPostExecute: true, no_data, no_internet, the auth mismatch text,
         * or false for any other failure.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (AppUtils.isNetworkAvailable(context)) {
                ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> queryParams = new HashMap<>();
                // Only the first 100 bookmarks are requested; any beyond that are not shown.
                queryParams.put("limit", "100");
                queryParams.put("skip", "0");
                try {
                    apiResponse = ApiClient.get("activities/bookmarks/" + bookId, queryParams);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    result = "false";
                }
                // Checked before the status code: a body of exactly this text ends the session
                // whatever the code is.
                if (apiResponse.getBody().equals("Auth token do not match")) {
                    result = "Auth token do not match";
                    return result;
                }

                if (apiResponse.getStatusCode() == 200) {
                    try {
                        parseBookmarks(apiResponse.getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = "false";
                        return result;
                    }
                    // A parse error is reported as a failure.
                    if (parsedBookmarks.size() > 0) {
                        result = "true";
                    } else {
                        result = "no_data";
                    }
                } else {
                    result = "false";
                }
            } else {
                result = "no_internet";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(ProgressBar.GONE);
            // Switches on the field rather than s; both hold the same value because doInBackground
            // returns result.
            switch (result) {
                case "true":
                    bookmarks.clear();
                    bookmarks.addAll(parsedBookmarks);
                    adapter.setItems(bookmarks);
                    updateEmptyState();
                    break;
                case "no_data":
                    bookmarks.clear();
                    adapter.setItems(bookmarks);
                    updateEmptyState();
                    break;
                // The no-internet and failure cases leave the current list and empty state
                // untouched.
                case "no_internet":
                    Toast.makeText(context, getString(StringRes.nointernet), Toast.LENGTH_SHORT).show();
                    break;
                case "Auth token do not match":
                    cancel(true);
                    // Hands the mismatch to AppUtils, then closes the host activity.
                    AppUtils.handleAuthTokenMismatch(context);
                    getActivity().finish();
                    break;
                default:
                    Toast.makeText(context, getResources().getString(StringRes.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
