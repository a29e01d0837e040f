package tree;

/** One entry of a tree: its id, its depth (0 for the top) and whether its children show. */
public interface TreeNode {

    Object getId();

    int getLevel();

    boolean hasChildren();

    boolean isExpanded();
}
