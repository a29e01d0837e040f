package treeview;

/** A PageStore kept in memory. */
public class InMemoryPageStore extends TreeStateManagerImpl implements PageStore {
}
