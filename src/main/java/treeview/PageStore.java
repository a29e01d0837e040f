package treeview;

/** The tree of a PDF book's contents, its nodes standing for pages. */
public interface PageStore extends TreeManager {
}
