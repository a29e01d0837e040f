package toc;

import treeview.TreeStateManagerImpl;

/** A TocStore kept in memory. */
public class TocStoreImpl extends TreeStateManagerImpl implements TocStore {
}
