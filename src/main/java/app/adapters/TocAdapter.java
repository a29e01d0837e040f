/*
 * Adapts a tree model of a book's table of contents for a tree list, inflating one group row per
 * node and filling its header text from titleMap. A node's title is looked up by its Long id, and
 * only the second '#'-separated segment is displayed. Leaf nodes skip the superclass group
 * binding.
 */
package app.adapters;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridex.reader.activity.StoreBookTocDetailActivity;

import java.util.HashMap;
import java.util.Map;

import tree.TreeAdapter;
import tree.TreeModel;
import tree.TreeNode;

public class TocAdapter extends TreeAdapter {

    /**
     * Maps Long node ids to title strings; every node that is displayed needs an entry containing
     * at least one '#'.
     */
    private Map titleMap;

    private StoreBookTocDetailActivity activity;

    public TocAdapter(StoreBookTocDetailActivity activity, TreeModel model, int numberOfGroupingColumns, HashMap map) {
        super(activity, model, numberOfGroupingColumns);
        this.titleMap = map;
        this.activity = activity;
    }

    @Override
    public long getItemId(int i) {
        // Node ids are Long values, so the cast unboxes them into the row id.
        return (Long)this.getNodeIdAt(i);
    }

    @Override
    public View newGroupView(TreeNode node) {
        RelativeLayout layout = (RelativeLayout)getActivity().getLayoutInflater().inflate(LayoutRes.toc_list_group, null);
        configureGroupView(layout, node);
        return layout;
    }

    @Override
    public void bindGroupView(View view, Object id) {
        TreeNode temp = getModel().getNode((Long)id);
        // Leaf nodes keep only what configureGroupView set and get no superclass group binding.
        if(temp.hasChildren()) {
            super.bindGroupView(view, id);
        }
    }

    @Override
    public RelativeLayout configureGroupView(View v, TreeNode node) {
        RelativeLayout layout = (RelativeLayout) v;

        TextView headerTitle = (TextView) layout.findViewById(IdRes.headerTitle);
        Long nid = (Long) node.getId();
        String s = (String)titleMap.get(nid);
        String name;
        // Titles are stored as "<path>#<name>"; only the name is shown.
        String[] splitStr = s.split("#");

        // For "intro#Chapter 1" this yields "Chapter 1"; a title with no '#' has no index 1 and
        // throws ArrayIndexOutOfBoundsException.
        name = splitStr[1];
        headerTitle.setText(name);
        headerTitle.setTextColor(activity.getResources().getColor(ColorRes.light_black));
        return layout;
    }

}
