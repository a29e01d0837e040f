/*
 * Shows a store book's table of contents as a collapsible tree. onCreate sets up the toolbar and
 * creates one state manager, which serves both as the tree builder's target and as the adapter's
 * data source. loadToc then parses the BOOK_TOC JSON, adding top-level nodes and recursing through
 * addBranchNodes for nested "branch" arrays. Each node gets an id from nodeCounter and an
 * "id#label" entry in nodeTitles. The deepest level reached is kept in maxTocDepth and passed with
 * nodeTitles to TocAdapter, so the adapter must be created after loadToc.
 */
package com.galridex.reader.activity;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapters.TocAdapter;

import com.galridex.reader.customviews.treeviews.TreeViewList;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.util.HashMap;
import java.util.Map;

import treeview.TreeBuilder;
import treeview.TreeStateManager;
import treeview.TreeStateManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBookTocDetailActivity extends AppCompatActivity {
    private Toolbar         toolbar;
    private TreeViewList    treeView;
    /**
     * Starts at 1 and is incremented before each use, so the first node's id is 2 and ids are
     * unique across the whole tree.
     */
    long nodeCounter                 = 1;
    /**
     * Static, so it outlives the activity; onDestroy resets it to 1 so the next book starts from a
     * depth of 1.
     */
    private static int maxTocDepth = 1;
    private TreeStateManager dataSource = null;
    private TreeBuilder treeBuilder = null;
    private TocAdapter adapter        = null;
    /**
     * Maps each tree node id (a boxed long) to the entry's "id#label" string for the adapter.
     */
    Map nodeTitles = new HashMap();

    /**
     * depth is the level of tocObj, so its children sit at depth + 1 and raise maxTocDepth to
     * match. For example, loadToc passes 1 for a top-level entry, which makes maxTocDepth 2. On a
     * JSON error the remaining siblings are skipped, and nodes already added stay.
     */
    public void addBranchNodes(JSONObject tocObj, long parentId, int depth) {

        if ((depth + 1) > maxTocDepth) {
            maxTocDepth = depth + 1;
        }

        JSONArray branchArray;

        try {
            branchArray = new JSONArray(tocObj.getString("branch"));
            for (int j = 0; j < branchArray.length(); j++) {
                JSONObject branchObj = branchArray.getJSONObject(j);
                // Ids are handed out depth first, so a child's whole subtree is numbered before
                // its next sibling.
                nodeCounter = nodeCounter + 1;
                treeBuilder.addChild(parentId, nodeCounter);

                nodeTitles.put(nodeCounter, branchObj.getString("id") + "#" + branchObj.getString("label"));

                if (!branchObj.isNull("branch"))
                    addBranchNodes(branchObj, nodeCounter, (depth + 1));
            }
            return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including a null or malformed string, stops parsing and leaves the nodes
     * added so far.
     */
    public void loadToc(String tocAsString) {
        try {
            JSONObject contentObj = new JSONObject(tocAsString);
            JSONArray tocArray    = contentObj.getJSONArray("toc");
            for (int i = 0; i < tocArray.length(); i++) {
                JSONObject tocObj = tocArray.getJSONObject(i);
                nodeCounter       = nodeCounter + 1;
                // Top-level node id, kept before the branches advance the counter
                long treeViewID = nodeCounter;
                treeBuilder.addNode(treeViewID, 0);

                nodeTitles.put(nodeCounter, tocObj.getString("id") + "#" + tocObj.getString("label"));

                if (!tocObj.isNull("branch"))
                    addBranchNodes(tocObj, nodeCounter, 1);

                // Uses the saved treeViewID because nodeCounter has moved past the subtree by now.
                // Collapsing each subtree makes the tree open showing only top-level entries.
                dataSource.collapseChildren(treeViewID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.store_toc_fragment);
        final LinearLayout llMain = (LinearLayout) findViewById(IdRes.ll_main);
        EdgeToEdgeKt.enableEdgeToEdge(this, llMain, false);
        treeView = (TreeViewList) findViewById(IdRes.store_main_tree_view);

        toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("BOOK_TITLE"));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_clear));

        TreeStateManagerImpl stateManager = new TreeStateManagerImpl();
        dataSource = stateManager;
        treeBuilder = new TreeBuilder(stateManager);
        treeView.setDivider(null);
        // Must run before the adapter is built, because it fills maxTocDepth and nodeTitles.
        loadToc(getIntent().getStringExtra("BOOK_TOC"));

        try {
            adapter = new TocAdapter(this, dataSource, maxTocDepth, (HashMap)nodeTitles);
            treeView.setAdapter(adapter);
            treeView.setCollapsible(true);
        } catch (Exception e) {
            // The table of contents stays empty if the adapter can't be set up
        }
    }

    @Override
    public void onDestroy() {
        dataSource = null;
        treeBuilder = null;
        treeView = null;
        adapter = null;
        nodeTitles = null;
        // Resets the shared static depth so it does not carry over to the next instance.
        maxTocDepth = 1;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // Up, shown as a clear icon, simply closes the screen through onBackPressed.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
