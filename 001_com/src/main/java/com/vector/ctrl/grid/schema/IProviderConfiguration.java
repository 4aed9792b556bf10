/*
 * Holds the set of providers for a single column, one getter per role. ProviderConfiguration
 * requires the data and label providers to be non-null, so the other getters may return null.
 */
package com.vector.ctrl.grid.schema;

import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.editing.IContextMenuProvider;
import com.vector.ctrl.grid.editing.IDoubleClickProvider;
import com.vector.ctrl.grid.editing.IEditorSupport;
import com.vector.ctrl.grid.editing.IImageProvider;

public interface IProviderConfiguration<T> {

   ICellDataProvider<T> getDataProvider();

   ICellStateProvider<T> getStateProvider();

   ILabelProvider<T> getLabelProvider();

   IEditorSupport<T> getEditorSupport();

   IImageProvider<T> getImageProvider();

   IGenericHandler<T> getGenericHandler();

   IContextMenuProvider<T> getContextMenuProvider();

   ICustomCellPainter<T> getCustomCellPainter();

   IStyleProvider<T> getCellStyleProvider();

   IDoubleClickProvider<T> getDoubleClickProvider();
}
