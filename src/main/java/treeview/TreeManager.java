package treeview;

import tree.TreeModel;

/** A tree that nodes are added to (TreeBuilder) and whose branches can be folded. */
public interface TreeManager extends TreeModel {

    @Override
    TreeNode getNode(Object id);

    /** Adds a node under a parent (null: at the top), after the parent's other children. */
    void add(Object id, Object parentId);

    /** Hides the children of the node, and theirs, so that only the node shows. */
    void collapseChildren(Object id);
}
