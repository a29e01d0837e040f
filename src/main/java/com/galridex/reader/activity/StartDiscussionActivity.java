/*
 * Composes and sends a new feed post. onCreate loads the profile picture with Glide, fills the
 * group spinner from the serialized groups (hiding it when there are none) and wires the post
 * button. post builds the form parameters and starts PostTask, which reports the result on the
 * main thread. The button stays disabled while a post is in flight and comes back only on failure.
 * On success the screen returns RESULT_OK to its caller and closes.
 */
package com.galridex.reader.activity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.GroupEntity;

import api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Starts a discussion in the feed: the learner's picture (profile_url), the post's text and, for
 * the community feed, the group it goes to (groups_data). From a course (IS_FROM_COURSE) the post
 * belongs to CIRCLE_ID, COURSE_ID and ITEM_ID instead. The post is sent to activities/add the way
 * comments are sent to their discussion (its text as HTML in postData).
 */
public class StartDiscussionActivity extends BaseActivity {

    private EditText postText;
    private Spinner groupSpinner;
    private Button postButton;
    private ArrayList<GroupEntity> groups;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_discussion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Glide.with(this).load(getIntent().getStringExtra("profile_url")).into((ImageView) findViewById(R.id.profile_image));
        postText = findViewById(R.id.post_text);
        groupSpinner = findViewById(R.id.group_spinner);
        postButton = findViewById(R.id.post_button);

        // An unchecked cast of the Serializable extra. A null or empty list hides the spinner, and
        // then no group is sent.
        groups = (ArrayList<GroupEntity>) getIntent().getSerializableExtra("groups_data");
        if (groups != null && !groups.isEmpty()) {
            ArrayList<String> names = new ArrayList<>();
            for (GroupEntity group : groups) names.add(group.getGroupName());
            // Names are added in the same order as groups, so a spinner position indexes the same
            // group in groups.
            groupSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        } else {
            groupSpinner.setVisibility(View.GONE);
        }
        postButton.setOnClickListener(v -> post());
    }

    private void post() {
        String text = postText.getText().toString().trim();
        // Empty or whitespace-only text is dropped here without any message.
        if (text.isEmpty()) return;
        Map<String, String> params = new HashMap<>();
        try {
            // The text is sent as the JSON string {"postHtml": text}. If building it throws,
            // nothing is posted.
            params.put("postData", new JSONObject().put("postHtml", text).toString());
        } catch (Exception e) {
            return;
        }
        // A course post carries the three course ids and never a group, even when groups were
        // passed.
        if (getIntent().getBooleanExtra("IS_FROM_COURSE", false)) {
            params.put("circleId", getIntent().getStringExtra("CIRCLE_ID"));
            params.put("courseId", getIntent().getStringExtra("COURSE_ID"));
            params.put("courseItemId", getIntent().getStringExtra("ITEM_ID"));
        } else if (groups != null && !groups.isEmpty()) {
            // The selected spinner position picks the group at the same index in groups.
            params.put("group", groups.get(groupSpinner.getSelectedItemPosition()).getGroupId());
        }
        // Disabled until PostTask finishes, so a second tap cannot send the same post again.
        postButton.setEnabled(false);
        new PostTask().execute(params);
    }

    private class PostTask extends AsyncTask<Map<String, String>, Void, Boolean> {
        @Override
        @SafeVarargs
        protected final Boolean doInBackground(Map<String, String>... params) {
            try {
                // Only HTTP 200 counts as posted. Any other status, or any exception, gives false.
                return ApiClient.post("activities/add", params[0]).getStatusCode() == 200;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean posted) {
            // On failure the button is enabled again and a localized error toast shows. The typed
            // text stays, so the user can try again.
            if (posted) {
                setResult(RESULT_OK);
                finish();
            } else {
                postButton.setEnabled(true);
                Toast.makeText(StartDiscussionActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
