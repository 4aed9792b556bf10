// Stand-in for NatTable's GlazedLists extension (no version of it is served by any registry): the tree
// row model that expands and collapses the nodes of a GlazedLists TreeList.
package org.eclipse.nebula.widgets.nattable.extension.glazedlists.tree;

import ca.odell.glazedlists.TreeList;

import java.util.Collections;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.tree.AbstractTreeRowModel;

/**
 * Expands and collapses nodes in the {@link TreeList} itself: the tree list then holds the visible
 * rows only, so the methods that change the expansion return no row indexes for the tree layer to
 * hide or show (it just rereads the rows).
 * <p>
 * Every expand and collapse, by index, by element or of many nodes at once, goes through
 * {@link #expand(Object)} or {@link #collapse(Object)}, so a subclass sees each of them there.
 */
public class GlazedListTreeRowModel<T> extends AbstractTreeRowModel<T> {

    private final TreeList<T> treeList;

    /** Index of the element being expanded or collapsed by index, -1 if none: saves a search. */
    private int indexHint = -1;

    public GlazedListTreeRowModel(GlazedListTreeData<T> treeData) {
        super(treeData);
        this.treeList = treeData.getTreeList();
    }

    @Override
    public boolean isCollapsed(int index) {
        return !getTreeData().isValidIndex(index) || !treeList.isExpanded(index);
    }

    @Override
    public List<Integer> expand(int index) {
        return expandOrCollapse(index, true);
    }

    @Override
    public List<Integer> collapse(int index) {
        return expandOrCollapse(index, false);
    }

    /**
     * Expands the element's node, if it is visible.
     */
    @Override
    public List<Integer> expand(T object) {
        setExpanded(object, true);
        return Collections.emptyList();
    }

    /**
     * Collapses the element's node, if it is visible.
     */
    @Override
    public List<Integer> collapse(T object) {
        setExpanded(object, false);
        return Collections.emptyList();
    }

    @Override
    public List<Integer> expandAll() {
        return expandToLevel(Integer.MAX_VALUE);
    }

    @Override
    public List<Integer> collapseAll() {
        // A node below a collapsed one has no index and could not be collapsed: all are shown first.
        expandAll();
        // Backwards, so the nodes still to visit keep their indexes.
        for (int index = treeList.size() - 1; index >= 0; index--) {
            if (treeList.hasChildren(index) && treeList.isExpanded(index)) {
                collapse(index);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Expands every node with a depth below the level.
     */
    @Override
    public List<Integer> expandToLevel(int level) {
        // The list grows while the loop runs, so the children just shown are visited too.
        for (int index = 0; index < treeList.size(); index++) {
            expandIfBelowLevel(index, level);
        }
        return Collections.emptyList();
    }

    /**
     * Expands the node and the nodes below it with a depth below the level.
     */
    @Override
    public List<Integer> expandToLevel(int parentIndex, int level) {
        if (getTreeData().isValidIndex(parentIndex)) {
            int parentDepth = treeList.depth(parentIndex);
            expandIfBelowLevel(parentIndex, level);
            for (int index = parentIndex + 1; index < treeList.size() && treeList.depth(index) > parentDepth; index++) {
                expandIfBelowLevel(index, level);
            }
        }
        return Collections.emptyList();
    }

    private void expandIfBelowLevel(int index, int level) {
        if (treeList.depth(index) < level && treeList.hasChildren(index) && !treeList.isExpanded(index)) {
            expand(index);
        }
    }

    private List<Integer> expandOrCollapse(int index, boolean expand) {
        if (!getTreeData().isValidIndex(index)) {
            return Collections.emptyList();
        }
        indexHint = index;
        try {
            T object = treeList.get(index);
            return expand ? expand(object) : collapse(object);
        } finally {
            indexHint = -1;
        }
    }

    private void setExpanded(T object, boolean expanded) {
        // The list may be shared with threads that change the data, so it is changed under its lock.
        treeList.getReadWriteLock().writeLock().lock();
        try {
            int index = indexHint >= 0 && indexHint < treeList.size() && treeList.get(indexHint) == object
                    ? indexHint : treeList.indexOf(object);
            if (index >= 0 && treeList.isExpanded(index) != expanded) {
                treeList.setExpanded(index, expanded);
            }
        } finally {
            treeList.getReadWriteLock().writeLock().unlock();
        }
    }
}
