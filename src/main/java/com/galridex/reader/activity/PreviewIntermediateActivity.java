/*
 * Opens a course's table of contents as a read-only sample preview by hosting CourseTocFragment in
 * content_frame. The course path, id, title, type, sample sections and item to open are copied
 * from the launching Intent into the fragment's arguments. Fixed flags mark it as a sample preview
 * and turn off download, controlled flow, discussion and bookmarks.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galridex.reader.fragments.CourseTocFragment;
import com.galridex.reader.utility.EdgeToEdgeKt;

public class PreviewIntermediateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_preview_intermediate);
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(IdRes.content_frame), false);
        Fragment fragment = new CourseTocFragment();
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Any of these extras missing from the Intent is passed on as a null string.
        bundle.putString("COURSE_PATH", intent.getStringExtra("COURSE_PATH"));
        bundle.putString("COURSE_ID", intent.getStringExtra("COURSE_ID"));
        bundle.putString("TITLE", intent.getStringExtra("TITLE"));
        bundle.putString("COURSE_TYPE", intent.getStringExtra("COURSE_TYPE"));
        bundle.putBoolean("IS_CONTROLLED_FLOW", false);
        bundle.putBoolean("IS_DOWNLOADED", false);
        bundle.putBoolean("IS_ITEM_DOWNLOADABLE", false);
        bundle.putBoolean("IS_SAMPLE", true);
        bundle.putBoolean("IS_ITEM_PREVIEW", true);
        bundle.putBoolean("ALLOW_DISCUSSION_IN_COURSE", false);
        bundle.putBoolean("BOOKMARK_SUPPORT", false);
        bundle.putString("SAMPLE_SECTIONS", intent.getStringExtra("SAMPLE_SECTIONS"));
        bundle.putString("OPEN_ITEM",intent.getStringExtra("OPEN_ITEM"));
        fragment.setArguments(bundle);
        // replace leaves only this fragment in content_frame, and the transaction is not added to
        // the back stack, so back closes the activity.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }
}
