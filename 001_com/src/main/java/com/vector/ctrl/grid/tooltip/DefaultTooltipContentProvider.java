/*
 * Fills a tooltip composite with one label that shows the fixed text given to the constructor, so
 * the same text appears whatever cell data is passed in.
 */
package com.vector.ctrl.grid.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DefaultTooltipContentProvider implements ITooltipContentProvider {

    private final String tooltip;

    public DefaultTooltipContentProvider(String tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void createContent(Composite composite, Object cellData) {
        // FillLayout stretches the single label over the whole composite.
        composite.setLayout(new FillLayout());
        Label firstLabel = new Label(composite, SWT.NONE);
        firstLabel.setText(tooltip);
    }

}
