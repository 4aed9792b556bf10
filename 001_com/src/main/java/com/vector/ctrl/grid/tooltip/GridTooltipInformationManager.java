/*
 * Drives hover tooltips for a NatTable. On each hover it maps the pointer to a body cell, then
 * resolves the row object and column through the grid context and the data schema. It picks the
 * information in a fixed order: a custom painter's tooltip first, then the hit state in the
 * top-right state area, then the image provider's description for the top-left icon, and finally
 * the cell label. The result is set together with the subject area it covers. The manager is
 * paired with a GridTooltipReplacer on the same table, does not take focus itself, and is disposed
 * together with the table.
 */
package com.vector.ctrl.grid.tooltip;

import com.vector.cfg.gui.common.tooltip.rich.AbstractTooltipManager;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.editing.IImageProvider;
import com.vector.ctrl.grid.schema.ICellState;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.IExtendedCellState;
import com.vector.ctrl.grid.schema.ILabelProvider;

import java.util.List;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Hover controller. Use with {@link GridInitialRichTooltipControlCreator}.
 */
public final class GridTooltipInformationManager<D> extends AbstractTooltipManager<D> {

	private final NatTable finalTable;

	private final GridControlContext<D> finalContext;

	/**
	 * New instance.
	 *
	 * @param informationControlCreator
	 * @param table
	 * @param context
	 */
	public GridTooltipInformationManager(IInformationControlCreator informationControlCreator, NatTable table,
			GridControlContext<D> context) {
		// The replacer uses the same creator and is installed on the same table, so the enriched
		// tooltip is the same kind of control.
		super(informationControlCreator, new GridTooltipReplacer<D>(informationControlCreator, table));
		finalTable = table;
		finalContext = context;
		// The hover tooltip does not take focus; the replacer, which is set to take focus, is
		// where focus goes.
		takesFocusWhenVisible(false);
		// Ties the manager's lifetime to the table, so it is disposed when the table is.
		finalTable.addDisposeListener((e) -> dispose());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void computeInformationAtHoverLocation() {
		Point event = getHoverEventLocation();

		int rowPos = finalTable.getRowPositionByY(event.y);
		int colPos = finalTable.getColumnPositionByX(event.x);
		ILayerCell cell = finalTable.getCellByPosition(colPos, rowPos);

		// Cells outside the body, and cells labelled DisableTooltip, get null information for the
		// current subject area.
		if (cell == null || !cell.getConfigLabels().hasLabel("BODY")
				|| cell.getConfigLabels().hasLabel("DisableTooltip")) {
			setInformation(null, getSubjectArea());
			return;
		}

		// getRowIndex is the underlying data row index, as opposed to the visible position used
		// above to find the cell.
		final D rowObject = (D) finalContext.getDataProvider().getRowObject(cell.getRowIndex());

		IDataSchema<D> schema = finalContext.getDataSchema();
		IColumn<D> column = finalContext.columnAtIndex(cell.getColumnIndex());

		final ICellDataProvider<D> dataProvider = schema.getDataProvider(column);

		final ICellStateProvider<D> stateProvider = schema.getStateProvider(column);
		final ICustomCellPainter<D> customPainter = schema.getCustomCellPainter(column);

		Object info = null;
		Rectangle subjectArea = null;

		// A custom painter takes precedence over state and icon hits and covers the whole cell. If
		// its tooltip is null, the label fallback below applies.
		if (customPainter != null) {
			info = customPainter.getTooltip(rowObject, dataProvider.getCellData(rowObject));
			subjectArea = cell.getBounds();
		} else if (GridTooltipHelper.isCellStateHit(event, cell)) {
			int hitStateCellIndex = GridTooltipHelper.getHitStateCellIndex(event, cell);
			List<ICellState> cellStates = stateProvider.getCellStates(rowObject, dataProvider.getCellData(rowObject));
			// The 2x2 grid has four slots, but a cell may have fewer states. For example, with two
			// states, a hit in the lower-left slot (index 2) gives no state tooltip and falls
			// through to the label.
			if (hitStateCellIndex < cellStates.size()) {
				ICellState state = cellStates.get(hitStateCellIndex);
				// Extended states are passed as objects for rich content, while plain states are
				// passed as their description string, which the creator sizes to fit and does not
				// enrich.
				info = state instanceof IExtendedCellState ? state : state.getDescription();
				subjectArea = GridTooltipHelper.getCellStateRectangle(event, cell);
			}
		} else if (GridTooltipHelper.isIconHit(event, cell)) {
			IImageProvider<D> imageProvider = schema.getImageProvider(column);
			if (imageProvider != null) {
				info = imageProvider.getDescription();
				subjectArea = GridTooltipHelper.getIconRectangle(event, cell);
			}
		}

		// Also reached when a hit state slot or the image provider yields nothing, so any body
		// cell shows at least its label over the whole cell.
		if (info == null) {
			// label as fallback for the whole cell
			ILabelProvider labelProvider = schema.getLabelProvider(column);
			info = labelProvider.getLabel(dataProvider.getCellData(rowObject));
			subjectArea = cell.getBounds();
		}

		setInformation(info, subjectArea);

	}

	@Override
	protected Point computeSizeConstraints(Control subjectControl, Rectangle subjectArea,
			IInformationControl informationControl) {
		@SuppressWarnings("unchecked")
		GridTooltipInformationControl<D> infoControl = (GridTooltipInformationControl<D>) informationControl;
		// The cast expects the creator passed to the constructor to produce
		// GridTooltipInformationControl instances, as GridInitialRichTooltipControlCreator does.
		return infoControl.computeClientSizeConstraints(subjectControl, subjectArea);
	}

}
