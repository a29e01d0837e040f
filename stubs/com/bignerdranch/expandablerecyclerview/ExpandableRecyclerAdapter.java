// Stand-in for bignerdranch expandable-recyclerview 3 (its served build needs the old support
// RecyclerView, not AndroidX's): a RecyclerView adapter over parents whose children show while
// the parent is expanded. Rows are the parents in order, each followed by its children when open.
package com.bignerdranch.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    private List<P> parents;
    private final List<Boolean> expanded = new ArrayList<>();
    /** Each row as {parent index, child index}; the child index is -1 for a parent row. */
    private final List<int[]> rows = new ArrayList<>();

    public ExpandableRecyclerAdapter(List<P> parentList) {
        setParentList(parentList, false);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    public List<P> getParentList() {
        return parents;
    }

    public void setParentList(List<P> parentList, boolean preserveExpansionState) {
        List<Boolean> old = new ArrayList<>(expanded);
        parents = parentList;
        expanded.clear();
        for (int i = 0; i < parentList.size(); i++) {
            expanded.add(preserveExpansionState && i < old.size() ? old.get(i) : parentList.get(i).isInitiallyExpanded());
        }
        buildRows();
        notifyDataSetChanged();
    }

    private void buildRows() {
        rows.clear();
        for (int p = 0; p < parents.size(); p++) {
            rows.add(new int[]{p, -1});
            List<C> children = parents.get(p).getChildList();
            if (expanded.get(p) && children != null) {
                for (int c = 0; c < children.size(); c++) rows.add(new int[]{p, c});
            }
        }
    }

    int parentIndexAt(int adapterPosition) {
        return adapterPosition < 0 || adapterPosition >= rows.size() ? RecyclerView.NO_POSITION : rows.get(adapterPosition)[0];
    }

    private int rowOf(int parentPosition, int childPosition) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0] == parentPosition && rows.get(i)[1] == childPosition) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every parent row has view type 0 and every child row has type 1. The library asks
        // getParentViewType and getChildViewType for these, and this stub has neither.
        return rows.get(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup, viewType);
            holder.adapter = this;
            return holder;
        }
        return onCreateChildViewHolder(viewGroup, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        P parent = parents.get(row[0]);
        if (row[1] < 0) {
            PVH parentHolder = (PVH) holder;
            parentHolder.setExpanded(expanded.get(row[0]));
            onBindParentViewHolder(parentHolder, row[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, row[0], row[1], parent.getChildList().get(row[1]));
        }
    }

    public void expandParent(P parent) {
        expandParent(parents.indexOf(parent));
    }

    public void collapseParent(P parent) {
        collapseParent(parents.indexOf(parent));
    }

    public void expandParent(int parentPosition) {
        setExpanded(parentPosition, true);
    }

    public void collapseParent(int parentPosition) {
        setExpanded(parentPosition, false);
    }

    /**
     * Expanding or collapsing rebuilds every row and calls notifyDataSetChanged, so children
     * appear and vanish without animation. The library notifies only the inserted or removed child
     * range.
     */
    private void setExpanded(int parentPosition, boolean open) {
        if (parentPosition < 0 || parentPosition >= parents.size() || expanded.get(parentPosition) == open) return;
        expanded.set(parentPosition, open);
        buildRows();
        notifyDataSetChanged();
    }

    public void notifyParentDataSetChanged(boolean preserveExpansionState) {
        setParentList(parents, preserveExpansionState);
    }

    public void notifyParentChanged(int parentPosition) {
        int row = rowOf(parentPosition, -1);
        if (row >= 0) notifyItemChanged(row);
    }

    public void notifyChildChanged(int parentPosition, int childPosition) {
        int row = rowOf(parentPosition, childPosition);
        if (row >= 0) notifyItemChanged(row);
    }

    /** Keeps which parents are open, for onRestoreInstanceState. */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        boolean[] open = new boolean[expanded.size()];
        for (int i = 0; i < open.length; i++) open[i] = expanded.get(i);
        savedInstanceState.putBooleanArray("ExpandableRecyclerAdapter.ExpandedStateMap", open);
    }

    /** Opens again the parents that were open when the state was saved. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean[] open = savedInstanceState == null ? null : savedInstanceState.getBooleanArray("ExpandableRecyclerAdapter.ExpandedStateMap");
        if (open == null) return;
        for (int i = 0; i < open.length && i < expanded.size(); i++) expanded.set(i, open[i]);
        buildRows();
        notifyDataSetChanged();
    }
}
