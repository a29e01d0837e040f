/*
 * Lists the bookmarks passed in the starting intent and reports a result to the caller. onCreate
 * takes the toolbar title from ITEM_TITLE and the list from BOOKMARKS_LIST, then hands the list to
 * BookmarkAdapter2 with this activity as its listener. Tapping a bookmark returns result code 1
 * with the page to open. Leaving by back or the toolbar up arrow also returns code 1, and adds the
 * list when a deletion was reported.
 */
package com.galridex.reader.core;

import resources.IdRes;
import resources.LayoutRes;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BookmarkAdapter2;
import com.galridex.reader.R;

import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.util.ArrayList;

public class AnnotationsActivity extends AppCompatActivity  implements BookmarkAdapter2.BookmarkActionListener {

    private RecyclerView recyclerView;
    private TextView noDataMessage;
    /**
     * Same list instance given to the adapter and sent back on exit; null when the extra is
     * absent.
     */
    private ArrayList bookmarks;
    private BookmarkAdapter2 adapter;
    /**
     * Set by onBookmarkDeleted and cleared once the list has been sent back.
     */
    private boolean refreshNeeded=false;
    private String itemTitle="";

    @Override
    public void onBookmarkClick(BookmarkEntity bookmarkEntity) {
        Intent intent =new Intent();
        // GO_TO_PAGE carries the bookmark's course id; SEGMENTS is added only when the item title
        // is non-null and non-empty.
        intent.putExtra("GO_TO_PAGE", bookmarkEntity.getCourseId());
        if(bookmarkEntity.getItemTitle()!=null && !bookmarkEntity.getItemTitle().isEmpty()) {
            intent.putExtra("SEGMENTS", bookmarkEntity.getItemTitle());
        }
        setResult(1,intent);
        finish();
    }

    /**
     * Both exits use result code 1, so the caller tells them apart by their extras: GO_TO_PAGE
     * versus REFRESH_BOOKMARK_LIST or none.
     */
    @Override
    public void onBackPressed() {
        Intent intent =new Intent();
        if(refreshNeeded) {
          refreshNeeded = false;
          intent.putExtra("REFRESH_BOOKMARK_LIST",bookmarks);
        }
        setResult(1,intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_annotations);
        EdgeToEdgeKt.enableEdgeToEdge(
                this,
                (RelativeLayout) findViewById(IdRes.rl_main),
                false
        );
        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        noDataMessage=findViewById(IdRes.no_data_message);
        Intent intent = getIntent();
        itemTitle=intent.getStringExtra("ITEM_TITLE");
        bookmarks= (ArrayList) intent.getSerializableExtra("BOOKMARKS_LIST");
        getSupportActionBar().setTitle(itemTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        recyclerView=findViewById(IdRes.store_items_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter=new BookmarkAdapter2(this,bookmarks,this);
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so both ways out return the same result.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null list counts as empty and shows the no-data message.
     */
    public void updateEmptyView(){
        if (bookmarks != null && bookmarks.size()>0) {
            noDataMessage.setVisibility(View.GONE);
        }else {
            noDataMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBookmarkRemoved(){
       updateEmptyView();
    }

    @Override
    public void onBookmarkDeleted(String bookmarkID) {
        refreshNeeded=true;
    }

}
