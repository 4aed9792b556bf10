package com.vector.ctrl.grid.data;

import com.vector.ctrl.grid.schema.IProvider;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A provider that allows customized rendering of cells by accepting {@link GC render context} and
 * {@link Rectangle extent}. <br/>
 * Additionally the text to use for tooltips for the cell is provided by this class.
 */
public interface ICustomCellPainter<T> extends IProvider<T> {

    /**
     * Render cell content into the target context of <code>gc</code> using defined extent <code>rect</code>
     *
     * @param gc context to be used for rendering
     * @param rect target area for rendering
     * @param element the model element that is associated with the painted cell
     * @param cellData the cell data as provided by the cell data provider
     * @param selected <code>true</code> indicates that the current cell is selected
     */
    public void paintCell(GC gc, Rectangle rect, T element, Object cellData, boolean selected);

    /**
     * Defines the preferred width of the column that contains cells rendered by this {@link ICustomCellPainter}
     */
    public int getPreferredWidth();

    /**
     * @param element the model element that is associated with the cell, for which the tooltip is requested
     * @param cellData the cell data as provided by the cell data provider
     * @return the text to use for the tooltip of the cell or <code>null</code> to indicate that no tooltip is required
     */
    public String getTooltip(T element, Object cellData);

}
