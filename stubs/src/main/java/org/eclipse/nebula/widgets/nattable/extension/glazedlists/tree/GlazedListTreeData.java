// Stand-in for NatTable's GlazedLists extension (no version of it is served by any registry): the tree
// data read from a GlazedLists TreeList.
package org.eclipse.nebula.widgets.nattable.extension.glazedlists.tree;

import ca.odell.glazedlists.TreeList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.tree.ITreeData;

/**
 * The tree structure of a {@link TreeList}. Indexes are indexes in the tree list, which holds the
 * visible nodes only (the children of a collapsed node are not in it, they have no index); the
 * children of an element are found also when they are not visible.
 */
public class GlazedListTreeData<T> implements ITreeData<T> {

    private final TreeList<T> treeList;

    public GlazedListTreeData(TreeList<T> treeList) {
        this.treeList = treeList;
    }

    TreeList<T> getTreeList() {
        return treeList;
    }

    @Override
    public int getDepthOfData(T object) {
        return getDepthOfData(indexOf(object));
    }

    @Override
    public int getDepthOfData(int index) {
        return isValidIndex(index) ? treeList.depth(index) : 0;
    }

    @Override
    public T getDataAtIndex(int index) {
        return isValidIndex(index) ? treeList.get(index) : null;
    }

    @Override
    public int indexOf(T child) {
        return treeList.indexOf(child);
    }

    @Override
    public boolean hasChildren(T object) {
        TreeList.Node<T> node = findNode(object);
        return node != null && !node.getChildren().isEmpty();
    }

    @Override
    public boolean hasChildren(int index) {
        return isValidIndex(index) && treeList.hasChildren(index);
    }

    @Override
    public List<T> getChildren(T object) {
        return getChildren(object, false);
    }

    @Override
    public List<T> getChildren(T object, boolean fullDepth) {
        List<T> children = new ArrayList<>();
        TreeList.Node<T> node = findNode(object);
        if (node != null) {
            addChildren(node, fullDepth, children);
        }
        return children;
    }

    @Override
    public List<T> getChildren(int index) {
        List<T> children = new ArrayList<>();
        if (isValidIndex(index)) {
            addChildren(treeList.getTreeNode(index), false, children);
        }
        return children;
    }

    @Override
    public int getElementCount() {
        return treeList.size();
    }

    @Override
    public boolean isValidIndex(int index) {
        return index >= 0 && index < treeList.size();
    }

    private void addChildren(TreeList.Node<T> node, boolean fullDepth, List<T> children) {
        for (TreeList.Node<T> child : node.getChildren()) {
            children.add(child.getElement());
            if (fullDepth) {
                addChildren(child, true, children);
            }
        }
    }

    /**
     * @return the node of the element: the visible one at its index, else the one found below the
     *         roots; null if the element is not in the tree
     */
    private TreeList.Node<T> findNode(T object) {
        int index = indexOf(object);
        if (index >= 0) {
            return treeList.getTreeNode(index);
        }
        return findNode(treeList.getRoots(), object);
    }

    private TreeList.Node<T> findNode(List<TreeList.Node<T>> nodes, T object) {
        for (TreeList.Node<T> node : nodes) {
            if (object == null ? node.getElement() == null : object.equals(node.getElement())) {
                return node;
            }
            TreeList.Node<T> found = findNode(node.getChildren(), object);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
