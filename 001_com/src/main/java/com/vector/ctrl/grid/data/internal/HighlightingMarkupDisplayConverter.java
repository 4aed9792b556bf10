/*
 * Wraps another display converter and adds highlighting markup to its output using the base
 * class's markup processors. The wrapped converter's value is turned into a string. Summary cells
 * and values that CellHelper treats as boolean are returned without markup. Any other value has
 * the characters & < > ( ) stripped before each processor applies its markup.
 */
package com.vector.ctrl.grid.data.internal;

import com.vector.ctrl.grid.util.CellHelper;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.extension.nebula.richtext.MarkupDisplayConverter;
import org.eclipse.nebula.widgets.nattable.extension.nebula.richtext.MarkupProcessor;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class HighlightingMarkupDisplayConverter extends MarkupDisplayConverter {
	
	public HighlightingMarkupDisplayConverter(IDisplayConverter wrappedConverter) {
		// Sets the base class's wrappedConverter field, which canonicalToDisplayValue always
		// consults first.
		this.wrappedConverter = wrappedConverter;
	}
	
	@Override
	public Object canonicalToDisplayValue(final ILayerCell cell, IConfigRegistry configRegistry,
			Object canonicalValue) {
		
		final Object dv = wrappedConverter.canonicalToDisplayValue(cell, configRegistry, canonicalValue);
			
		if (dv == null) {
			return null;
		}
		
		String nv = dv.toString();	
		
		if (isSummaryCell(cell)){
			return nv; // no markup for summary cells
		}
		if (CellHelper.isBoolean(nv)){
			return nv; // no markup for Boolean cells
		}
		
		// Each processor gets the running string after stripping, so a value such as "a(b)"
		// reaches the first processor as "ab".
		for (MarkupProcessor processor : markups.values()) {
			nv = processor.applyMarkup(stripMarkup(nv));
		}
		
		return nv;
	}

	private boolean isSummaryCell(final ILayerCell cell) {
		LabelStack labels = cell.getConfigLabels();
		// A cell counts as a summary cell when its labels include either summary region label or
		// HEAD_SUMMARY.
		return labels.hasLabel("HEAD_SUMMARY_REGION") ||
				labels.hasLabel("FOOT_SUMMARY_REGION") ||
				labels.hasLabel("HEAD_SUMMARY") ||                   
				labels.hasLabel("HEAD_SUMMARY_REGION");
	}
	
	private String stripMarkup(String original) {
		return original != null ? original.replace("&", "").replace("<", "").replace(">", "").replace("(", "").replace(")", "") : original;
	}
}
