/*
 * Holds the ten providers of one column, fixed at construction and returned unchanged by the
 * getters. DataSchemaBuilder creates one per associateProviderSet call. Only the data and label
 * providers are required; any other role may be null. The custom cell painter is always null when
 * the set comes from a BaseConvenienceProvider.
 */
package com.vector.ctrl.grid.schema;

import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.editing.IContextMenuProvider;
import com.vector.ctrl.grid.editing.IDoubleClickProvider;
import com.vector.ctrl.grid.editing.IEditorSupport;
import com.vector.ctrl.grid.editing.IImageProvider;

public class ProviderConfiguration<T> implements IProviderConfiguration<T> {

   private final ICellDataProvider<T> dataProvider;

   private final ILabelProvider<T> labelProvider;

   private final IEditorSupport<T> editorSupport;

   private final ICellStateProvider<T> stateProvider;

   private final IImageProvider<T> imageProvider;

   private final IGenericHandler<T> genericHandler;

   private final IContextMenuProvider<T> contextMenuProvider;

   private final ICustomCellPainter<T> cellPainter;

   private final IStyleProvider<T> styleProvider;

   private final IDoubleClickProvider<T> doubleClickProvider;

   public ProviderConfiguration(
         ICellDataProvider<T> dataProvider, ILabelProvider<T> labelProvider, IEditorSupport<T> editorSupport,
         ICellStateProvider<T> stateProvider, IImageProvider<T> imageProvider, IGenericHandler<T> genericHandler,
         IContextMenuProvider<T> contextMenuProvider, ICustomCellPainter<T> cellPainter, IStyleProvider<T> styleProvider,
         IDoubleClickProvider<T> doubleClickProvider) {
      // Either missing provider fails at construction with IllegalArgumentException, so the
      // getters for these two never return null.
      if ((dataProvider == null) || (labelProvider == null)) {
         throw new IllegalArgumentException("Data and label provider are mandatory.");
      }

      this.dataProvider = dataProvider;
      this.labelProvider = labelProvider;
      // These eight are stored as given, null included, so callers of their getters must handle
      // null.
      this.editorSupport = editorSupport;
      this.stateProvider = stateProvider;
      this.imageProvider = imageProvider;
      this.genericHandler = genericHandler;
      this.contextMenuProvider = contextMenuProvider;
      this.cellPainter = cellPainter;
      this.styleProvider = styleProvider;
      this.doubleClickProvider = doubleClickProvider;
   }

   @Override
   public ICellDataProvider<T> getDataProvider() {
      return dataProvider;
   }

   @Override
   public ILabelProvider<T> getLabelProvider() {
      return labelProvider;
   }

   @Override
   public IEditorSupport<T> getEditorSupport() {
      return editorSupport;
   }

   @Override
   public ICellStateProvider<T> getStateProvider() {
      return stateProvider;
   }

   @Override
   public IImageProvider<T> getImageProvider() {
      return imageProvider;
   }

   @Override
   public IGenericHandler<T> getGenericHandler() {
      return genericHandler;
   }

   @Override
   public IContextMenuProvider<T> getContextMenuProvider() {
      return contextMenuProvider;
   }

   @Override
   public ICustomCellPainter<T> getCustomCellPainter() {
      // null for configurations built from a BaseConvenienceProvider.
      return cellPainter;
   }

   @Override
   public IStyleProvider<T> getCellStyleProvider() {
      // Returned by IDataSchema.getColorProvider callers through the schema.
      return styleProvider;
   }

   @Override
   public IDoubleClickProvider<T> getDoubleClickProvider() {
      return doubleClickProvider;
   }
}
