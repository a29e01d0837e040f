package adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galridex.reader.R;

import java.util.HashMap;

import treeview.PageStore;
import treeview.TreeListAdapter;
import treeview.TreeNode;

/**
 * The contents of a PDF book as a tree: each row shows the label of its "pageId#label" entry. A
 * tap on a row asks the listener for that page: onPageRequested, then onPageSelected.
 */
public class TocTreeAdapter extends TreeListAdapter {

    public interface TreeListener {
        void onPageRequested(String pageId);

        void onPageSelected(String pageId);
    }

    private final HashMap<Long, String> labels;
    private TreeListener listener;

    public TocTreeAdapter(Activity activity, PageStore store, int numberOfLevels, HashMap<Long, String> labels) {
        super(activity, store, numberOfLevels);
        this.labels = labels;
    }

    public void setTreeListener(TreeListener listener) {
        this.listener = listener;
    }

    @Override
    public View createNodeView(TreeNode node) {
        return bindGroupView(getActivity().getLayoutInflater().inflate(R.layout.toc_list_group, null), node);
    }

    @Override
    public View bindGroupView(View view, TreeNode node) {
        String[] entry = labels.get((Long) node.getId()).split("#", 2);
        ((TextView) view.findViewById(R.id.headerTitle)).setText(entry[1]);
        view.setOnClickListener(v -> {
            listener.onPageRequested(entry[0]);
            listener.onPageSelected(entry[0]);
        });
        return view;
    }
}
