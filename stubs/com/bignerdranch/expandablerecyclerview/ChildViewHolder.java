// Stand-in for bignerdranch expandable-recyclerview 3 (its served build needs the old support
// RecyclerView, not AndroidX's): the holder of a child row.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
