/*
 * Mouse action for header cells that either opens a filter box or sorts the column. It resolves
 * the clicked position to a column index and its column; a click on the filter icon builds a
 * FilterBox with the contributions and filter builder supplied by subclasses and shows it at the
 * click point on screen. Any other click on a sortable column sends a sort command and then fires
 * a user-preference event. Columns that do not support sort and filter ignore the click.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.EGridEvent;
import com.vector.ctrl.grid.context.IDataContext;
import com.vector.ctrl.grid.context.IGridStructure;
import com.vector.ctrl.grid.context.ISortAndFilterContext;
import com.vector.ctrl.grid.filter.IFilterBoxContribution;
import com.vector.ctrl.grid.filter.IFilterBuilder;
import com.vector.ctrl.grid.filter.internal.FilterBox;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.util.CellHelper;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.sort.command.SortColumnCommand;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractSortOrFilterColumnAction<D> implements IMouseAction {

	protected final IGridStructure<D> gridStructure;

	protected final ISortAndFilterContext<D> sortAndFilterContext;

	protected final IDataContext<D> dataContext;

	/**
	 * Passed to SortColumnCommand; true adds this column to the existing sort instead of replacing
	 * it.
	 */
	protected final boolean accumulate;

	public AbstractSortOrFilterColumnAction(ISortAndFilterContext<D> sortAndFilterContext, IGridStructure<D> dataPreferences, IDataContext<D> dataContext, boolean accumulate) {
		this.gridStructure = dataPreferences;
		this.sortAndFilterContext = sortAndFilterContext;
		this.dataContext = dataContext;
		this.accumulate = accumulate;
	}

	@Override
	public void run(final NatTable natTable, MouseEvent event) {
		NatEventData natEventData = (NatEventData) event.data;
		final int columnPosition = natEventData.getColumnPosition();
        ILayer bodyLayer = natEventData.getNatTable().getLayer();
		final ILayerCell cell = natTable.getCellByPosition(columnPosition, ((NatEventData) event.data).getRowPosition());
		// The clicked position is converted to an index through the NatTable's top layer, since
		// gridStructure looks columns up by index.
		final int columnIndex = bodyLayer.getColumnIndexByPosition(columnPosition);
		final IColumn column = gridStructure.columnAtIndex(columnIndex);

		if (CellHelper.isFilterIconHit(cell,event) && column.supportSortAndFilter()) {
		    Point nattablePoint = new Point(event.x, event.y);
		    // The filter box is placed in display coordinates, so the click point is converted
		    // from NatTable coordinates.
		    Point point = natTable.toDisplay(nattablePoint);
		    // A new toolkit for each opened filter box; the same toolkit goes to the box and to
		    // its contributions.
		    FormToolkit toolkit = new FormToolkit(natTable.getDisplay());
            FilterBox<D> filterBox = new FilterBox<>(
		            natTable.getShell(),
		            toolkit,
		            sortAndFilterContext,
		            gridStructure,
		            dataContext,
		            columnIndex,
		            getFilterBoxContributions(columnIndex,toolkit),
		            getFilterBuilder());
		    filterBox.show(point);
		} else if (column.supportSortAndFilter()) {
		    // The preference event is fired after the sort command, within the same
		    // doWithStructuralEvents call.
		    gridStructure.doWithStructuralEvents(new Runnable() {
                @Override
                public void run() {
                    natTable.doCommand(new SortColumnCommand(natTable, columnPosition, accumulate));
                    sortAndFilterContext.fireEvent(EGridEvent.USER_PREF_MODIFICATION);
                }
            });
		}
	}

	protected abstract IFilterBuilder getFilterBuilder();

	protected abstract List<IFilterBoxContribution<D>> getFilterBoxContributions(int columnIndex, FormToolkit toolkit);

}
