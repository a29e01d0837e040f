package treeview;

/** Fills a TreeManager in reading order: a node at a level, or a child under a given node. */
public class TreeBuilder {

    private final TreeManager manager;
    private Object last;

    public TreeBuilder(TreeManager manager) {
        this.manager = manager;
    }

    /** Adds a node at a level (0 for the top) under the last node added above that level. */
    public void addNode(Object id, int level) {
        TreeNode parent = manager.getNode(last);
        while (parent.getLevel() >= level) parent = parent.parent;
        manager.add(id, parent.id);
        last = id;
    }

    /** Adds a node as the last child of parentId. */
    public void addChild(Object parentId, Object id) {
        manager.add(id, parentId);
        last = id;
    }
}
