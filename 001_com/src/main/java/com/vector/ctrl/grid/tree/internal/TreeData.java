/*
 * Adapts an ITreeDataSource to NatTable's ITreeData. Each index-based query first fetches the
 * element at that position in the source's element list and then asks the source about that
 * element. indexOf instead goes through the source's index provider, so positions and indexOf
 * agree only as far as that provider matches the element list.
 */
package com.vector.ctrl.grid.tree.internal;

import com.google.common.base.Strings;
import com.vector.ctrl.grid.tree.ITreeDataSource;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.tree.ITreeData;

public class TreeData<T> implements ITreeData<T> {

    private final ITreeDataSource<T> dataSource;

    public TreeData(ITreeDataSource<T> dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * One space per depth level, whatever the element: depth 3 gives three spaces and depth 0 an
     * empty string; Guava throws IllegalArgumentException for a negative depth.
     */
    public String formatDataForDepth(int depth, T element) {
        return Strings.repeat(" ", depth);
    }

    public String formatDataForDepth(int depth, int index) {
        return formatDataForDepth(depth, dataSource.getElements().get(index));
    }

    @Override
    public int getDepthOfData(T element) {
        return dataSource.depthOf(element);
    }

    @Override
    public int getDepthOfData(int index) {
        // An index outside the element list makes List.get throw IndexOutOfBoundsException; the
        // other index-based methods behave the same way.
        return dataSource.depthOf(dataSource.getElements().get(index));
    }

    @Override
    public T getDataAtIndex(int index) {
        return dataSource.getElements().get(index);
    }

    @Override
    public int indexOf(T element) {
        return dataSource.getIndexProvider().getIndex(element);
    }

    @Override
    public boolean hasChildren(T element) {
        return dataSource.hasChildren(element);
    }

    @Override
    public boolean hasChildren(int index) {
        return hasChildren(dataSource.getElements().get(index));
    }

    @Override
    public List<T> getChildren(T element) {
        return dataSource.getChildElements(element);
    }

    /**
     * The sort flag has no effect; children come back in the order the data source gives them.
     */
    @Override
    public List<T> getChildren(T element, boolean sort) {
        return getChildren(element);
    }

    @Override
    public List<T> getChildren(int index) {
        return getChildren(dataSource.getElements().get(index));
    }

    @Override
    public int getElementCount() {
        return dataSource.getElements().size();
    }

    @Override
    public boolean isValidIndex(int index) {
        // Valid indexes run from 0 to count minus one: with 4 elements, 0 through 3.
        return index >= 0 && index < getElementCount();
    }
}
