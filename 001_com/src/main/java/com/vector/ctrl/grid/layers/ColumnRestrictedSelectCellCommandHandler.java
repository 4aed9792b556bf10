package com.vector.ctrl.grid.layers;

import java.util.Set;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionUtils;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.swt.graphics.Rectangle;

/**
* {@link ILayerCommandHandler} for {@link SelectCellCommand} in order
* to restrict row selection to one column.<br>
* Such a restricted row selection is used with a {@link RowHighlightingSelectionLayer}.
* 
* @see RowHighlightingSelectionLayer
*/
public class ColumnRestrictedSelectCellCommandHandler implements ILayerCommandHandler<SelectCellCommand>
{

	/** The selection layer to provide needed internal state of the selection. */
	private final RowHighlightingSelectionLayer selectionLayer;

	/**
	 * @param selectionLayer The {@link RowHighlightingSelectionLayer} to work with.
	 */
	public ColumnRestrictedSelectCellCommandHandler(RowHighlightingSelectionLayer selectionLayer)
	{
		this.selectionLayer = selectionLayer;
	}

	@Override
	public boolean doCommand(ILayer targetLayer, SelectCellCommand command)
	{
		// Converts the command to selection-layer positions; returning false when that fails lets
		// the command travel on to other layers.
		if (command.convertToTargetLayer(this.selectionLayer))
		{
			// The anchor column is captured before toggling, because clearing the selection can
			// reset the anchor to -1.
			int originalAnchorColumnPosition = this.selectionLayer.getSelectionAnchor().columnPosition;

			// With single selection forced, modifiers are dropped so every click replaces the
			// selection.
			boolean shift = !this.selectionLayer.forceSingleSelection() ? command.isShiftMask() : false;
			boolean control = !this.selectionLayer.forceSingleSelection() ? command.isControlMask() : false;

			toggleCell(command.getColumnPosition(), command.getRowPosition(), shift, control,
				command.isForcingEntireCellIntoViewport());

			// Ctrl-deselecting can leave the anchor unset; it is restored in the original column
			// so later shift-clicks still have a start row.
			if (isSelectionAnchorUnset())
			{
				moveAnchorToRowRangeStart(originalAnchorColumnPosition);
			}

			// Fired only after the anchor is repaired, so listeners see the final anchor.
			this.selectionLayer.fireCellSelectionEvent(command.getColumnPosition(), command.getRowPosition(),
				command.isForcingEntireCellIntoViewport(), shift, control);
			return true;
		}
		return false;
	}

	/**
	 * Moves the selection anchor to the start of a selected row range.
	 * Only effective if a selection exists.
	 * In that case, the selection anchor will be moved to the original column position
	 * and the start row position of the first selected row range.
	 *
	 * @param originalAnchorColumnPosition The original column position of the selection anchor before the update.
	 */
	private void moveAnchorToRowRangeStart(int originalAnchorColumnPosition)
	{
		Set<Range> selectedRowPositions = this.selectionLayer.getSelectedRowPositions();
		if (selectedRowPositions.isEmpty())
		{
			return;
		}

		// Uses whichever range the set's iterator returns first, which need not be the lowest row.
		Range range = selectedRowPositions.iterator().next();
		if (range.size() == 0)
		{
			return;
		}

		this.selectionLayer.moveSelectionAnchor(originalAnchorColumnPosition, range.start);
	}

	/**
	 * @return <code>true</code> if the selection anchor is not defined, e. g. value is -1.
	 */
	private boolean isSelectionAnchorUnset()
	{
		PositionCoordinate anchor = this.selectionLayer.getSelectionAnchor();
		// An anchor counts as unset when either coordinate is -1.
		return anchor.rowPosition == -1 || anchor.columnPosition == -1;
	}

	/**
	 * Check if the Ctrl mask is set for the operation.
	 * If Ctrl only is pressed, toggle the selection state of the cell.
	 * Otherwise select the cell by issuing a new selection.
	 * 
	 * @param columnPosition Column position of the cell that should be toggled.
	 * @param rowPosition Row position of the cell that should be toggled.
	 * @param shift <code>true</code> if the shift button is pressed during this operation.
	 * @param control <code>true</code> if the control button is pressed during this operation.
	 * @param forceEntireCellIntoViewport <code>true</code> indicates that the entire cell will be moved into the viewport.
	 */
	protected void toggleCell(int columnPosition, int rowPosition, boolean shift, boolean control,
			boolean forceEntireCellIntoViewport)
	{
		boolean toBeSelected = true;
		// Ctrl alone on an already selected cell deselects it; a spanned cell is cleared over its
		// whole span.
		if (SelectionUtils.isControlOnly(shift, control)
			&& this.selectionLayer.isCellPositionSelected(columnPosition, rowPosition))
		{
			ILayerCell cell = this.selectionLayer.getCellByPosition(columnPosition, rowPosition);

			// Origin and spans cover every position of a spanned cell, e.g. origin row 4 with row
			// span 2 clears rows 4 and 5.
			Rectangle rect = new Rectangle(cell.getOriginColumnPosition(), cell.getOriginRowPosition(),
				cell.getColumnSpan(), cell.getRowSpan());
			this.selectionLayer.clearSelection(rect);

			toBeSelected = false;
		}
		if (toBeSelected)
		{
			selectCell(columnPosition, rowPosition, shift, control);
		}
	}

	/**
	 * Handle selection of a Cell.
	 * Called by {@link #toggleCell(int, int, boolean, boolean, boolean)} if
	 * the cell is not toggled off.
	 * 
	 * @param columnPosition Column position of the cell to select.
	 * @param rowPosition Row position of the cell to select.
	 * @param shift <code>true</code> if the shift button is pressed during this operation.
	 * @param control <code>true</code> if the control button is pressed during this operation.
	 */
	public void selectCell(int columnPosition, int rowPosition, boolean shift, boolean control)
	{
		// If Shift or Ctrl are not pressed, clear all previous selections
		if (!shift && !control)
		{
			// Suppress the selection event in this case.
			// This will clear the old selection.
			// The 'new' selection will be done below and cause an update event.
			this.selectionLayer.clear(false);
		}

		// if selection anchor is set to another column and a cell of another column gets selected clear the selection
		// the shift is then ignored
		if (this.selectionLayer.getSelectionAnchor().columnPosition != -1
			&& this.selectionLayer.getSelectionAnchor().columnPosition != columnPosition)
		{
			this.selectionLayer.clear(false);
			// Dropping shift makes the click a fresh single-cell selection instead of a range
			// reaching back to an anchor in another column.
			shift = false;
		}

		ILayerCell cell = this.selectionLayer.getCellByPosition(columnPosition, rowPosition);

		// The origin is stored, so clicking inside a spanned cell records its top-left position.
		this.selectionLayer.setLastSelectedCell(cell.getOriginColumnPosition(), cell.getOriginRowPosition());

		// If the [shift] key was held and there is a previous selected region
		// then expand or contract the last selected region and re-select it.
		if (shift && this.selectionLayer.getLastSelectedRegion() != null && this.selectionLayer.hasRowSelection())
		{
			// Extends to the far edge of a spanned cell: anchor row 2 and origin 5 with span 2
			// give end 6, height |2-6|+1 = 5, and y = min(2,5) = 2.
			if (cell.getRowPosition() > this.selectionLayer.getSelectionAnchor().rowPosition)
			{
				int originCellRowPosition = cell.getOriginRowPosition();
				int cellRowSpan = cell.getRowSpan();
				int endRowPosition = originCellRowPosition + cellRowSpan - 1;
				this.selectionLayer.getLastSelectedRegion().height =
						Math.abs(this.selectionLayer.getSelectionAnchor().rowPosition - endRowPosition) + 1;
			}
			else
			{
				int originCellRowPosition = cell.getOriginRowPosition();
				this.selectionLayer.getLastSelectedRegion().height =
						Math.abs(this.selectionLayer.getSelectionAnchor().rowPosition - originCellRowPosition) + 1;
			}
			this.selectionLayer.getLastSelectedRegion().y =
					Math.min(this.selectionLayer.getSelectionAnchor().rowPosition, cell.getOriginRowPosition());

			// Same rule for columns: the width reaches the far edge of the spanned cell when
			// moving right, and the origin when moving left.
			if (cell.getColumnPosition() > this.selectionLayer.getSelectionAnchor().columnPosition)
			{
				int originCellColumnPosition = cell.getOriginColumnPosition();
				int cellColumnSpan = cell.getColumnSpan();
				int endColumnPosition = originCellColumnPosition + cellColumnSpan - 1;
				this.selectionLayer.getLastSelectedRegion().width =
						Math.abs(this.selectionLayer.getSelectionAnchor().columnPosition - endColumnPosition) + 1;
			}
			else
			{
				int originCellColumnPosition = cell.getOriginColumnPosition();
				this.selectionLayer.getLastSelectedRegion().width =
						Math.abs(this.selectionLayer.getSelectionAnchor().columnPosition - originCellColumnPosition) + 1;
			}

			this.selectionLayer.getLastSelectedRegion().x =
					Math.min(this.selectionLayer.getSelectionAnchor().columnPosition, cell.getOriginColumnPosition());

			// The last region is changed in place and then added again, so the model holds the
			// extended size.
			this.selectionLayer.addSelection(this.selectionLayer.getLastSelectedRegion());
		}
		else
		{
			this.selectionLayer.setLastSelectedRegion(null);
			Rectangle selectionRectangle =
					new Rectangle(cell.getOriginColumnPosition(), cell.getOriginRowPosition(), cell.getColumnSpan(),
							cell.getRowSpan());
			this.selectionLayer.addSelection(selectionRectangle);
		}

	}

	@Override
	public Class<SelectCellCommand> getCommandClass()
	{
		return SelectCellCommand.class;
	}
}
