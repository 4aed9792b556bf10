/*
 * Picks the sort indicator image for a header cell from its config labels. Up or down labels
 * choose the direction, and a SORT_SEQ_ label picks one of three numbered variants. Group headers
 * get no image, and unsorted columns get a blank placeholder. The painter is built with no fixed
 * image, so getImage decides for each cell.
 */
package com.vector.ctrl.grid.painter;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGrid;
import com.vector.ctrl.grid.context.ISortAndFilterContext;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.graphics.Image;

public class SortImagePainter extends ImagePainter {
    private IStyle style;

    public SortImagePainter(ISortAndFilterContext<?> context) {
        super(null, false);
    }

    /**
     * Reads the number after the last underscore of any label starting with SORT_SEQ_;
     * "SORT_SEQ_1" gives 1. The last such label wins, and no label gives 0. A suffix that is not a
     * number makes Integer.valueOf throw NumberFormatException.
     */
    private int sortSequence(ILayerCell cell) {
        int result = 0;
        List<String> labels = cell.getConfigLabels().getLabels();
        for (String label : labels) {
            if (label.startsWith("SORT_SEQ_")) {
                String[] parts = label.split("_");
                result = Integer.valueOf(parts[parts.length - 1]);
            }
        }
        return result;
    }

    @Override
    protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
        if (style == null) {
            style = CellStyleUtil.getCellStyle(cell, configRegistry);
        }
        LabelStack configLabels = cell.getConfigLabels();
        if (configLabels.hasLabel("COLUMN_GROUP_HEADER")) {
            // Column group headers return null, so no sort image is drawn for them.
            return null;
        }
        IImageService imageService = IImageService.getInstance();
        // Sequences 0 to 2 pick their own icon; any other number falls back to the 0 icon.
        if (configLabels.hasLabel("SORT_UP")) {
            switch (sortSequence(cell)) {
            case 0:
                return imageService.getImage(EGrid.UP_0);
            case 1:
                return imageService.getImage(EGrid.UP_1);
            case 2:
                return imageService.getImage(EGrid.UP_2);
            default:
                return imageService.getImage(EGrid.UP_0);
            }
        } else if (configLabels.hasLabel("SORT_DOWN")) {
            switch (sortSequence(cell)) {
            case 0:
                return imageService.getImage(EGrid.DOWN_0);
            case 1:
                return imageService.getImage(EGrid.DOWN_1);
            case 2:
                return imageService.getImage(EGrid.DOWN_2);
            default:
                return imageService.getImage(EGrid.DOWN_0);
            }
        } else {
            // Unsorted columns get the blank icon rather than none.
            return imageService.getImage(EGrid.BLANK8);
        }
    }
}
