package toc;

import treeview.TreeManager;

/** The tree of a reflowable book's contents, as its reader's contents list holds it. */
public interface TocStore extends TreeManager {
}
