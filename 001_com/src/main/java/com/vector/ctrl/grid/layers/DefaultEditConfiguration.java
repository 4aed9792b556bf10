/*
 * Adds editing support to a NatTable layer. configureTypedLayer registers handlers for edit
 * commands, double-clicks and checkbox double-clicks, plus the inline edit event handler.
 * configureRegistry registers the editable rule, the cell editor, a data validator and the
 * validation error style. The rule and the editor are both built from the same control context.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.behaviour.CheckboxDoubleClickCommandHandler;
import com.vector.ctrl.grid.behaviour.DoubleClickCommandHandler;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.internal.EditableRule;
import com.vector.ctrl.grid.editing.EditCellCommandHandler;
import com.vector.ctrl.grid.editing.PolymorphicCellEditor;

import org.eclipse.nebula.widgets.nattable.config.AbstractLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.validate.DefaultDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.event.InlineCellEditEventHandler;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;

/**
* Configures the edit support in the NatTable.
*/
public class DefaultEditConfiguration<D> extends AbstractLayerConfiguration<AbstractLayer>
{
	/** The context. */
	private final GridControlContext<D> context;

	/**
	 * Constructor
	 *
	 * @param ctx
	 *          control context
	 * @param selectionLayer
	 *          The selection layer (not used).
	 */
	public DefaultEditConfiguration(final GridControlContext<D> ctx, final SelectionLayer selectionLayer)
	{
		this.context = ctx;
	}

	@Override
	public void configureTypedLayer(AbstractLayer natTable)
	{
		// This handler reads the CELL_EDITABLE_RULE that configureRegistry registers, so it
		// depends on that method having run on the same registry.
		natTable.registerCommandHandler(new EditCellCommandHandler());

		// Both double-click handlers are registered on the same layer; the checkbox one is needed
		// so that Boolean cells can be toggled.
		natTable.registerCommandHandler(new DoubleClickCommandHandler<D>());
		// Needed to toggle Boolean values in grid
		natTable.registerCommandHandler(new CheckboxDoubleClickCommandHandler<D>());

		natTable.registerEventHandler(new InlineCellEditEventHandler(natTable));
	}

	@Override
	public void configureRegistry(IConfigRegistry configRegistry)
	{
		// A single EditableRule and a single PolymorphicCellEditor, both registered without
		// labels, serve all cells. Both are given the same context object.
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, new EditableRule<D>(this.context));
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new PolymorphicCellEditor<D>(
				this.context));
		// Registered without labels, so it is the validator for any cell that has no more specific
		// one.
		DefaultDataValidator dataValidator = new DefaultDataValidator();
		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, dataValidator);
		// A cell that fails validation is drawn with red foreground text. The style is registered
		// for DisplayMode.NORMAL only.
		IStyle cellStyle = new Style();
		cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_RED);
		configRegistry.registerConfigAttribute(EditConfigAttributes.VALIDATION_ERROR_STYLE, cellStyle,
				DisplayMode.NORMAL);
	}
}
