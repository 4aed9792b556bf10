package com.vector.ctrl.grid.editing;

import com.google.common.base.Preconditions;
import com.vector.ctrl.grid.style.RowHighlightingSelectionLayerPainter;

import javax.annotation.Nonnull;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Overriding the behaviour of {@link PopupMenuAction}
 * selects the cell before opening the context menu.
 *
 */
public class ChangeSelectionAndPopupMenuAction extends PopupMenuAction {

   /** The selection provider for the GridControl */
   @Nonnull
   private final ISelectionProvider selectionProvider;

   /**
    * Creates a new {@link ChangeSelectionAndPopupMenuAction}.
    *
    * @param popupMenu         The SWT {@link Menu}
    * @param selectionProvider The {@link ISelectionProvider} for the GridControl
    */
   public ChangeSelectionAndPopupMenuAction(@Nonnull final Menu popupMenu, @Nonnull final ISelectionProvider selectionProvider) {
      super(popupMenu);
      this.selectionProvider = Preconditions.checkNotNull(selectionProvider);
   }

   @Override
   public void run(final NatTable natTable, final MouseEvent event) {
      NatEventData eventData = (NatEventData) event.data;
      ILayerCell cell = natTable.getCellByPosition(eventData.getColumnPosition(), eventData.getRowPosition());
      // If the selection is empty, only one row is selected or the clicked cell lies outside the
      // shown selection, then a right click must first select the corresponding row
      if(((GridControlSelection) this.selectionProvider.getSelection()).size() <= 1
         || !(DisplayMode.SELECT.equals(cell.getDisplayMode()) || RowHighlightingSelectionLayerPainter.hasSelectedCellLabel(cell))) {
         // Focus goes to the table first so that the selection command and the menu act on this
         // table.
         if (!natTable.isFocusControl()) {
            natTable.setFocus();
         }
         // Both flags false means neither shift nor ctrl behaviour, so the clicked cell replaces
         // the current selection.
         natTable.doCommand(new SelectCellCommand(
            natTable.getLayer(),
            eventData.getColumnPosition(),
            eventData.getRowPosition(),
            false,
            false)
         );
      }
      // The menu opens in every case, after any selection change.
      super.run(natTable, event);
   }

}
