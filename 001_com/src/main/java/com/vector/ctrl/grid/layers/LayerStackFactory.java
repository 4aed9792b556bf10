/*
 * Assembles a NatTable grid. It builds a body stack whose extension points are delegated to an
 * IGridStackExtension, then a column header stack, a row header and a corner, and joins them in a
 * hover-aware grid layer. It then adds edit, freeze and column-chooser handling to that grid
 * layer. The same instance also supplies a filter-list data provider and a GridController, and it
 * keeps the last assembled grid for subclasses.
 */
package com.vector.ctrl.grid.layers;

import ca.odell.glazedlists.FilterList;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.control.GridController;
import com.vector.ctrl.grid.control.IGridController;
import com.vector.ctrl.grid.data.IDataSource;
import com.vector.ctrl.grid.data.internal.IDisplay;
import com.vector.ctrl.grid.editing.EditBindings;
import com.vector.ctrl.grid.style.CustomDisplayColumnChooserCommandHandler;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.freeze.config.DefaultFreezeGridBindings;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;

public class LayerStackFactory<T> implements ILayerStackFactory<T> {

    /**
     * Used by every body stack this factory builds. It is NO_EXTENSION when the no-argument
     * constructor is used.
     */
    private final IGridStackExtension stackExtension;

    public LayerStackFactory(IGridStackExtension stackExtension) {
        this.stackExtension = stackExtension;
    }

    public LayerStackFactory() {
        this(IGridStackExtension.NO_EXTENSION);
    }

    /**
     * Overwritten by each assembleStack call, so it holds the most recent grid. It is null before
     * the first call.
     */
    private GridLayer gridLayer;

    /**
     * Protected so subclasses can supply another body stack. Each call invokes
     * contributeConfigurations again on the context's registry.
     */
    protected IBodyLayer<T> getBodyLayer(final GridControlContext<T> context, 
            ESelectionMode selectionMode, IDisplay display) {

        // The anonymous subclass routes both hooks to stackExtension. bodyDataLayer and
        // viewportLayer below are inherited BodyLayerStack fields, read at the moment the hook
        // runs.
        BodyLayerStack bodyLayerStack = new BodyLayerStack<T>(context, selectionMode, display) {
            @Override
            protected IUniqueIndexLayer createAdditionalScrollingLayers(IUniqueIndexLayer
                    scrollingViewportLayer) {
                return stackExtension.extendStackBelowViewport(scrollingViewportLayer);
            }

            @Override
            protected ILayer createAdditionalFixedLayers(IUniqueIndexLayer
                    fixedViewport) {
                return stackExtension.extendStackAboveViewport(fixedViewport, bodyDataLayer,
                        viewportLayer, context.getConfigRegistry(), context);
            }
        };

        stackExtension.contributeConfigurations(context.getConfigRegistry());

        return bodyLayerStack;
    }

    protected IColumnHeaderStack<T> getColumnHeaderStack(final GridControlContext<T> context, 
            IBodyLayer<T> bodyLayer, DataLayer dataLayer) {
        return new ColumnHeaderStack<T>(context, bodyLayer, dataLayer);
    }

    protected ILayer getRowHeaderStack(IDataProvider dataProvider, 
            IBodyLayer<T> bodyLayer) {
        return new RowHeaderLayerStack(dataProvider, bodyLayer);
    }

    /**
     * A placeholder provider with one row, no columns and no data. One instance backs both the row
     * header and the row side of the corner.
     */
    private IDataProvider createEmptyProvider() {
        return new IDataProvider() {

            @Override
            public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
                // nothing to do, provider does not contain data anyway
            }

            @Override
            public int getRowCount() {
                return 1;
            }

            @Override
            public Object getDataValue(int columnIndex, int rowIndex) {
                return null;
            }

            @Override
            public int getColumnCount() {
                return 0;
            }
        };
    }

    @Override
    public LayerStack<T> assembleStack(final GridControlContext<T> context, ESelectionMode selectionMode,
            IDisplay display, DataLayer dataLayer) {

        IDataProvider emptyProvider = createEmptyProvider();

        IBodyLayer<T> bodyLayer = getBodyLayer(context, selectionMode, display);

        // The column header needs the body layer, so the body must be built first.
        IColumnHeaderStack<T> columnHeaderLayerStack = getColumnHeaderStack(context, bodyLayer, dataLayer);

        ILayer rowHeaderStack = getRowHeaderStack(emptyProvider, bodyLayer);

        // The corner takes its column side from the data layer's provider and its row side from
        // the empty provider.
        DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(
                dataLayer.getDataProvider(), emptyProvider);

        CornerLayer cornerLayer = new CornerLayer(new DataLayer(cornerDataProvider), rowHeaderStack, 
                columnHeaderLayerStack);

        // The body's top layer, not the stack object, becomes the body region of the grid.
        gridLayer = new HoverEventGridLayer(bodyLayer.getTopLayer(), columnHeaderLayerStack, 
                rowHeaderStack, cornerLayer, false);


        gridLayer.addConfiguration(new DefaultEditConfiguration<T>(context, 
                bodyLayer.getSelectionLayer()));
        gridLayer.addConfiguration(new EditBindings<T>(context));
        gridLayer.addConfiguration(new DefaultFreezeGridBindings());

        // The chooser is wired to the hide-show and header layers of this same stack, and always
        // to column group model 0 of the context.
        CustomDisplayColumnChooserCommandHandler displayColumnChooserCommandHandler = 
                new CustomDisplayColumnChooserCommandHandler(bodyLayer.getSelectionLayer(),
                bodyLayer.getColumnHideShowLayer(),
                columnHeaderLayerStack.getColumnHeaderLayer(),
                columnHeaderLayerStack.getColumnHeaderDataLayer(),
                columnHeaderLayerStack.getColumnGroupHeaderLayer(),
                context.getColumnGroupModel(0));

        gridLayer.registerCommandHandler(displayColumnChooserCommandHandler);

        return new LayerStack<>(gridLayer, bodyLayer);
    }

    @Override
    public ListDataProvider<T> getDataProvider(ISortModel sortModel, FilterList<T> filterList,
            IColumnPropertyAccessor<T> accessor, IDataSource<T> source) {
        // Only the filter list and the accessor are used; the sort model and the data source are
        // not read here.
        return new ListDataProvider<T>(filterList, accessor);
    }
    
    @Override
    public IGridController<T> getGridController(GridControlContext<T> context) {
        // Each call creates a new controller.
        return new GridController<>(context);
    }

    /**
     * Returns null before assembleStack has run.
     */
    protected GridLayer getGridLayer() {
        return gridLayer;
    }
}
