package tree;

import java.util.List;

/** A tree of nodes, some of them collapsed: the nodes it shows and the switch between shown and hidden children. */
public interface TreeModel {

    TreeNode getNode(Object id);

    /** The ids of the nodes that show, top to bottom: each node, then its children when it is expanded. */
    List<Object> getVisibleIds();

    /** Shows the node's children if they are hidden, else hides them. */
    void expandCollapse(Object id);
}
