/*
 * Shows a grid of videos handed over by the launching intent and opens whichever one is tapped.
 * onCreate reads the list, type and title from the intent, stores the list in a static field and
 * passes it to a VideoAdapter, with this activity as the click listener. onVideoClick sends URLs
 * containing "youtube.com" to SecondaryWebViewActivity. Every other URL goes to ExoPlayerActivity,
 * with the session, user and organisation ids appended as query parameters.
 */
package com.galridex.reader.activity;

import resources.IdRes;
import resources.IntegerRes;
import resources.LayoutRes;
import com.galridex.reader.utility.EdgeToEdgeKt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.VideoAdapter;

import com.galridex.reader.R;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

public class LibraryEndLevelVideoListActivity extends AppCompatActivity implements VideoAdapter.OnVideoClickListener {

    /**
     * The field is static, so it is shared by all instances and holds whatever list the most
     * recently created instance received.
     */
    public static ArrayList itemList = new ArrayList();
    public String itemType = "";
    /**
     * The spinner is hidden in onCreate and not shown again anywhere in this class.
     */
    public ProgressBar videoProgressBar;

    @Override
    public void onVideoClick(final BookEntity bEntity) {

        // This is a substring check, so a link with "youtube.com" anywhere in it, e.g. in a path
        // or parameter, also opens in the web view.
        if (bEntity.getVideoUrl().contains("youtube.com")) {
            Intent intent = new Intent(LibraryEndLevelVideoListActivity.this, SecondaryWebViewActivity.class);
            intent.putExtra("url_extra", bEntity.getVideoUrl());
            intent.putExtra("video_id", bEntity.getBookId());
            intent.putExtra("video_title", bEntity.getTitle());
            intent.putExtra("video_type", bEntity.getBookType());
            startActivity(intent);
        } else {
            ApplicationLevel obj = ApplicationLevel.getInstance();

            // For example, a URL ending "v.mp4" becomes "v.mp4?authToken=S&userId=U&orgId=O" from
            // the current session. INDEX is passed as an empty string, and the intent carries the
            // player's VIEW action.
            startActivity(new Intent(LibraryEndLevelVideoListActivity.this, ExoPlayerActivity.class)
                    .setData(Uri.parse(bEntity.getVideoUrl() + "?authToken=" + obj.getSessionId() + "&userId=" + obj.getUserId() + "&orgId=" + obj.getOrganisationId()))
                    .putExtra("ITEM_ID", bEntity.getBookId())
                    .putExtra("ITEM_TITLE", bEntity.getTitle())
                    .putExtra("ITEM_TYPE", bEntity.getBookType())
                    .putExtra("INDEX","")
                    .setAction("com.google.android.exoplayer.demo.action.VIEW"));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_library_end_level_video_list);
        EdgeToEdgeKt.enableEdgeToEdge(this,
                this.<RelativeLayout>findViewById(IdRes.rl_main), false);

        RecyclerView gridView = (RecyclerView) findViewById(IdRes.videos_gridview);
        videoProgressBar = (ProgressBar) findViewById(IdRes.video_progress_bar);
        videoProgressBar.setVisibility(View.GONE);

        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,
                getResources().getInteger(IntegerRes.video_columns_count_extra));

        gridView.setLayoutManager(gridLayoutManager);

        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));
        Intent intent = getIntent();

        // The serialized list from the caller replaces the static list, and this same list object
        // is the one given to the adapter below.
        itemList = (ArrayList)intent.getSerializableExtra("ITEM_LIST");
        itemType = intent.getStringExtra("ITEM_TYPE");
        String itemTitle = intent.getStringExtra("ITEMS_TITLE");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(itemTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        gridView.setAdapter(new VideoAdapter(LibraryEndLevelVideoListActivity.this, itemList,this));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
