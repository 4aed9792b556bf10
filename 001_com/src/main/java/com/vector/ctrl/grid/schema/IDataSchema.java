/*
 * Gives, for each column, the providers that turn row objects into cell data, labels, images,
 * styles, states, editors, menus and double-click handling.
 */
package com.vector.ctrl.grid.schema;

import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.editing.IContextMenuProvider;
import com.vector.ctrl.grid.editing.IDoubleClickProvider;
import com.vector.ctrl.grid.editing.IEditorSupport;
import com.vector.ctrl.grid.editing.IImageProvider;

/**
 * An IDataSchema combines all relevant providers which are used to interpret the row objects and present columns
 */
public interface IDataSchema<D> {

   ICellDataProvider<D> getDataProvider(IColumn<D> column);

   ICellStateProvider<D> getStateProvider(IColumn<D> column);

   ILabelProvider<D> getLabelProvider(IColumn<D> column);

   IEditorSupport<D> getEditorSupport(IColumn<D> column);

   IImageProvider<D> getImageProvider(IColumn<D> column);

   IContextMenuProvider<D> getContextMenuProvider(IColumn<D> column);

   IGenericHandler<D> getGenericHandler(IColumn<D> column);

   ICustomCellPainter<D> getCustomCellPainter(IColumn<D> column);

   /**
    * Returns the column's style provider, matching IProviderConfiguration.getCellStyleProvider.
    */
   IStyleProvider<D> getColorProvider(IColumn<D> column);

   IDoubleClickProvider<D> getDoubleClickProvider(IColumn<D> column);
}
