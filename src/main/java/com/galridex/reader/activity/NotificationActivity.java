/*
 * Loads the signed-in user's notifications from the server on a background task and shows each
 * one's title and message in a two-line list. onCreate binds an adapter to the shared
 * notifications list and starts LoadTask. The task fetches and parses the response off the main
 * thread, then on the main thread it replaces the list's contents, hides the progress view, and
 * shows either the empty text or the error text.
 */
package com.galridex.reader.activity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;

import api.ApiClient;
import api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's notifications, opened from the home screen's bell: those of
 * users/notifications, newest first, each with its title and message.
 */
public class NotificationActivity extends BaseActivity {

    /**
     * The adapter's backing list, so LoadTask only swaps its contents and never replaces the
     * instance the adapter holds.
     */
    private final ArrayList<JSONObject> notifications = new ArrayList<>();
    private ArrayAdapter<JSONObject> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(ApplicationLevel.getInstance().getLocalizedString(R.string.notifications, "notifications"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        emptyView = findViewById(R.id.notifications_empty);
        ListView list = findViewById(R.id.notifications_list);
        // The base getView fills text1 with the object's toString (the raw JSON), so the override
        // below must overwrite both lines; optString leaves a line blank when its key is missing.
        adapter = new ArrayAdapter<JSONObject>(this, android.R.layout.simple_list_item_2, android.R.id.text1, notifications) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(notifications.get(position).optString("title"));
                ((TextView) row.findViewById(android.R.id.text2)).setText(notifications.get(position).optString("message"));
                return row;
            }
        };
        list.setAdapter(adapter);
        new LoadTask().execute();
    }

    /**
     * doInBackground runs off the main thread; onPostExecute receives its result on the main
     * thread, where touching views is allowed.
     */
    private class LoadTask extends AsyncTask<Void, Void, ArrayList<JSONObject>> {
        @Override
        protected ArrayList<JSONObject> doInBackground(Void... v) {
            try {
                ApiResponse response = ApiClient.get("users/notifications", new HashMap<String, String>());
                // Any status but 200 returns null, which onPostExecute treats the same as a thrown
                // exception.
                if (response.getStatusCode() != 200) return null;
                // The body must be an object with a "data" array; if it isn't, the JSONException
                // is caught below and the load counts as failed.
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                ArrayList<JSONObject> loaded = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) loaded.add(data.getJSONObject(i));
                return loaded;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> loaded) {
            findViewById(R.id.notifications_progress).setVisibility(View.GONE);
            // On failure the list keeps what it held, which is empty on the first load, so the
            // error text is what shows.
            if (loaded != null) {
                notifications.clear();
                notifications.addAll(loaded);
                adapter.notifyDataSetChanged();
            } else {
                emptyView.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            }
            // For example, a 200 with an empty data array shows the empty view with its layout
            // text, while a failure shows it with the error text.
            emptyView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
