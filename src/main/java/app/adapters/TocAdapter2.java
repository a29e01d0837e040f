/*
 * Builds table-of-contents rows for a tree list from a map of node id to "sectionId#title"
 * strings. Each row shows its title and, in sample mode, a lock icon chosen from the listener's
 * isLocked answer. Clicking a row opens a page when it belongs to the current section; otherwise
 * it stores the new section in the static currentSectionId and asks the listener to expand it. The
 * listener is called both while binding rows and on clicks, so setListener must come before rows
 * are bound.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.PdfReaderActivity;
import com.galridex.reader.activity.ReflowReaderActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import treeview.TreeListAdapter;
import treeview.TreeManager;
import treeview.TreeNode;

public class TocAdapter2 extends TreeListAdapter {

    public interface TocListener {
        public void openPage(String sectionId);

        public void expandGroup(String sectionId);

        boolean isLocked(String type);
    }

    /**
     * Static, so every instance shares it; for the reflow reader a click overwrites it with
     * ReflowReaderActivity's current section before comparing.
     */
    public static String currentSectionId = "";
    private TocListener listener;
    /**
     * Keyed by the Long node id; each value needs a '#', or reading its title index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private Map pageTitles;
    private Drawable lockIcon;
    String readerType;

    /**
     * type is "fixed", "pdf" or any other value, which selects the reflow behaviour.
     */
    public TocAdapter2(Activity context, Set keys, TreeManager delegate, int groupResId, HashMap map, String type) {
        super(context, delegate, groupResId);
        readerType = type;
        pageTitles = map;
        lockIcon = context.getResources().getDrawable(DrawableRes.ic_lock_small);
    }

    @Override
    public View createNodeView(TreeNode item) {
        RelativeLayout view = (RelativeLayout) getActivity().getLayoutInflater().inflate(LayoutRes.toc_list_group, null);
        return bindGroupView(view, item);

    }

    @Override
    public void onNodeClicked(View view, Object groupItem) {
        // Only nodes with children reach the base click handling; row clicks themselves are
        // handled by the listener set in bindGroupView.
        if (getManager().getNode((Long) groupItem).hasChildren()) {
            super.onNodeClicked(view, groupItem);
        }
    }

    @Override
    public RelativeLayout bindGroupView(View view, final TreeNode item) {

        RelativeLayout headerViewTOC = (RelativeLayout) view;
        TextView header = (TextView) headerViewTOC.findViewById(IdRes.headerTitle);

        final long id = (Long) item.getId();
        // Entries are stored as "sectionId#title"
        String pageName = ((String) pageTitles.get(id)).split("#")[1];
        String sectionId = ((String) pageTitles.get(id)).split("#")[0];
        String spineRefId = sectionId.split("-")[0];

        header.setText(pageName);

        // The first matching case wins: fixed with its sample flag, pdf with its sample flag,
        // otherwise the reflow sample flag for any type. In each case the lock is drawn when
        // isLocked returns false for the spine part and removed when it returns true; if none
        // applies the icon is left untouched.
        if (readerType.equals("fixed") && FixedFormatReaderActivity.isSample) {
            if (!listener.isLocked(spineRefId)) {

                header.setCompoundDrawablesWithIntrinsicBounds(lockIcon, null, null, null);
                header.setCompoundDrawablePadding(5);
            } else {

                header.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                header.setCompoundDrawablePadding(0);
            }
        } else if (readerType.equals("pdf") && PdfReaderActivity.isSample) {
            if (!listener.isLocked(spineRefId)) {

                header.setCompoundDrawablesWithIntrinsicBounds(lockIcon, null, null, null);
                header.setCompoundDrawablePadding(5);
            } else {

                header.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                header.setCompoundDrawablePadding(0);
            }

        } else if (ReflowReaderActivity.sampleMode) {
            if (!listener.isLocked(spineRefId)) {

                header.setCompoundDrawablesWithIntrinsicBounds(lockIcon, null, null, null);
                header.setCompoundDrawablePadding(5);
            } else {

                header.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                header.setCompoundDrawablePadding(0);
            }
        }

        headerViewTOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sectionId = ((String) pageTitles.get(id)).split("#")[0];
                // The text after the first '-', or "no" when there is none: "ch2-p3" gives "p3",
                // "ch2" gives "no".
                final String spineRefId = sectionId.split("-").length > 1 ? sectionId.substring(sectionId.indexOf('-') + 1) : "no";
                if (!readerType.equals("fixed") && !readerType.equals("pdf")) {
                    currentSectionId = ReflowReaderActivity.currentSectionId;
                }
                // Same section: fixed and pdf readers open "no", while reflow opens the part after
                // the dash. Different section: it becomes current and its group is expanded
                // instead.
                if (currentSectionId.equals(sectionId.split("-")[0])) {
                    if (readerType.equals("fixed") || readerType.equals("pdf")) {
                        listener.openPage("no");
                    } else {
                        listener.openPage(spineRefId);
                    }
                } else {
                    currentSectionId = sectionId.split("-")[0];
                    listener.expandGroup(currentSectionId);
                }
            }
        });
        return headerViewTOC;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the tree's node ids, matching the keys of pageTitles.
        return (Long) getNodeId(position);
    }

    public void setListener(TocListener listener) {
        this.listener = listener;
    }
}
