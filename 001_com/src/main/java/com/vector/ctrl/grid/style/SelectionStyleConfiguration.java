/*
 * Registers cell styles for the selection anchor in a NatTable config registry, keyed by display
 * mode and the label "selectionAnchor". In NORMAL mode the style is only a one-pixel solid
 * dark-gray border; in SELECT mode it is the same border with a gray background and white
 * foreground. configureRegistry runs four protected hooks in order. Only the anchor hook registers
 * anything, and the other three are empty here, so overriding them adds styles.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.Color;

public class SelectionStyleConfiguration extends AbstractRegistryConfiguration {
	private final Color anchorBorderColor = GUIHelper.COLOR_DARK_GRAY;
	/**
	 * One BorderStyle instance is shared by both anchor styles, so both display modes draw the
	 * same border.
	 */
	private final BorderStyle anchorBorderStyle = new BorderStyle(1, anchorBorderColor, BorderStyle.LineStyleEnum.SOLID);
	private final Color anchorBgColor = GUIHelper.COLOR_GRAY;
	private final Color anchorFgColor = GUIHelper.COLOR_WHITE;

	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		configureSelectionStyle(configRegistry);
		configureSelectionAnchorStyle(configRegistry);

		configureHeaderHasSelectionStyle(configRegistry);
		configureHeaderFullySelectedStyle(configRegistry);
	}

	/**
	 * Empty here: this configuration registers no style for plain selected cells.
	 */
	protected void configureSelectionStyle(IConfigRegistry configRegistry) {
	}

	protected void configureSelectionAnchorStyle(IConfigRegistry configRegistry) {
		Style anchorStyle = new Style();
		anchorStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, anchorBorderStyle);

		// Registered for NORMAL only. The SELECT entry below is a separate registration, so in
		// that mode the anchor also gets the gray background and white text.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, anchorStyle, "NORMAL", "selectionAnchor");

		Style anchorSelectStyle = new Style();
		anchorSelectStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, anchorBgColor);
		anchorSelectStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, anchorFgColor);
		anchorSelectStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, anchorBorderStyle);

		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, anchorSelectStyle, "SELECT",
				"selectionAnchor");
	}

	/**
	 * Both header hooks are empty too, so this class registers no header selection style.
	 */
	protected void configureHeaderHasSelectionStyle(IConfigRegistry configRegistry) {
	}

	protected void configureHeaderFullySelectedStyle(IConfigRegistry configRegistry) {
	}
}
