/*
 * Builds the NatTable body layer stack for a grid context and exposes its layers and column
 * mappings. Data flows from the context's list data provider through a data layer, a GlazedLists
 * event layer, column reorder, column-group collapse, hide/show and selection layers, then a
 * viewport and freeze composite. Subclasses may insert layers between the selection layer and the
 * viewport, and above the freeze composite. Column queries convert between indexes and positions
 * through the reorder and hide/show layers. The expansion methods do nothing here.
 */
package com.vector.ctrl.grid.layers;

import com.vector.cfg.util.Pair;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.internal.IDisplay;
import com.vector.ctrl.grid.editing.ColumnHeaderContextMenuConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.nebula.widgets.nattable.coordinate.PixelCoordinate;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupExpandCollapseLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

public class BodyLayerStack<T> extends AbstractLayerTransform implements IBodyLayer<T> {

    private final SelectionLayer selectionLayer;

    private final ColumnHideShowLayer columnHideShowLayer;

    protected final ViewportLayer viewportLayer;

    protected final GridControlContext<T> context;

    protected final DataLayer bodyDataLayer;

    /**
     * The freeze composite, below any layers added by createAdditionalFixedLayers.
     */
    private final IUniqueIndexLayer coreTopLayer;

    private final ColumnReorderLayer columnReorderLayer;

    /**
     * Kept so that each new Transaction is built on it.
     */
    private final GlazedListsEventLayer<T> glazedListsEventLayer;

    @SuppressWarnings("unchecked")
    public BodyLayerStack(GridControlContext<T> context, ESelectionMode mode, IDisplay display) {
        this.context = context;

        // The cast assumes the context supplies a ListDataProvider.
        ListDataProvider<T> dataProvider = (ListDataProvider<T>) context.getDataProvider();
        bodyDataLayer = new DataLayer(dataProvider);
        // data layer edit command handler
        bodyDataLayer.registerCommandHandler(new MultiUpdateDataCommandHandler(context, bodyDataLayer, display));

        bodyDataLayer.setConfigLabelAccumulator(new DataLayerLabelAccumulator<>(context));
        bodyDataLayer.addConfiguration(new ColumnHeaderContextMenuConfiguration<>(context));

        // Listens to the sorted list, or in a tree to the tree list the rows come from, so list
        // changes (there also expand and collapse) reach the layers above.
        glazedListsEventLayer = new GlazedListsEventLayer<>(bodyDataLayer,
                context.getTreeList() != null ? context.getTreeList() : context.getSortedList());

        columnReorderLayer = new ColumnReorderLayerWithFrozenColumns(context, glazedListsEventLayer);

        ColumnGroupExpandCollapseLayer columnGroupExpandCollapseLayer = new ColumnGroupExpandCollapseLayer(
                columnReorderLayer, context.getColumnGroupModel(0));
        columnHideShowLayer = new ColumnHideShowLayer(columnGroupExpandCollapseLayer);
        // The selection mode builds the selection layer and wires its selection provider to the
        // data provider and context.
        selectionLayer = mode.createSelectionLayer(columnHideShowLayer);
        mode.setSelectionProvider(selectionLayer, dataProvider, context);

        // Layers from this hook sit between the selection layer and the viewport.
        IUniqueIndexLayer additionalScrollingLayers = createAdditionalScrollingLayers(selectionLayer);
        viewportLayer = new ViewportLayer(additionalScrollingLayers);

        // The freeze layer and the composite use the selection layer directly, not the added
        // scrolling layers.
        FreezeLayer freezeLayer = new FreezeLayer(selectionLayer);
        coreTopLayer = new CompositeFreezeLayer(freezeLayer, viewportLayer, selectionLayer);

        // Layers from this hook sit above the freeze composite and become the top of the stack
        // through setUnderlyingLayer.
        ILayer additionalFixedLayers = createAdditionalFixedLayers(coreTopLayer);

        setUnderlyingLayer(additionalFixedLayers);
    }

    /**
     * Adds no layers by default; an override must return a layer built on the given one.
     */
    protected IUniqueIndexLayer createAdditionalScrollingLayers(IUniqueIndexLayer scrolledLayer) {
        return scrolledLayer;
    }

    protected ILayer createAdditionalFixedLayers(IUniqueIndexLayer scrollLayer) {
        return scrollLayer;
    }

    @Override
    public SelectionLayer getSelectionLayer() {
        return selectionLayer;
    }

    @Override
    public ColumnHideShowLayer getColumnHideShowLayer() {
        return columnHideShowLayer;
    }

    @Override
    public int getNumberOfHiddenColumns() {
        // Counts hidden columns by their indexes.
        return columnHideShowLayer.getHiddenColumnIndexes().size();
    }

    @Override
    public Pair<Integer, Integer> getViewOrigin() {
        PixelCoordinate origin = viewportLayer.getOrigin();
        // Returns the viewport's pixel origin as (x, y).
        return new Pair<>(origin.getX(), origin.getY());
    }

    @Override
    public void setViewOrigin(Pair<Integer, Integer> origin) {
        // Else the viewport moves a row revealed before (e.g. by a selection) back into view.
        viewportLayer.setKeepInViewportRowPosition(-1);
        // X is set before Y; both come from the pair in that order.
        viewportLayer.setOriginX(origin.getFirst());
        viewportLayer.setOriginY(origin.getSecond());
    }

    @Override
    public ILayer getTopLayer() {
        return this.getUnderlyingLayer();
    }

    @Override
    public ViewportLayer getViewportLayer() {
        return viewportLayer;
    }

    @Override
    public ILayer getCoreTopLayer() {
        return coreTopLayer;
    }

    @Override
    public List<Integer> getAllColumnIndexes() {
        // Index order from the reorder layer, which lies below the hide/show layer, so hidden
        // columns are included.
        return columnReorderLayer.getColumnIndexOrder();
    }

    @Override
    public List<Integer> getColumnIndexes() {
        // Only visible columns, in display order: each hide/show position 0 to count minus 1 is
        // mapped to its index.
        return IntStream.range(0, columnHideShowLayer.getColumnCount())
                .map(columnHideShowLayer::getColumnIndexByPosition)
                .boxed()
                .collect(Collectors.toList());
    }

    @Override
    public Object getCellValue(int row, int column) {
        // DataLayer takes the column first, so the arguments swap order here.
        return bodyDataLayer.getDataValue(column, row);
    }

    @Override
    public DataLayer getBodyDatalayer() {
        return bodyDataLayer;
    }

    @Override
    public Transaction transaction() {
        return new Transaction(glazedListsEventLayer);
    }

    @Override
    public List<T> getExpandedElements(List<T> backbone) {
        // Always empty, whatever backbone is passed.
        return Collections.emptyList();
    }

    @Override
    public void setExpandedElements(List<T> list) {
        // Do nothing
    }

    @Override
    public Integer getColumnPosition4Index(final int columnIndex) {
        // -1 means the reorder layer does not know the index.
        final int columnPosition = columnReorderLayer.getColumnPositionByIndex(columnIndex);
        if (columnPosition == -1 || columnHideShowLayer.isColumnIndexHidden(columnIndex)) {
            return null;
        }
        // Gets the visible position, which also skips columns of collapsed groups. For example, if
        // position 1 is hidden, reorder position 2 becomes 1.
        int localPosition = columnHideShowLayer.getColumnPositionByIndex(columnIndex);
        return localPosition == -1 ? null : localPosition;
    }
}
