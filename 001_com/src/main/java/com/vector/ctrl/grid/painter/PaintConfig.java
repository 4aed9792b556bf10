package com.vector.ctrl.grid.painter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * This class stores the line style, line width and foreground color of a
 * graphical context so that they can be reapplied later.
 */
public class PaintConfig {

	/**
	 * The line style to apply.
	 */
	private final int lineStyle;

	/**
	 * The line width to apply.
	 */
	private final int lineWidth;

	/**
	 * The foreground color to apply.
	 */
	private final Color foreground;

	/**
	 * Creates a new PaintConfig object based on the given graphical context.
	 * 
	 * @param gc
	 *            The (configured) graphical context.
	 */
	public PaintConfig(GC gc) {
		// Values are read once here, so apply() restores the GC as it was at construction, not as
		// it was later changed.
		this.lineStyle = gc.getLineStyle();
		this.lineWidth = gc.getLineWidth();
		this.foreground = gc.getForeground();
	}

	/**
	 * Applies the configuration to the given graphical context.
	 * 
	 * @param gc
	 *            The graphical context to configure.
	 */
	public void apply(GC gc) {
		// Overwrites all three settings, discarding any line or color changes made on the GC in
		// between.
		gc.setLineStyle(this.lineStyle);
		gc.setLineWidth(this.lineWidth);
		gc.setForeground(this.foreground);
	}

}
