package com.vector.ctrl.grid.layers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionUtils;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.swt.graphics.Rectangle;

/**
* {@link ILayerCommandHandler} for {@link SelectRowsCommand} in order
* to restrict row selection to one column.<br>
* Such a restricted row selection is used with a {@link RowHighlightingSelectionLayer}.
* 
* @see RowHighlightingSelectionLayer
*/
public class ColumnRestrictedSelectRowCommandHandler implements ILayerCommandHandler<SelectRowsCommand>
{

	/** The selection layer to provide needed internal state of the selection. */
	private final RowHighlightingSelectionLayer selectionLayer;

	/**
	 * @param selectionLayer The {@link RowHighlightingSelectionLayer} to work with.
	 */
	public ColumnRestrictedSelectRowCommandHandler(RowHighlightingSelectionLayer selectionLayer)
	{
		this.selectionLayer = selectionLayer;
	}

	@Override
	public boolean doCommand(ILayer targetLayer, SelectRowsCommand command)
	{
		if (command.convertToTargetLayer(this.selectionLayer))
		{
			// With single selection forced, modifiers are dropped so each row click replaces the
			// selection.
			boolean shift = !this.selectionLayer.forceSingleSelection() ? command.isWithShiftMask() : false;
			boolean control = !this.selectionLayer.forceSingleSelection() ? command.isWithControlMask() : false;
			selectRows(command.getColumnPosition(), command.getRowPositions(), shift, control,
				command.getRowPositionToMoveIntoViewport());
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Selects the given rows and fires a {@link RowSelectionEvent} for all affected rows.
	 */
	protected void selectRows(int columnPosition, Collection<Integer> rowPositions, boolean shift, boolean control,
			int rowPositionToMoveIntoViewport)
	{
		// A set keeps duplicate row positions in the command from producing repeated ranges in the
		// event.
		Set<Range> rowRanges = new HashSet<Range>();
		for (Integer rowPosition : rowPositions)
		{
			rowRanges.addAll(collectRowRanges(columnPosition, rowPosition, shift, control));
		}

		Set<Integer> selectedRows = new HashSet<Integer>();
		for (Range range : rowRanges)
		{
			// Range.end is exclusive: Range(3,5) yields rows 3 and 4.
			for (int row = range.start; row < range.end; row++)
			{
				selectedRows.add(row);
			}
		}
		this.selectionLayer.fireLayerEvent(new RowSelectionEvent(this.selectionLayer, selectedRows,
				rowPositionToMoveIntoViewport, shift, control));
	}

	/**
	 * Updates the selection for one row depending on the modifier keys.
	 *
	 * @return the row ranges affected by the change.
	 */
	private Set<Range> collectRowRanges(int columnPosition, int rowPosition, boolean shift, boolean control)
	{
		Set<Range> rowRanges = new HashSet<Range>();

		if (SelectionUtils.noShiftOrControl(shift, control))
		{
			// Rows selected before the clear are included, so the event also reports the rows that
			// become deselected.
			rowRanges.addAll(this.selectionLayer.getSelectedRowPositions());
			this.selectionLayer.clear();
			this.selectionLayer.selectCell(columnPosition, rowPosition, shift, control);
			// Integer.MAX_VALUE as width selects the row from the given column to the last column.
			this.selectionLayer.selectRegion(columnPosition, rowPosition, Integer.MAX_VALUE, 1);
			this.selectionLayer.moveSelectionAnchor(columnPosition, rowPosition);
			rowRanges.add(new Range(rowPosition, rowPosition + 1));
		}
		else if (SelectionUtils.bothShiftAndControl(shift, control))
		{
			// Shift with Ctrl acts like shift alone: the range is extended and nothing is toggled.
			rowRanges.add(extendRowSelection(columnPosition, rowPosition));
		}
		else if (SelectionUtils.isShiftOnly(shift, control))
		{
			rowRanges.add(extendRowSelection(columnPosition, rowPosition));
		}
		else if (SelectionUtils.isControlOnly(shift, control))
		{
			rowRanges.add(toggleRowSelection(columnPosition, rowPosition));
		}

		// An existing last-selected position is updated in place; one is only created when none
		// exists yet.
		if (this.selectionLayer.getLastSelectedCellPosition() != null)
		{
			this.selectionLayer.getLastSelectedCellPosition().columnPosition = columnPosition;
			this.selectionLayer.getLastSelectedCellPosition().rowPosition = rowPosition;
		}
		else
		{
			this.selectionLayer.setLastSelectedCell(columnPosition, rowPosition);
		}

		return rowRanges;
	}

	/**
	 * Toggles the selection state of the given row.
	 *
	 * @return the range of the toggled row.
	 */
	private Range toggleRowSelection(int columnPosition, int rowPosition)
	{
		// This region must match the one built by selectRegion exactly, because the equals check
		// below compares all four fields.
		Rectangle selectedRowRegion = new Rectangle(columnPosition, rowPosition, Integer.MAX_VALUE, 1);
		if (this.selectionLayer.isRowPositionFullySelected(rowPosition))
		{
			this.selectionLayer.clearSelection(selectedRowRegion);

			// Uncheck last selected region if it is the current region being unselected
			if ((this.selectionLayer.getLastSelectedRegion() != null)
				&& this.selectionLayer.getLastSelectedRegion().equals(selectedRowRegion))
			{
				this.selectionLayer.setLastSelectedRegion(null);
			}
		}
		else
		{
			// if a region is already selected, e.g. was selected with shift, store it in the selection model
			if (this.selectionLayer.getLastSelectedRegion() != null)
			{
				// A copy is stored, because shift-extension changes the last region in place
				// later.
				Rectangle lastSelectedRegion =
						new Rectangle(this.selectionLayer.getLastSelectedRegion().x,
								this.selectionLayer.getLastSelectedRegion().y,
								this.selectionLayer.getLastSelectedRegion().width,
								this.selectionLayer.getLastSelectedRegion().height);
				this.selectionLayer.getSelectionModel().addSelection(lastSelectedRegion);
			}
			this.selectionLayer.selectRegion(columnPosition, rowPosition, Integer.MAX_VALUE, 1);
			this.selectionLayer.moveSelectionAnchor(columnPosition, rowPosition);
		}
		return new Range(rowPosition, rowPosition + 1);
	}

	/**
	 * Extends the row selection from the selection anchor to the given row.
	 *
	 * @return the selected row range.
	 */
	private Range extendRowSelection(int columnPosition, int rowPosition)
	{
		int rowSpan = 1;
		int row = rowPosition;
		// Without a previous region only the clicked row is selected, with span 1.
		if (this.selectionLayer.getLastSelectedRegion() != null)
		{
			// Spans from anchor to click in either direction: anchor 7 and click 3 give
			// Range(3,8); anchor 7 and click 10 give Range(7,11).
			rowSpan = Math.abs(this.selectionLayer.getSelectionAnchor().rowPosition - rowPosition) + 1;
			if (row < this.selectionLayer.getSelectionAnchor().rowPosition)
			{
				row = rowPosition;
			}
			else
			{
				row = this.selectionLayer.getSelectionAnchor().rowPosition;
			}
		}
		this.selectionLayer.selectRegion(columnPosition, row, Integer.MAX_VALUE, rowSpan);
		return new Range(row, row + rowSpan);
	}

	@Override
	public Class<SelectRowsCommand> getCommandClass()
	{
		return SelectRowsCommand.class;
	}
}
