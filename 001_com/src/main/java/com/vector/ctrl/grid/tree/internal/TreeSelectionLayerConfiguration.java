/*
 * Builds the selection setup for a tree grid. The selection layer gets a row-based selection model
 * that identifies rows by the data source's row IDs, and a tree-layer configuration tied to the
 * context's selection provider is added to this configuration.
 */
package com.vector.ctrl.grid.tree.internal;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.style.SelectionLayerConfiguration;

import java.io.Serializable;

import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.IRowIdAccessor;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;

/** Selection layer configuration for a tree table */
public class TreeSelectionLayerConfiguration<T> extends SelectionLayerConfiguration {

  public TreeSelectionLayerConfiguration(
      GridControlContext<T> context,
      IRowDataProvider<T> dataProvider,
      TreeLayer treeLayer,
      SelectionLayer selectionLayer) {
    // configure selectionlayer
    configureSelection(context, selectionLayer, dataProvider);
    // configure treeLayer
    this.addConfiguration(
        new TreeLayerConfiguration<>(
            context.getSelectionProvider(), dataProvider, treeLayer, context));
  }

  private void configureSelection(
      GridControlContext<T> context, SelectionLayer selectionLayer, IRowDataProvider<T> dataProvider) {
    // The trailing true allows several rows to be selected. Row IDs are looked up through
    // context.getDataSource() on each call, not once here, so the data source only has to be set
    // when rows are selected.
    selectionLayer.setSelectionModel(
        new RowSelectionModel<>(
            selectionLayer,
            dataProvider,
            new IRowIdAccessor<T>() {
              @Override
              public Serializable getRowId(T rowObject) {
                return context.getDataSource().getRowId(rowObject);
              }
            },
            true));
  }
}
