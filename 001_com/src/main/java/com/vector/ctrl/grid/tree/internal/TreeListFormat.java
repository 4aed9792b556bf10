/*
 * Tells a Glazed Lists TreeList how to place elements: paths come from the data source's parent
 * links, every element may have children, and siblings at any depth share one comparator.
 */
package com.vector.ctrl.grid.tree.internal;

import ca.odell.glazedlists.TreeList;

import com.vector.ctrl.grid.tree.ITreeDataSource;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;

public class TreeListFormat<T> implements TreeList.Format<T> {

  private final ITreeDataSource<T> dataSource;
  private final ISortModel sortModel;

  public TreeListFormat(ISortModel sortModel, ITreeDataSource<T> dataSource) {
    this.dataSource = dataSource;
    this.sortModel = sortModel;
  }

  @Override
  public void getPath(List<T> path, T element) {
    path.add(element);
    T parent = dataSource.getParent(element);
    while (parent != null) {
      path.add(parent);
      parent = dataSource.getParent(parent);
    }
    // Walking up adds the element and then its ancestors, e.g. [leaf, mid, root]; reversing gives
    // the root-first order a path needs.
    Collections.reverse(path);
  }

  @Override
  public boolean allowsChildren(T element) {
    return true;
  }

  @Override
  public Comparator<? super T> getComparator(int depth) {
    return new SortableTreeComparator<>(
        dataSource.getComparator(), sortModel, dataSource.getInOrderComparator());
  }
}
