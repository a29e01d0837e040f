package com.galridex.reader.customviews.treeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import tree.TreeAdapter;

/** A ListView of a TreeAdapter's rows; while it is collapsible, a tap on a row shows or hides the node's children. */
public class TreeViewList extends ListView {

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollapsible(boolean collapsible) {
        setOnItemClickListener(collapsible ? (parent, view, position, id) -> {
            TreeAdapter adapter = (TreeAdapter) getAdapter();
            adapter.onNodeClicked(view, adapter.getNodeIdAt(position));
        } : null);
    }
}
