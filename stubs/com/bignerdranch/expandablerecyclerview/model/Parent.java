// Stand-in for bignerdranch expandable-recyclerview 3 (its served build needs the old support
// RecyclerView, not AndroidX's): a parent row of an expandable list and its children.
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

public interface Parent<C> {
    List<C> getChildList();

    boolean isInitiallyExpanded();
}
