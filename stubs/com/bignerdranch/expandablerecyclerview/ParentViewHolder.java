// Stand-in for bignerdranch expandable-recyclerview 3 (its served build needs the old support
// RecyclerView, not AndroidX's): the holder of a parent row, which opens and closes its children.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {

    ExpandableRecyclerAdapter<?, ?, ?, ?> adapter;
    private boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (!shouldItemViewClickToggleExpansion()) return;
            if (expanded) collapseView(); else expandView();
        });
    }

    /** Whether a tap on the row opens or closes it; a holder that handles taps itself answers false. */
    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void onExpansionToggled(boolean expanded) {
    }

    public int getParentAdapterPosition() {
        return adapter == null ? RecyclerView.NO_POSITION : adapter.parentIndexAt(getAdapterPosition());
    }

    public void expandView() {
        setExpanded(true);
        onExpansionToggled(false);
        if (adapter != null) adapter.expandParent(getParentAdapterPosition());
    }

    public void collapseView() {
        setExpanded(false);
        onExpansionToggled(true);
        if (adapter != null) adapter.collapseParent(getParentAdapterPosition());
    }
}
