/*
 * Exposes an ITreeDataSource to a JFace tree viewer by passing root and child lookups straight to
 * the data source.
 */
package com.vector.ctrl.grid.tree;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class TreeDataSourceContentProviderAdapter<T> implements ITreeContentProvider {

    private final ITreeDataSource<T> dataSource;

    public TreeDataSourceContentProviderAdapter(ITreeDataSource<T> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer's input is ignored; the roots are whatever the data source's element list
        // holds.
        return dataSource.getElements().toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // Unlike TreeDataSource.hasChildren, a null child list is not tolerated here, as toArray
        // is called on it directly.
        @SuppressWarnings("unchecked")
        List<T> children = dataSource.getChildElements((T) parentElement);
        return children.toArray();
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return dataSource.hasChildren((T) element);
    }
}
