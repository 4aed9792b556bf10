/*
 * Maps each column to an IProviderConfiguration and returns that configuration's per-column
 * providers for data, state, labels, editing, images, handlers, context menus, painting, styling
 * and double clicks. The map is stored by reference and not copied, so entries the caller adds or
 * removes later are seen by every lookup.
 */
package com.vector.ctrl.grid.schema.internal;

import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.editing.IContextMenuProvider;
import com.vector.ctrl.grid.editing.IDoubleClickProvider;
import com.vector.ctrl.grid.editing.IEditorSupport;
import com.vector.ctrl.grid.editing.IImageProvider;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.IGenericHandler;
import com.vector.ctrl.grid.schema.ILabelProvider;
import com.vector.ctrl.grid.schema.IProviderConfiguration;
import com.vector.ctrl.grid.schema.IStyleProvider;

import java.util.Map;

public class DataSchema<T> implements IDataSchema<T> {
	private final Map<IColumn<T>, IProviderConfiguration<T>> providerConfigurations;

	public DataSchema(Map<IColumn<T>, IProviderConfiguration<T>> providerMap) {
		this.providerConfigurations = providerMap;
	}

	@Override
	public ICellDataProvider<T> getDataProvider(IColumn<T> column) {
		// Only getDataProvider checks its input. A null column, or a column with no entry in the
		// map, raises IllegalStateException, and in the second case the message carries the column
		// label.
		if (column == null) {
			throw new IllegalStateException("Column may not be null.");
		}

		IProviderConfiguration<T> providerConfiguration = providerConfigurations.get(column);
		if (providerConfiguration == null) {
			throw new IllegalStateException("No provider configuration found for column " + column.getLabel());
		}

		return providerConfiguration.getDataProvider();
	}

	@Override
	public ICellStateProvider<T> getStateProvider(IColumn<T> column) {
		// This getter and the ones below expect the column to be in the map. For an absent column,
		// get yields null and the chained call throws NullPointerException rather than a
		// descriptive exception.
		return providerConfigurations.get(column).getStateProvider();
	}

	@Override
	public ILabelProvider<T> getLabelProvider(IColumn<T> column) {
		return providerConfigurations.get(column).getLabelProvider();
	}

	@Override
	public IEditorSupport<T> getEditorSupport(IColumn<T> column) {
		return providerConfigurations.get(column).getEditorSupport();
	}

	@Override
	public IImageProvider<T> getImageProvider(IColumn<T> column) {
		return providerConfigurations.get(column).getImageProvider();
	}

	@Override
	public IGenericHandler<T> getGenericHandler(IColumn<T> column) {
		return providerConfigurations.get(column).getGenericHandler();
	}

	@Override
	public IContextMenuProvider<T> getContextMenuProvider(IColumn<T> column) {
		return providerConfigurations.get(column).getContextMenuProvider();
	}

	@Override
	public ICustomCellPainter<T> getCustomCellPainter(IColumn<T> column) {
		return providerConfigurations.get(column).getCustomCellPainter();
	}

	/**
	 * The method is named for colors but returns the configuration's cell style provider.
	 */
	@Override
	public IStyleProvider<T> getColorProvider(IColumn<T> column) {
		return providerConfigurations.get(column).getCellStyleProvider();
	}

	@Override
	public IDoubleClickProvider<T> getDoubleClickProvider(IColumn<T> column) {
		return providerConfigurations.get(column).getDoubleClickProvider();
	}

}
