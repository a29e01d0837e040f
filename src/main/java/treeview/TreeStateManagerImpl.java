/*
 * Keeps a tree in memory as child lists hanging from a root node, plus a map from id to node for
 * lookup; the root's null id is never listed. A node can be added only under a parent that is
 * already present. getVisibleIds walks depth-first from the root and descends only into expanded
 * nodes.
 */
package treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A tree in memory: nodes by id under an invisible root; a new node shows its children. */
public class TreeStateManagerImpl implements TreeStateManager {

    private final TreeNode root = new TreeNode(null, null);
    private final Map<Object, TreeNode> nodes = new HashMap<>();

    @Override
    public TreeNode getNode(Object id) {
        return id == null ? root : nodes.get(id);
    }

    @Override
    public void add(Object id, Object parentId) {
        TreeNode parent = getNode(parentId);
        TreeNode node = new TreeNode(id, parent);
        parent.children.add(node);
        nodes.put(id, node);
    }

    @Override
    public void collapseChildren(Object id) {
        collapse(getNode(id));
    }

    private static void collapse(TreeNode node) {
        // The node itself is folded too, so expanding it later shows its children still folded.
        node.expanded = false;
        for (TreeNode child : node.children) collapse(child);
    }

    @Override
    public void expandCollapse(Object id) {
        TreeNode node = getNode(id);
        node.expanded = !node.expanded;
    }

    @Override
    public List<Object> getVisibleIds() {
        List<Object> ids = new ArrayList<>();
        addVisible(root, ids);
        return ids;
    }

    private static void addVisible(TreeNode node, List<Object> ids) {
        // A root child A that is expanded and has child B gives [A, B]; with A folded the result
        // is [A].
        for (TreeNode child : node.children) {
            ids.add(child.id);
            if (child.expanded) addVisible(child, ids);
        }
    }
}
