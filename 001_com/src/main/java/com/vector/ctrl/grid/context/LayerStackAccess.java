/*
 * Gives access to the hide/show and viewport layers of a grid's layer stack: counts hidden columns
 * and reads or sets the viewport origin as an (x, y) pixel pair. The getters use the stored layers
 * without checks, so the matching setter must be called first.
 */
package com.vector.ctrl.grid.context;

import com.vector.cfg.util.Pair;

import org.eclipse.nebula.widgets.nattable.coordinate.PixelCoordinate;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

/**
 * Access specific parts of the {@link ILayer} structure.
 *
 */
public class LayerStackAccess {

    private ColumnHideShowLayer columnHideShowLayer;
    private ViewportLayer viewportLayer;


    public int getNumberOfHiddenColumns() {
        return this.columnHideShowLayer.getHiddenColumnIndexes().size();
    }

    public void setColumnHideShowLayer(ColumnHideShowLayer columnHideShowLayer) {
        this.columnHideShowLayer = columnHideShowLayer;
    }

    /**
     * First holds the x coordinate, second the y coordinate, both in pixels.
     */
    public Pair<Integer, Integer> getViewOrigin() {
        PixelCoordinate origin = this.viewportLayer.getOrigin();
        return new Pair<Integer, Integer>(origin.getX(), origin.getY());
    }

    /**
     * Sets x from first and y from second, in that order.
     */
    public void setViewOrigin(Pair<Integer, Integer> newOrigin) {
        this.viewportLayer.setOriginX(newOrigin.getFirst());
        this.viewportLayer.setOriginY(newOrigin.getSecond());
    }

    public void setViewportLayer(ViewportLayer viewportLayer) {
        this.viewportLayer = viewportLayer;
    }
}
