package com.vector.ctrl.grid.layers;

import com.google.common.base.Objects;
import com.vector.ctrl.grid.util.CellHelper;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.CellVisualChangeEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.events.MouseEvent;

/**
 * Grid layer which tracks the hovered column header cell and adds hover 
 * configuration labels to it.
 * <p>To style the cells, configurations need to be set up for these labels.
 * </p>
 */
public class HoverEventGridLayer extends GridLayer {

	/**
	 * Style configurations must be registered for exactly these label strings to take effect.
	 */
	public static final String FILTER_HOVER_LABEL = "HOVER_FILTER";

	public static final String HOVER_LABEL = "HOVER";

	/**
	 * The hovered layer cell.
	 */
	private ILayerCell hoveredCell;

	/**
	 * The hovering location of the mouse in the {@link #hoveredCell}.
	 */
	private EHoverLocation hoverLocation;
	
	/**
	 * Describes possible locations of a mouse hovering.
	 */
	public enum EHoverLocation{

		/**
		 * Anywhere in the cell.
		 */
		CELL, 
		
		/**
		 * Hovering over the filter icon within the column header.
		 */
		FILTER_ICON, 
		
		/**
		 * No hovered cell.
		 */
		NONE
	}

	public HoverEventGridLayer(ILayer bodyLayer, ILayer columnHeaderLayer, ILayer rowHeaderLayer, ILayer cornerLayer, 
			boolean useDefaultConfiguration) {
		
		super(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer, useDefaultConfiguration);
	}
	
	/**
	 * Overrides and sets up a new mouse move detect action.
	 */
	@Override
	public void configure(IConfigRegistry configRegistry, UiBindingRegistry uiBindingRegistry) {
		// The mouse-move binding feeds HoverDetectAction, which tracks the hovered column header
		// cell and repaints it.
		uiBindingRegistry.registerMouseMoveBinding(new MouseEventMatcher(), new HoverDetectAction());
		super.configure(configRegistry, uiBindingRegistry);
	}

	public class HoverDetectAction implements IMouseAction {

		@Override
		public void run(NatTable natTable, MouseEvent event) {
			
			// The cursor is reset on every mouse move.
			natTable.setCursor(null);
			
			ILayerCell cell = this.getCellByEvent(natTable, event);

			boolean cellsChanged = false;
			ILayerCell previousCell = hoveredCell;

			/*
			 * We only evaluate changes in cell if the cell is in a 
			 * column header since the hovering is 
			 * only used for column headers.
			 */
			if (cell != null && cell.getConfigLabels().hasLabel("COLUMN_HEADER")) {
				// The hovered cell is only replaced when the cell under the mouse differs. The
				// location is re-evaluated on every move inside the header.
				if (!Objects.equal(hoveredCell, cell)) {
					cellsChanged |= updateHoveredCell(cell);
				}
				cellsChanged |= updateHoverLocation(cell, event);
			} else {
				// Leaving the header resets the location to NONE and drops the hovered cell.
				cellsChanged |= updateHoverLocation(null, event);
				cellsChanged |= updateHoveredCell(null);
			}

			if (cellsChanged) {
				// Repaint events are fired only when the cell or the hover location changed.
				fireVisualChangeEventIfNotNull(previousCell);
				fireVisualChangeEventIfNotNull(cell);
			}
		}

		public void fireVisualChangeEventIfNotNull(ILayerCell cell) {
			if(cell != null){
				fireLayerEvent(new CellVisualChangeEvent(cell.getLayer(), cell.getOriginColumnPosition(), cell.getOriginRowPosition()));
			}
		}

		/**
		 * Reports a change whenever the old or the new cell is non-null, even if both are the same
		 * cell. It is false only when no cell was hovered and none is now.
		 */
		private boolean updateHoveredCell(ILayerCell cell) {
			
			boolean changed = false;
			
			if (hoveredCell != null) {
				changed = true;
			}
			
			hoveredCell = cell;
			
			if (hoveredCell != null) {
				changed = true;
			}
			
			return changed;
		}

		public ILayerCell getCellByEvent(NatTable natTable, MouseEvent event) {
			
			int rowPosition = natTable.getLayer().getRowPositionByY(event.y);
			int columnPosition = natTable.getLayer().getColumnPositionByX(event.x);
			ILayerCell cell = natTable.getCellByPosition(columnPosition, rowPosition);
			
			return cell;
		}
	}
	
	
	/**
	 * Obtain hoverLocation of the cell.
	 * @return updated indicator that location changed.
	 */
	private boolean updateHoverLocation(ILayerCell currentlyHoveredCell, MouseEvent event){
		
		EHoverLocation currentLocation = hoverLocation;
		
		if(currentlyHoveredCell != null){

			boolean isFilterIconHit = CellHelper.isFilterIconHit(currentlyHoveredCell, event);
			if(isFilterIconHit){
				hoverLocation = EHoverLocation.FILTER_ICON;
			} else {
				hoverLocation = EHoverLocation.CELL;
			}
			
		} else {
			hoverLocation = EHoverLocation.NONE;
		}
		
		// True only when the hover location enum value differs from the previous one.
		return currentLocation != hoverLocation;
	}
	
	@Override
	public LabelStack getConfigLabelsByPosition(int columnPosition, int rowPosition) {

		LabelStack labelStack = super.getConfigLabelsByPosition(columnPosition, rowPosition);

		// Hover labels are added only to the cell at the hovered origin position.
		if (isHoveredPosition(columnPosition, rowPosition)) {

			/*
			 * The header label is moved behind the hover labels.
			 */
			String headerLabel;
			// The header label is removed and appended again after the hover labels. The resulting
			// order is HOVER, then FILTER_HOVER if the icon is hit, then the header label.
			if (labelStack.hasLabel("COLUMN_HEADER")) {
				headerLabel = "COLUMN_HEADER";
				labelStack.removeLabel("COLUMN_HEADER");
			} else {
				headerLabel = "COLUMN_GROUP_HEADER";
				labelStack.removeLabel("COLUMN_GROUP_HEADER");
			}

			labelStack.addLabel(HoverEventGridLayer.HOVER_LABEL);
			
			if(hoverLocation == EHoverLocation.FILTER_ICON){
				labelStack.addLabel(HoverEventGridLayer.FILTER_HOVER_LABEL);
			}

			labelStack.addLabel(headerLabel);
		}
		
		return labelStack;
	}

	/**
	 * @return true if the given position is the hovered position or false otherwise
	 */
	private boolean isHoveredPosition(int columnPosition, int rowPosition) {
		
		// Origin positions are compared, so a spanned cell matches only at its origin.
		if (hoveredCell == null) {
			return false;
		}
		int hoverRowPosition = hoveredCell.getOriginRowPosition();
		int hoveredColumnPosition = hoveredCell.getOriginColumnPosition();
		return hoverRowPosition == rowPosition && hoveredColumnPosition == columnPosition;
	}
}
