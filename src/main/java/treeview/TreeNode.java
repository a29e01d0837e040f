package treeview;

import java.util.ArrayList;
import java.util.List;

/** A node of a TreeStateManagerImpl: its id, parent and children in the order they were added. */
public class TreeNode implements tree.TreeNode {

    final Object id;
    final TreeNode parent;
    final List<TreeNode> children = new ArrayList<>();
    boolean expanded = true;

    TreeNode(Object id, TreeNode parent) {
        this.id = id;
        this.parent = parent;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public int getLevel() {
        return parent == null ? -1 : parent.getLevel() + 1;
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }
}
