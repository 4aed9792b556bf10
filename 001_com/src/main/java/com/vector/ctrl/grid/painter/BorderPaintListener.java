/*
 * Paint listener that outlines the parent composite in the form toolkit's border color.
 */
package com.vector.ctrl.grid.painter;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Paints a border on a widget.
 */
public class BorderPaintListener implements PaintListener {
    private final FormToolkit toolkit;
    private final Composite parent;

    public BorderPaintListener(FormToolkit toolkit, Composite parent) {
        this.toolkit = toolkit;
        this.parent = parent;
    }

    @Override
    public void paintControl(PaintEvent e) {
        // Width and height are reduced by 1 because SWT outlines one pixel wider and taller than
        // the given size, which keeps the border inside the parent.
        e.gc.setForeground(toolkit.getColors().getBorderColor());

        // Draw rectangle
        e.gc.drawRectangle(0, 0, parent.getBounds().width - 1, parent.getBounds().height - 1);
    }
}
