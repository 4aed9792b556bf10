/*
 * Specializes the layer stack factory for tree grids. It supplies a TreeBodyLayerStack as body
 * layer, a data provider over a Glazed Lists TreeList built from the filtered list, and a
 * TreeController. After the superclass assembles the stack, a listener on the column header layer
 * scrolls the first selected cell back into view shortly after each sort. The factory's tree
 * column index is copied into the context when the body layer is created, so setTreeColumnIndex
 * must be called before that.
 */
package com.vector.ctrl.grid.tree.internal;

import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.TreeList;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.control.IGridController;
import com.vector.ctrl.grid.data.IDataSource;
import com.vector.ctrl.grid.data.internal.IDisplay;
import com.vector.ctrl.grid.layers.ESelectionMode;
import com.vector.ctrl.grid.layers.IBodyLayer;
import com.vector.ctrl.grid.layers.IGridStackExtension;
import com.vector.ctrl.grid.layers.LayerStack;
import com.vector.ctrl.grid.layers.LayerStackFactory;
import com.vector.ctrl.grid.tree.ITreeDataSource;

import java.util.Optional;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.event.SortColumnEvent;
import org.eclipse.swt.widgets.Display;

public class TreeLayerStackFactory<T> extends LayerStackFactory<T> {

    /**
     * Wait in milliseconds between a sort event and the scroll back to the selection.
     */
    private static final int TIMER_DELAY_MS = 100;
    /**
     * The tree is drawn in column 0 unless setTreeColumnIndex changes it.
     */
    private int treeColumnIndex = 0;

    public TreeLayerStackFactory(IGridStackExtension gridExtension) {
        super(gridExtension);
    }

    public TreeLayerStackFactory() {
    }

    @Override
    public IBodyLayer<T> getBodyLayer(GridControlContext<T> context, ESelectionMode selectionMode, IDisplay display) {
        // Set before the body stack is built, because TreeBodyLayerStack reads this index from the
        // context when it creates the tree layer.
        context.setTreeColumnIndex(treeColumnIndex);
        return new TreeBodyLayerStack<>(context, display);
    }

    @Override
    public LayerStack<T> assembleStack(GridControlContext<T> context, ESelectionMode selectionMode, IDisplay display,
            DataLayer columnHeaderDataLayer) {

        LayerStack<T> stack = super.assembleStack(context, selectionMode, display, columnHeaderDataLayer);

        // The listener receives the assembled stack, which it later uses to reach the selection
        // and viewport layers.
        scrollToSelectionOnSort(stack);

        return stack;
    }

    private void scrollToSelectionOnSort(LayerStack<T> layerStack) {
        getGridLayer().getColumnHeaderLayer().addLayerListener(new ILayerListener() {

            @Override
            public void handleLayerEvent(ILayerEvent event) {
                if (event instanceof SortColumnEvent) {
                    // Runs the scroll 100 ms later on the SWT display thread, so it happens after
                    // this event's handling has returned rather than inside it.
                    Display.getDefault().timerExec(TIMER_DELAY_MS, new Runnable() {

                        @Override
                        public void run() {
                            // Only the first cell the selection layer returns is used; with
                            // nothing selected, nothing scrolls.
                            Optional<ILayerCell> selectedCell = layerStack.getBodyLayer().getSelectionLayer()
                                    .getSelectedCells().stream().findFirst();
                            if (selectedCell.isPresent()) {
                                layerStack.getBodyLayer().getViewportLayer()
                                        .moveCellPositionIntoViewport(selectedCell.get().getColumnPosition(),
                                                selectedCell.get().getRowPosition());
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public ListDataProvider<T> getDataProvider(ISortModel sortModel, FilterList<T> filteredList,
            IColumnPropertyAccessor<T> propertyAccessor, IDataSource<T> dataSource) {
        // The data source must implement ITreeDataSource or the cast throws ClassCastException;
        // every node starts collapsed, so only root rows show until expanded.
        TreeList<T> treeList = new TreeList<>(filteredList, new TreeListFormat<>(sortModel, (ITreeDataSource<T>) dataSource), TreeList.nodesStartCollapsed());
        // Row indexes from this provider are positions in the tree list, so the expand, collapse
        // and key handling all work on tree-list positions.
        return new ListDataProvider<>(treeList, propertyAccessor);
    }

    @Override
    public IGridController<T> getGridController(GridControlContext<T> context) {
        return new TreeController<>(context);
    }

    /**
     * @param treeColumnIndex column containing the tree
     */
    public void setTreeColumnIndex(int treeColumnIndex) {
        // Takes effect only for body layers created after this call.
        this.treeColumnIndex = treeColumnIndex;
    }

}
