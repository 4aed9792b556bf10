/*
 * Connects the grid control's drag and drop to a pluggable behavior. It registers itself as drag
 * source, drop target and selection listener, and enables drag-and-drop mouse bindings. It keeps
 * the latest and the previous selection so that a previous selection of more than one element is
 * the one dragged. A drag starts only in the body region. While the pointer moves over the grid it
 * scrolls the viewport near the edges and asks the behavior whether the element under the pointer
 * accepts the transfer. The drop itself is handed to the behavior, and dispose removes the
 * selection listener.
 */
package com.vector.ctrl.grid.dnd.internal;

import com.vector.cfg.gui.common.dnd.AbstractDragNDropSupport;
import com.vector.cfg.util.IDisposable;
import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.dnd.EDropState;
import com.vector.ctrl.grid.dnd.IDragNDropBehavior;
import com.vector.ctrl.grid.editing.GridControlSelection;
import com.vector.ctrl.grid.layers.IBodyLayer;
import com.vector.ctrl.grid.style.SelectionLayerConfiguration;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.ui.binding.IUiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.viewport.command.ViewportDragCommand;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GridDragNDropSupport<D, T> extends AbstractDragNDropSupport<GridControlSelection, T> implements IDisposable, ISelectionChangedListener {

	private final IDragNDropBehavior<T> dragNDropBehavior;
	private final GridControl<D> control;
	private final NatTable natTable;
	private final IBodyLayer<D> bodyLayer;
	/**
	 * Both fields are updated only by selectionChanged, where the old current value moves into
	 * previousSelection.
	 */
	private GridControlSelection currentSelection;
	private GridControlSelection previousSelection;
	
	public GridDragNDropSupport(GridControl<D> control, IUiBindingRegistry uiBindingRegistry, IDragNDropBehavior<T> dragNDropBehavior, NatTable natTable, IBodyLayer<D> bodyLayer) {
		registerDragSourceListener(control::addDragSupport, this);
		registerDropTargetListener(control::addDropSupport, this);	
		this.control = control;
		this.natTable = natTable;
		this.dragNDropBehavior = dragNDropBehavior;
		this.bodyLayer = bodyLayer;
		
		// The cast requires the binding registry to be a UiBindingRegistry, otherwise it throws
		// ClassCastException.
		SelectionLayerConfiguration.activateDragAndDropMouseBehavior((UiBindingRegistry) uiBindingRegistry);
		control.getSelectionProvider().addSelectionChangedListener(this);
	}

	@Override
	protected GridControlSelection getControlSelection() {		
		// If the previous selection held three rows and the current one holds one row, the three
		// rows are dragged. If the previous selection held a single row, the current selection is
		// used.
		if (previousSelection != null && previousSelection.size() > 1){
			return previousSelection;
		}
		return currentSelection;
	}

	@Override
	protected T acceptCurrentSelection4Dragging(GridControlSelection selection) {
		// No selection yields no transfer.
		if (selection == null){
			return null;
		}
		return dragNDropBehavior.convertSelectionForTransfer(selection);		
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// avoid dragging the Header or Summary
		LabelStack regionLabelsByXY = natTable.getRegionLabelsByXY(event.x, event.y);
		// Null region labels mean the pointer is over no region, so the drag is cancelled.
		if(regionLabelsByXY != null){
			if(regionLabelsByXY.hasLabel("HEAD_SUMMARY_REGION") ||
					regionLabelsByXY.hasLabel("FOOT_SUMMARY_REGION")){
				event.doit = false;
			}
			else if(!regionLabelsByXY.hasLabel("BODY")){
				event.doit = false;
			}
			else {
				super.dragStart(event);
			}
		}
		else event.doit = false;
	}
	
	@Override
	public void dragOver(DropTargetEvent event, T transfer) {

		Point location = natTable.toControl(event.x, event.y);

		Rectangle r = bodyLayer.getViewportLayer().getClientAreaProvider().getClientArea();

		// Scrolling runs before the client-area check, so it also happens when the pointer lies
		// outside the body's client area.
		scrollViewportIfNeeded(event);

		if (!r.contains(location)) {			
			return;
		}

		GridControlSelection elementAtPos = getSelectionAt(event);
		EDropState dropResult = dragNDropBehavior.dragOver(elementAtPos, transfer);
		// NOT_ALLOWED leaves the event's feedback and detail as they were.
		switch (dropResult) {
			case NOT_ALLOWED:				
				break;
			case ALLOWED:		
				event.feedback = DND.FEEDBACK_SELECT;
				event.detail = DND.DROP_MOVE;
				break;
			default:
				break;			
		}
	}
	
	/**
	 * A scroll pressure counter shared across dragOver calls. It is reset only when a scroll
	 * command is sent.
	 */
	private int count = 0;		
	
	/**
	 * With a width of 240 the horizontal tolerance is 20, so a pointer within 20 px of the left or
	 * right edge adds 1 and within 6 px adds 2. With a height of 120 the vertical tolerance is 10,
	 * so the pointer adds 1 within 10 px, 2 within 3 px and 3 within 2 px. At most 5 is added per
	 * call, so at least two events are needed before a scroll.
	 */
	private void scrollViewportIfNeeded(DropTargetEvent event) {
		Rectangle area = bodyLayer.getViewportLayer().getClientAreaProvider().getClientArea();
		Point p = natTable.toControl(event.x, event.y);
		final int divisor = 12;
		
		/*
		 * evaluate horizontal scroll aka columns
		 */
		int tolerance = area.width / divisor;
		SelectionLayer.MoveDirectionEnum horizontalDirection = SelectionLayer.MoveDirectionEnum.NONE;
		if (p.x < area.x + tolerance) {			
			count++;
			horizontalDirection = SelectionLayer.MoveDirectionEnum.LEFT;
			if (p.x < area.x + tolerance / 3) {
				// move even faster
				count++;					
			}
		} else if (p.x > area.x + area.width - tolerance) {
			count++;
			horizontalDirection = SelectionLayer.MoveDirectionEnum.RIGHT;
			if (p.x > area.x + area.width - tolerance / 3) {
				// move even faster
				count++;
			} 
		}

		/*
		 * evaluate vertical scroll aka rows
		 */
		tolerance = area.height / divisor;
		SelectionLayer.MoveDirectionEnum verticalDirection = SelectionLayer.MoveDirectionEnum.NONE;
		if (p.y < area.y + tolerance) {			
			count++;
			verticalDirection = SelectionLayer.MoveDirectionEnum.UP;
			if (p.y < area.y + tolerance / 3) {
				// move even faster
				count++;					
			}
			if (p.y < area.y + tolerance / 4) {
				// move even faster
				count++;				
			}
		} else if (p.y > area.y + area.height - tolerance) {
			count++;
			verticalDirection = SelectionLayer.MoveDirectionEnum.DOWN;
			if (p.y > area.y + area.height - tolerance / 3) {
				// move even faster
				count++;				
			} 
			if (p.y > area.y + area.height - tolerance / 4) {
				// move even faster
				count++;				
			}
		}
		
		// The call that pushes the counter past 9 has set at least one direction, and an axis left
		// at NONE is not scrolled.
		if(count > 9){
			natTable.doCommand(new ViewportDragCommand(horizontalDirection, verticalDirection));
			count = 0;
		}
	}
	
	private GridControlSelection getSelectionAt(DropTargetEvent event) {			 		
		return control.getSelectionForElementAt(event.x, event.y);
	}

	@Override
	public void drop(DropTargetEvent event, T transfer) {
		// The drop does not re-check dragOver's verdict. The behavior receives the element under
		// the pointer together with the transfer.
		GridControlSelection elementAtPos = control.getSelectionForElementAt(event.x, event.y);
		dragNDropBehavior.drop(elementAtPos, transfer);	
	}

	@Override
	public T accept4Drop(Object transfer) {
		return dragNDropBehavior.convertTransferForDrop(transfer);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The old value must be saved before currentSelection is overwritten, or the
		// multi-selection case in getControlSelection is lost.
		previousSelection = currentSelection;
		// The provider's selection must be a GridControlSelection, otherwise the cast throws
		// ClassCastException.
		currentSelection = (GridControlSelection) control.getSelectionProvider().getSelection();
	}

	@Override
	public void dispose() {
		// Detaches the listener added in the constructor.
		control.getSelectionProvider().removeSelectionChangedListener(this);
	}

}
