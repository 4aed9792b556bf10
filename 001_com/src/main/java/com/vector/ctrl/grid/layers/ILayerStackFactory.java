/*
 * Covers the building of a grid: the layer stack, the list-backed data provider and the
 * controller, all tied to one GridControlContext.
 */
package com.vector.ctrl.grid.layers;

import ca.odell.glazedlists.FilterList;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.control.IGridController;
import com.vector.ctrl.grid.data.IDataSource;
import com.vector.ctrl.grid.data.internal.IDisplay;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;

public interface ILayerStackFactory<D> {

    /**
     * Builds the whole grid around the given data layer and returns its grid and body layers
     * together.
     */
    LayerStack<D> assembleStack(GridControlContext<D> gridContext, ESelectionMode selectionMode,
            IDisplay display, DataLayer dataLayer);

    /**
     * Implementations may ignore some arguments; LayerStackFactory uses only the filter list and
     * the accessor.
     */
    ListDataProvider<D> getDataProvider(ISortModel sortModel, FilterList<D> filterList,
            IColumnPropertyAccessor<D> accessor, IDataSource<D> source);

    IGridController<D> getGridController(GridControlContext<D> gridControlContext);

}
