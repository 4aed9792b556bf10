/*
 * Adapts a table schema to NatTable's column property accessor. Column indexes select entries of
 * the schema's column list. Cell reads and writes go through the data provider that the inner
 * schema gives for that column. A column without a data provider reads as null and ignores writes.
 * Property names are lower-cased column labels.
 */
package com.vector.ctrl.grid.data.internal;

import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.ITableSchema;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;

public class TableSchemaColumnAccessor<D> implements IColumnPropertyAccessor<D> {

	private final ITableSchema<D> schema;

	public TableSchemaColumnAccessor(ITableSchema<D> tableSchema) {
		this.schema = tableSchema;
	}
	
	/**
	 * The index is not range-checked here, so the list's get decides what happens for an
	 * out-of-range value.
	 */
	private IColumn<D> getColumn(int columnIndex){
		return schema.getColumns().get(columnIndex);
	}

	public ITableSchema<D> getSchema() {
		return schema;
	}
	
	@Override
	public Object getDataValue(D rowObject, int columnIndex) {
		IColumn<D> column = getColumn(columnIndex);
		@SuppressWarnings("unchecked")
		ICellDataProvider<D> dataProvider = (ICellDataProvider<D>) schema.getSchema().getDataProvider(column);
		if (dataProvider == null){
			return null;
		}
		return dataProvider.getCellData(rowObject);
	}

	@Override
	public void setDataValue(D rowObject, int columnIndex, Object newValue) {
		IColumn<D> column = getColumn(columnIndex);
		@SuppressWarnings("unchecked")
		ICellDataProvider<D> dataProvider = (ICellDataProvider<D>) schema.getSchema().getDataProvider(column);
		if (dataProvider == null){
			return;
		}
		dataProvider.setCellData(rowObject, newValue);
	}

	@Override
	public int getColumnCount() {
		return schema.getColumns().size();
	}

	@Override
	public String getColumnProperty(int columnIndex) {		
		String label = getColumn(columnIndex).getLabel();
		// A column with no label has a null property, and getColumnIndex never finds it.
		return label == null ? null : label.toLowerCase();
	}

	@Override
	public int getColumnIndex(String propertyName) {
		// the property name is the lower case column label
		for (int i = 0; i < getColumnCount(); i++) {
			String label = getColumn(i).getLabel();
			// Matching is exact against the lower-cased label, so a column labelled "Name" is
			// found by "name" but not by "Name". With duplicate labels the first column wins, and
			// no match returns -1.
			if (label != null && label.toLowerCase().equals(propertyName)) {
				return i;
			}
		}
		return -1;
	}


}
