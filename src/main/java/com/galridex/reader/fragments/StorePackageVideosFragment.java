/*
 * Shows a package's videos in a grid. When the shared list is empty, VideosLoadTask requests the
 * package's videos from the API and parses each item with AppUtils.parseEntity into a task-local
 * list. On completion it appends that list to the static videos list and hands the result to the
 * adapter. If the list already holds items, the grid shows them without a request. onDestroyView
 * clears the list and cancels the task, so the next view fetches again.
 */
package com.galridex.reader.fragments;

import AppResources.IdRes;
import AppResources.IntegerRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import app.adapters.VideoAdapter;

import android.app.Activity;
import android.os.AsyncTask;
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

import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePackageVideosFragment extends Fragment implements VideoAdapter.OnVideoClickListener {

    private RecyclerView recyclerView;

    public ProgressBar progressBar;

    // Shared list of loaded videos; cleared when the view is destroyed
    public static ArrayList videos = new ArrayList();

    private VideoAdapter videosAdapter;

    private SessionUtility sessionUtility;

    private String country;
    /**
     * Copied from StorePackageDetailActivity's static packageId when this fragment object is
     * created, so that value must be set first.
     */
    String packageId = StorePackageDetailActivity.packageId;

    public Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.store_videos_grid_layout, container, false);

        recyclerView = view.findViewById(IdRes.videos_gridview);

        progressBar = view.findViewById(IdRes.video_progress_bar);

        // The column count comes from an integer resource, so it can vary by device configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(IntegerRes.video_columns_count_extra)));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sessionUtility = SessionUtility.getInstance(activity);
        // country is set from the session user id only when logged in; when null, the request has
        // no country parameter and parseEntity receives null.
        if(sessionUtility.isLoggedIn()) {
            country = sessionUtility.getUserId();
        }

        // The adapter is built on the shared list itself, so a list that already has items shows
        // at once.
        videosAdapter = new VideoAdapter(activity, videos, this);
        recyclerView.setAdapter(videosAdapter);

        if(videos.size() == 0) {
            loadTask = new VideosLoadTask();
            loadTask.execute(packageId);
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onVideoClick(BookEntity bookEntity) {

    }

    @Override
    public void onDestroyView() {
        recyclerView = null;
        videos.clear();
        // A cancelled AsyncTask skips onPostExecute, so a task still running does not refill the
        // list just cleared.
        if(loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroyView();
    }

    /**
     * Held so onDestroyView can cancel a running load; it stays null when the list was already
     * filled.
     */
    VideosLoadTask loadTask;

    private class VideosLoadTask extends AsyncTask<String, Integer, String>  {
        private final ArrayList loaded = new ArrayList();

        /**
         * Runs off the main thread and collects into a task-local list that is moved into the
         * shared static list on completion. On a JSON error part-way through, the items added
         * before it stay in the list.
         */
        protected String doInBackground(String... slugs) {
            ApiResponse apiResponse;

            // If the request throws, this response keeps AppUtils.DEFAULT_RESPONSE_CODE, and the
            // status check below decides whether parsing runs.
            apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> params = new HashMap<String, String>();
            if(country !=null){
                params.put("country", country);
            }
            try {
                apiResponse = ApiClient.get("/packages/"+slugs[0]+"/videos", params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A status other than 200 adds nothing, so the first load ends with an empty grid once
            // the progress bar hides.
            if(apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject result = new JSONObject(apiResponse.getBody());
                    JSONArray data = result.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject explrObj = data.getJSONObject(i);
                        BookEntity video = AppUtils.parseEntity(explrObj, "videos",country);
                        loaded.add(video);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Items are appended to the shared list, and the adapter is updated only when it has
            // something, so an empty result just hides the progress bar.
            videos.addAll(loaded);

            if( videos != null && videos.size() > 0) {

                videosAdapter.setItems(videos);
            }
        }
    }
}
