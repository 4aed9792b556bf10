/*
 * Fills a grid tooltip from the state of the cell under an SWT event: subclasses supply
 * getCellState and may override ignore to skip events. Extended states build their own focusable
 * content, while plain states add content only when they carry a non-empty description, shown next
 * to their image.
 */
package com.vector.ctrl.grid;

import com.google.common.base.Strings;
import com.vector.ctrl.grid.schema.ICellState;
import com.vector.ctrl.grid.schema.IExtendedCellState;
import com.vector.ctrl.grid.tooltip.IToolTip;
import com.vector.ctrl.grid.util.StyleUtil;

import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public abstract class GridConsistencyTooltip implements BiConsumer<Event, IToolTip> {

    @Override
    public void accept(Event event, IToolTip iToolTip) {
        if (ignore(event)) {
            return;
        }

        ICellState cellState = getCellState(event);

        if (cellState instanceof IExtendedCellState) {
            // Passes the state's own content builder to the tooltip instead of creating widgets
            // here.
            iToolTip.focusable(((IExtendedCellState) cellState)::createTooltipContent);
        } else if (cellState != null) {
            // A null state, or a null or empty description, adds nothing to the tooltip.
            if (!Strings.isNullOrEmpty(cellState.getDescription())) {
                createDescriptionTooltip(cellState, iToolTip);
            }
        }
    }

    private void createDescriptionTooltip(ICellState cellState, IToolTip iToolTip) {
        iToolTip.custom(cmp -> {
            Image image = cellState.getImage();
            // A missing or fully transparent image is left out, so the text alone fills the
            // composite; otherwise a two-column grid puts the image before the text, and both
            // labels copy the composite's background.
            if (image != null && !StyleUtil.isTransparent(image.getImageData())) {
                cmp.setLayout(new GridLayout(2, false));
                Label imgLabel = new Label(cmp, SWT.NONE);
                imgLabel.setImage(image);
                imgLabel.setBackground(cmp.getBackground());
            } else {
                cmp.setLayout(new FillLayout());
            }
            Label descriptionLabel = new Label(cmp, SWT.NONE);
            descriptionLabel.setText(cellState.getDescription());
            descriptionLabel.setBackground(cmp.getBackground());
        });
    }

    protected boolean ignore(Event event) {
        return false;
    }

    protected abstract ICellState getCellState(Event event);

}
