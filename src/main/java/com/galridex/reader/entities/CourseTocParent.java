package com.galridex.reader.entities;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

/** A top-level entry of a course's table of contents (a section or a lone item) with the items under it. */
public class CourseTocParent implements Parent<CourseTocItem>, java.io.Serializable {
    private final CourseTocItem item;
    private final List<CourseTocItem> childList;

    public CourseTocParent(CourseTocItem item, List<CourseTocItem> childList) {
        this.item = item;
        this.childList = childList == null ? new ArrayList<>() : childList;
    }

    public CourseTocItem getItem() { return item; }
    public List<CourseTocItem> getChildList() { return childList; }
    public boolean isInitiallyExpanded() { return false; }
}
