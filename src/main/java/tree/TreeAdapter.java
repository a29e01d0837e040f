package tree;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list adapter over a TreeModel: one row per visible node, indented by its level, with a sign
 * before a node that has children ("+" while they are hidden, "-" while they show). A tap on the
 * sign, or on the row in a collapsible TreeViewList, shows or hides the children.
 */
public abstract class TreeAdapter extends BaseAdapter {

    private final Activity activity;
    private final TreeModel model;

    public TreeAdapter(Activity activity, TreeModel model, int numberOfLevels) {
        this.activity = activity;
        this.model = model;
    }

    public Activity getActivity() {
        return activity;
    }

    public TreeModel getModel() {
        return model;
    }

    public Object getNodeIdAt(int position) {
        return model.getVisibleIds().get(position);
    }

    @Override
    public int getCount() {
        return model.getVisibleIds().size();
    }

    @Override
    public Object getItem(int position) {
        return getNodeIdAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The row of a node, filled for it. */
    public abstract View newGroupView(TreeNode node);

    /** Fills a row for a node; returns the row. */
    public View configureGroupView(View view, TreeNode node) {
        return view;
    }

    /** Fills a row again for the node of this id. */
    public void bindGroupView(View view, Object id) {
        configureGroupView(view, model.getNode(id));
    }

    /** A tap on a node: a node with children shows or hides them. */
    public void onNodeClicked(View view, Object id) {
        if (model.getNode(id).hasChildren()) {
            model.expandCollapse(id);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object id = getNodeIdAt(position);
        TreeNode node = model.getNode(id);
        View row = newGroupView(node);
        bindGroupView(row, id);
        LinearLayout line = new LinearLayout(activity);
        int unit = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        line.setPadding(node.getLevel() * unit, 0, 0, 0);
        TextView sign = new TextView(activity);
        sign.setMinWidth(2 * unit);
        sign.setGravity(android.view.Gravity.CENTER);
        if (node.hasChildren()) {
            sign.setText(node.isExpanded() ? "-" : "+");
            sign.setOnClickListener(v -> onNodeClicked(line, id));
        }
        line.addView(sign, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        line.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return line;
    }
}
