/*
 * Collects the providers for each column into a map and turns them into a DataSchema. Each
 * associateProviderSet call wraps the providers in a ProviderConfiguration, which rejects a null
 * data or label provider. A later call for the same column replaces the earlier set. build hands
 * this builder's map to a new DataSchema.
 */
package com.vector.ctrl.grid.schema;

import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.editing.IContextMenuProvider;
import com.vector.ctrl.grid.editing.IDoubleClickProvider;
import com.vector.ctrl.grid.editing.IEditorSupport;
import com.vector.ctrl.grid.editing.IImageProvider;
import com.vector.ctrl.grid.schema.internal.DataSchema;

import java.util.HashMap;
import java.util.Map;

public class DataSchemaBuilder<T> {

   /**
    * Keyed by the column's equals and hashCode.
    */
   private final Map<IColumn<T>, IProviderConfiguration<T>> providerConfigurations = new HashMap<IColumn<T>, IProviderConfiguration<T>>();

   public DataSchemaBuilder() {
   }

   public void associateProviderSet(IColumn<T> column, ICellDataProvider<T> dataProvider, ILabelProvider<T> labelProvider, IEditorSupport<T> editorSupport,
         ICellStateProvider<T> statePresentation, IImageProvider<T> imageProvider, IGenericHandler<T> genericHandler,
         IContextMenuProvider<T> contextMenuProvider, ICustomCellPainter<T> cellPainter, IStyleProvider<T> cellStyleProvider,
         IDoubleClickProvider<T> cellDoubleClickProvider) {

      providerConfigurations.put(column, new ProviderConfiguration<T>(dataProvider, labelProvider, editorSupport, statePresentation, imageProvider, genericHandler,
            contextMenuProvider, cellPainter, cellStyleProvider, cellDoubleClickProvider));
   }

   public void associateProviderSet(IColumn<T> column, BaseConvenienceProvider<T> convenience) {
      // One convenience object fills every role except the custom cell painter, which is passed as
      // null.
      associateProviderSet(column, convenience, convenience, convenience, convenience, convenience, convenience, convenience, null, convenience, convenience);
   }

   public IDataSchema<T> build() {
      return new DataSchema<T>(providerConfigurations);
   }
}
