package treeview;

/** The tree of a table of contents, as the store's contents screen holds it. */
public interface TreeStateManager extends TreeManager {
}
