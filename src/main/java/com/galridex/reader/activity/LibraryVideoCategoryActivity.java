/*
 * Shows only a spinner while it fetches the learner's library videos, then forwards them and
 * closes. A background task reads users/library/videos and turns each element of the response's
 * "data" array into a BookEntity with AppUtils.parseEntity. onPostExecute then either starts
 * LibraryEndLevelVideoListActivity with that list or shows a localized error. The activity
 * finishes in both cases.
 */
package com.galridex.reader.activity;

import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The library's video categories at ITEM_LEVEL, titled ITEM_TITLE, opened from the home drawer:
 * it loads the learner's videos (users/library/videos, as the library's video tab does) and, as
 * the store's category screen does at its end level, hands them to the video grid
 * (LibraryEndLevelVideoListActivity) and closes.
 */
public class LibraryVideoCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare progress bar is the whole layout until the task completes.
        setContentView(new ProgressBar(this));
        new LoadVideosTask().execute();
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<BookEntity>> {
        /**
         * Read when the task object is created, on the main thread, and passed to every
         * parseEntity call.
         */
        private final String country = SessionUtility.getInstance(LibraryVideoCategoryActivity.this).getCountry();

        @Override
        protected ArrayList<BookEntity> doInBackground(Void... v) {
            try {
                ApiResponse response = ApiClient.get("users/library/videos", new HashMap<String, String>());
                // Any non-200 status yields null, which onPostExecute reports with the error
                // toast.
                if (response.getStatusCode() != 200) return null;
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                ArrayList<BookEntity> videos = new ArrayList<>();
                // An empty "data" array gives an empty list, which is still forwarded to the grid
                // rather than reported as an error.
                for (int i = 0; i < data.length(); i++) {
                    videos.add(AppUtils.parseEntity(data.getJSONObject(i), "videos", country));
                }
                return videos;
            } catch (Exception e) {
                // Any exception, from the request or from parsing, also yields null, so the
                // learner sees the same error toast.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> videos) {
            if (videos == null) {
                Toast.makeText(LibraryVideoCategoryActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(LibraryVideoCategoryActivity.this, LibraryEndLevelVideoListActivity.class)
                        .putExtra("ITEM_LIST", videos)
                        .putExtra("ITEM_TYPE", "videos")
                        .putExtra("ITEMS_TITLE", getIntent().getStringExtra("ITEM_TITLE")));
            }
            // Reached on success and on failure alike, so this screen never stays on the back
            // stack.
            finish();
        }
    }
}
