package treeview;

import android.app.Activity;
import android.view.View;

import tree.TreeAdapter;

/** A TreeAdapter over a TreeManager whose rows are made by createNodeView and filled by bindGroupView. */
public abstract class TreeListAdapter extends TreeAdapter {

    public TreeListAdapter(Activity activity, TreeManager manager, int numberOfLevels) {
        super(activity, manager, numberOfLevels);
    }

    public TreeManager getManager() {
        return (TreeManager) getModel();
    }

    public Object getNodeId(int position) {
        return getNodeIdAt(position);
    }

    public abstract View createNodeView(TreeNode node);

    /** Fills a row for a node; returns the row. */
    public View bindGroupView(View view, TreeNode node) {
        return view;
    }

    @Override
    public View newGroupView(tree.TreeNode node) {
        return createNodeView((TreeNode) node);
    }
}
