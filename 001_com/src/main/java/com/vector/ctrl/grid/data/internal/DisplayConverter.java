/*
 * Converts grid cell values into what NatTable displays. Strings and Booleans pass through
 * unchanged, and null becomes an empty string. Any other value is labelled by the label provider
 * that the context's data schema gives for the cell's column. Conversion back to canonical is the
 * identity, and the single-argument overloads are the fallback.
 */
package com.vector.ctrl.grid.data.internal;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.ILabelProvider;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class DisplayConverter<D> implements IDisplayConverter{

	private final GridControlContext<D> context;
	
	public DisplayConverter(GridControlContext<D> context){
		this.context = context;
	}

	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
		return canonicalValue;
	}

	@Override
	public Object displayToCanonicalValue(Object displayValue) {
		return displayValue;
	}

	@Override
	public Object canonicalToDisplayValue(ILayerCell cell, IConfigRegistry registry, Object canonicalValue) {
			
		// Strings and Booleans are passed through unformatted
		if (canonicalValue instanceof String || canonicalValue instanceof Boolean){
			return canonicalValue;
		}
		return canonicalValue == null ? "" : mapToDisplayValue(cell, canonicalValue);
	}

	/**
	 * With no label provider the value comes back unchanged. For example, an Integer 5 stays the
	 * Integer 5 rather than becoming the string "5".
	 */
	private Object mapToDisplayValue(ILayerCell cell, Object canonicalValue) {
		IColumn column = context.columnAtIndex(cell.getColumnIndex());
		ILabelProvider labelProvider = context.getDataSchema().getLabelProvider(column);
		if (labelProvider != null){
			// The label is computed from the cell's own data value, not from the canonicalValue
			// argument.
			return labelProvider.getLabel(cell.getDataValue());
		}
		return canonicalToDisplayValue(canonicalValue);
	}

	@Override
	public Object displayToCanonicalValue(ILayerCell cell, IConfigRegistry registry, Object displayValue) {
		return displayToCanonicalValue(displayValue);
	}

}
