/*
 * Keeps body row heights fitted to their content by running a delayed resize pass whenever the
 * table changes in ways that affect wrapping or which rows are visible. The constructor counts the
 * header rows to skip, runs a first pass, and registers listeners on the selection layer, the
 * target layer and the grid control, each of which requests another pass. A shared flag collapses
 * bursts of requests into one timer run on the display thread.
 */
package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.context.EGridEvent;
import com.vector.ctrl.grid.context.IGridListener;
import com.vector.ctrl.grid.layers.ColumnHeaderStack;
import com.vector.ctrl.grid.layers.IBodyLayer;
import com.vector.ctrl.grid.style.RowHighlightingSelectionLayerPainter;
import com.vector.ctrl.grid.util.CustomMaxCellBoundsHelper;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.event.HideRowPositionsEvent;
import org.eclipse.nebula.widgets.nattable.hideshow.event.ShowRowPositionsEvent;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.event.ColumnStructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.RowStructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOffCommand;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOnCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.RowResizeCommand;
import org.eclipse.nebula.widgets.nattable.resize.event.ColumnResizeEvent;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.nebula.widgets.nattable.viewport.event.ScrollEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class AutoResizingSelectionLayerPainter<T> extends RowHighlightingSelectionLayerPainter {
    /**
     * Replaced by each paintLayer call, so later listener events resize the layer painted most
     * recently.
     */
    private ILayer targetLayer;
    private ViewportLayer viewportLayer;
    /**
     * Set from the moment a pass is scheduled until it finishes, so requests arriving in between
     * are dropped, not queued.
     */
    private AtomicBoolean resizing;
    private static final int RESIZE_DELAY = 50;

    public AutoResizingSelectionLayerPainter(
            IBodyLayer<T> layer, GridControl<T> control, ILayer targetLayer,
            IConfigRegistry configRegistry, GridLayer gridLayer) {
        this.targetLayer = targetLayer;
        resizing = new AtomicBoolean(false);

        viewportLayer = layer.getViewportLayer();
        // One row for the column header, plus one for a column group header and one for a head
        // summary region below, so the count ends between 1 and 3.
        int headerRows = 1;
        if (((ColumnHeaderStack)gridLayer.getColumnHeaderLayer()).getProvidedLabels().contains("COLUMN_GROUP_HEADER")) {
            // column group header present
            headerRows++;
        }

        ILayer topLayer = layer.getTopLayer();
        if (topLayer instanceof CompositeLayer &&
                ((CompositeLayer)topLayer).getProvidedLabels().contains("HEAD_SUMMARY_REGION")) {
            // header summary present
            headerRows++;
        }
        // This copy is effectively final so the listeners can capture it, since headerRows is
        // reassigned above. Rows at lower local positions are never resized.
        int start = headerRows;

        scheduleAutoResize(this.targetLayer, configRegistry, start);

        layer.getSelectionLayer().addLayerListener(new ILayerListener() {
            @Override
            public void handleLayerEvent(ILayerEvent event) {
                // Refreshes change the rows or columns, and column resizes change the width text
                // wraps to, so preferred heights may change.
                if (event instanceof RowStructuralRefreshEvent
                        || event instanceof ColumnStructuralRefreshEvent
                        || event instanceof ColumnResizeEvent) {
                    scheduleAutoResize(AutoResizingSelectionLayerPainter.this.targetLayer, configRegistry, start);
                }
            }
        });

        this.targetLayer.addLayerListener(new ILayerListener() {
            @Override
            public void handleLayerEvent(ILayerEvent event) {
                // These events bring other rows into view, and only rows in view are measured.
                if (event instanceof ScrollEvent
                        || event instanceof ShowRowPositionsEvent
                        || event instanceof HideRowPositionsEvent) {
                    scheduleAutoResize(AutoResizingSelectionLayerPainter.this.targetLayer, configRegistry, start);
                }
            }
        });

        control.addListener(new IGridListener() {
            @Override
            public EnumSet<EGridEvent> getSubjects() {
                return EnumSet.of(EGridEvent.AFTER_STRUCTURAL_MODIFICATION, EGridEvent.USER_PREF_MODIFICATION);
            }

            @Override
            public void onEvent(EGridEvent event) {
                scheduleAutoResize(AutoResizingSelectionLayerPainter.this.targetLayer, configRegistry, start);
            }
        });
    }

    @Override
    public void paintLayer(
            final ILayer layer, GC gc, int xOffset, int yOffset, Rectangle rectangle, IConfigRegistry configRegistry) {
        this.targetLayer = layer;
        super.paintLayer(layer, gc, xOffset, yOffset, rectangle, configRegistry);
    }

    private void scheduleAutoResize(ILayer layer, IConfigRegistry configRegistry, int start) {
        if (!resizing.get()) {
            resizing.set(true);
            Display.getDefault().timerExec(RESIZE_DELAY, new Runnable() {
                @Override
                public void run() {
                    // The cast requires the layer to be an SWT widget. A disposed one skips the
                    // pass, but the flag is still cleared below.
                    if (!((Widget)layer).isDisposed()) {
                        // Starting at 0 forces at least one pass unless there are no rows. New
                        // heights change how many rows fit, so passes repeat until the count
                        // holds, for example 20 rows, then 15, then 15 again ends the loop.
                        int lastRowCount = 0;
                        // repeat until resizing no longer changes the row count
                        for (int rowCount = layer.getRowCount(); rowCount != lastRowCount; rowCount = layer.getRowCount()) {
                            lastRowCount = rowCount;
                            // With start 2, rowCount 22 and the viewport scrolled by 40, this
                            // yields positions 42 to 61, and row r reads entry r - start.
                            int[] viewportPositions = IntStream.range(viewportLayer.localToUnderlyingRowPosition(start), viewportLayer.localToUnderlyingRowPosition(rowCount)).toArray();
                            // With the viewport off, the layer exposes all rows, so the underlying
                            // positions address the intended rows while measuring and resizing.
                            layer.doCommand(new TurnViewportOffCommand());
                            int[] rowHeights = CustomMaxCellBoundsHelper.getPreferredNarrowRowHeights(configRegistry, layer, viewportPositions);
                            IntStream.range(start, rowCount).forEach(row -> {
                                // Only rows whose height changes get a command, which avoids
                                // needless resize events.
                                if (layer.getRowHeightByPosition(viewportPositions[row - start]) != rowHeights[row - start]) {
                                    layer.doCommand(new RowResizeCommand(layer, viewportPositions[row - start], rowHeights[row - start]));
                                }
                            });
                            // The viewport is turned back on before the loop condition reads the
                            // row count again.
                            layer.doCommand(new TurnViewportOnCommand());
                        }
                    }
                    resizing.set(false);
                }
            });
        }
    }
}
