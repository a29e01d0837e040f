package toc;

import treeview.TreeBuilder;

/** Fills a TocStore as the contents are read: the TreeBuilder of a reflowable book. */
public class TocIndex extends TreeBuilder {

    public TocIndex(TocStoreImpl store) {
        super(store);
    }
}
