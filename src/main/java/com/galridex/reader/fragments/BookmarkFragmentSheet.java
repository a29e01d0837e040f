/*
 * Lists the bookmarks of one PDF in a bottom sheet. Creating the view starts LoadTask, which
 * fetches the bookmarks on a background thread, builds BookmarkEntity objects and swaps them into
 * the list the adapter shows. The adapter calls back here on a tap, which posts the page number to
 * the parent fragment manager and closes the sheet. On a delete it runs DeleteTask and removes the
 * row once the server accepts. Only one load runs at a time: starting one cancels the last, and
 * destroying the view cancels the one in flight.
 */
package com.galridex.reader.fragments;

import com.galridex.reader.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.utility.AppUtils;

import app.adapters.BookmarkAdapter;
import api.ApiClient;
import api.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bookmarks of a course PDF (COURSE_ID, ITEM_ID, shown under ITEM_TITLE) as a sheet. A tap
 * hands the page to the host as the fragment result "BOOKMARK_SELECTED" (GO_TO_PAGE); the menu
 * deletes a bookmark. When the PDF player changed a bookmark it opened from here, the list is
 * loaded again on return.
 */
public class BookmarkFragmentSheet extends BottomSheetDialogFragment implements BookmarkAdapter.BookmarkListener {

    /** Set by the PDF player when a bookmark opened from this sheet is edited. */
    public static boolean isBookmarkEdited = false;

    /**
     * The only list the adapter holds; loads and deletes change it in place and then notify the
     * adapter.
     */
    private final ArrayList<BookmarkEntity> bookmarks = new ArrayList<>();
    private BookmarkAdapter adapter;
    private TextView noDataText;
    private ProgressBar progressBar;
    private LoadTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.annotations_fragment, container, false);
        noDataText = view.findViewById(R.id.no_data_message);
        progressBar = view.findViewById(R.id.annotation_progress_bar);
        RecyclerView recyclerView = view.findViewById(R.id.annotations_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new BookmarkAdapter(requireContext(), bookmarks, this);
        recyclerView.setAdapter(adapter);
        load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isBookmarkEdited) {
            isBookmarkEdited = false;
            load();
        }
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a late response
        // never touches the views released here.
        if (loadTask != null) loadTask.cancel(true);
        super.onDestroyView();
    }

    private void load() {
        // Cancels any load still running, so only the newest response replaces the list.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new LoadTask();
        loadTask.execute();
    }

    @Override
    public void setLoadMore(boolean status) {
        // The server answers a PDF's bookmarks in one list; there is no next page.
    }

    @Override
    public int getPageSize() {
        return Integer.MAX_VALUE - 12;
    }

    @Override
    public void onItemClicked(BookmarkEntity entity) {
        Bundle result = new Bundle();
        result.putInt("GO_TO_PAGE", entity.getPageNumber());
        // The host receives this through a fragment result listener registered on the same
        // fragment manager under BOOKMARK_SELECTED, and reads the page back with the key
        // GO_TO_PAGE.
        getParentFragmentManager().setFragmentResult("BOOKMARK_SELECTED", result);
        dismiss();
    }

    @Override
    public void onItemDeleted(BookmarkEntity entity) {
        // The row stays until the server confirms the delete; on failure nothing is removed.
        new DeleteTask(entity).execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<BookmarkEntity>> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<BookmarkEntity> doInBackground(Void... v) {
            Map<String, String> params = new HashMap<>();
            params.put("courseId", requireArguments().getString("COURSE_ID"));
            params.put("pdfId", requireArguments().getString("ITEM_ID"));
            try {
                ApiResponse response = ApiClient.get("bookmark/pdf/page/getAllByPdfId", params);
                // Any status but 200 yields null, which leaves the shown list unchanged.
                if (response.getStatusCode() != 200) return null;
                // The trailing Z is matched as a literal, so the zone has to be set to UTC for the
                // times to be read as UTC rather than in the device's zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The body is a JSON array with one object per bookmark. A missing _id, pdfPage or
                // createdDate throws, and the whole load then yields null, while a missing notes
                // field falls back to optString's default instead of throwing.
                JSONArray array = new JSONArray(response.getBody());
                ArrayList<BookmarkEntity> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    BookmarkEntity bookmark = new BookmarkEntity();
                    bookmark.setId(object.getString("_id"));
                    // The course id and item title are not in the response, so each bookmark takes
                    // them from the sheet's own arguments.
                    bookmark.setCourseId(requireArguments().getString("COURSE_ID"));
                    bookmark.setItemTitle(requireArguments().getString("ITEM_TITLE"));
                    bookmark.setNotes(object.optString("notes"));
                    bookmark.setPageNumber(object.getInt("pdfPage"));
                    // The creation time sits in a nested object under the $date key.
                    bookmark.setCreatedDate(AppUtils.parseDate(object.getJSONObject("createdDate").getString("$date"), sdf));
                    list.add(bookmark);
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BookmarkEntity> result) {
            progressBar.setVisibility(View.GONE);
            // On failure the previous bookmarks stay, and the empty message reflects whatever list
            // remains.
            if (result != null) {
                bookmarks.clear();
                bookmarks.addAll(result);
                adapter.notifyDataSetChanged();
            }
            noDataText.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private final BookmarkEntity entity;

        DeleteTask(BookmarkEntity entity) {
            this.entity = entity;
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            Map<String, String> params = new HashMap<>();
            params.put("id", entity.getId());
            try {
                return ApiClient.post("bookmark/delete", params).getStatusCode() == 200;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // isAdded guards against the sheet having been closed while the request ran, since
            // this task is not cancelled in onDestroyView.
            if (deleted && isAdded()) {
                bookmarks.remove(entity);
                adapter.notifyDataSetChanged();
                noDataText.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
