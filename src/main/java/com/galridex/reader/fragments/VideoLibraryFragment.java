package com.galridex.reader.fragments;

import android.content.Intent;

import com.galridex.reader.activity.StoreVideoDetailActivity;
import com.galridex.reader.entities.BookEntity;

/**
 * The learner's video library (TAB_TITLE "All Videos"): the videos of users/library/videos. A tap
 * opens the video's page.
 */
public class VideoLibraryFragment extends LibraryFragment2 {

    @Override
    protected String itemType() {
        return "videos";
    }

    @Override
    protected void open(BookEntity item) {
        Intent intent = new Intent(getActivity(), StoreVideoDetailActivity.class);
        intent.putExtra("VIDEO_WEB_URL", item.getWebUrlId());
        startActivity(intent);
    }
}
