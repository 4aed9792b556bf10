package com.vector.ctrl.grid.editing;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.edit.ActiveCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.EditTypeEnum;
import org.eclipse.nebula.widgets.nattable.edit.ICellEditHandler;
import org.eclipse.nebula.widgets.nattable.edit.command.EditUtils;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.event.InlineCellEditEvent;
import org.eclipse.nebula.widgets.nattable.edit.gui.MultiCellEditDialog;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.tickupdate.ITickUpdateHandler;
import org.eclipse.nebula.widgets.nattable.tickupdate.TickUpdateConfigAttributes;
import org.eclipse.nebula.widgets.nattable.widget.EditModeEnum;
import org.eclipse.swt.widgets.Composite;

/**
 * Utility class to open a Multi Cell Edit dialog to edit the values of the selected cells.
 */
public final class CustomMultiCellEditController {

   /**
    * Holds only static methods, so it is never instantiated.
    */
   private CustomMultiCellEditController() { }

   /**
    * Opens the MultiCellEditDialog where the user can specify the
    * value that should be assigned to all selected cells.
    *
    * @param selectionLayer The selection layer from which selected cells will
    *           be edited.
    * @param initialEditValue The character that was typed in to trigger editing.
    * @param parent The parent control for the dialog.
    * @return <code>true</code> if there is a selected cell,
    *         <code>false</code> if nothing is selected.
    */
   public static boolean editSelectedCells(
           SelectionLayer selectionLayer,
           Character initialEditValue,
           Composite parent,
           IConfigRegistry configRegistry,
           boolean useAdjustOnMultiEdit) {
      // Grab the last selected cell
      ILayerCell lastSelectedCell = EditUtils.getLastSelectedCell(selectionLayer);
      // This is the only path that returns false.
      if (lastSelectedCell == null) {
         return false;
      }

      List<String> lastSelectedCellLabelsArray = lastSelectedCell.getConfigLabels().getLabels();
      PositionCoordinate[] selectedCells = selectionLayer.getSelectedCellPositions();
      // Do not invoke Multi Cell Edit Dialog if only a single cell is selected
      if (selectedCells.length > 1) {
         ICellEditor lastSelectedCellEditor =
                 configRegistry.getConfigAttribute(
                         EditConfigAttributes.CELL_EDITOR,
                         DisplayMode.EDIT,
                         lastSelectedCellLabelsArray);

         // Do not invoke Multi Cell Edit Dialog
         // if the editors of the selected cells differ
         // or at least one cell is not editable
         if (!EditUtils.isEditorSame(selectionLayer, configRegistry, lastSelectedCellEditor)
                 || !EditUtils.allCellsEditable(selectionLayer, configRegistry)) {
            // The result reports only whether a selection existed, so this path returns true even
            // though nothing is edited.
            return true;
         }

         ICellEditor cellEditor =
                 configRegistry.getConfigAttribute(
                         EditConfigAttributes.CELL_EDITOR,
                         DisplayMode.EDIT,
                         lastSelectedCellLabelsArray);

         ITickUpdateHandler tickUpdateHandler =
                 configRegistry.getConfigAttribute(
                         TickUpdateConfigAttributes.UPDATE_HANDLER,
                         DisplayMode.EDIT,
                         lastSelectedCellLabelsArray);

         // Increment and decrement start out allowed only if a tick handler is registered for the
         // last cell's labels. The loop below then narrows this to values the handler accepts.
         boolean allowIncrementDecrement = tickUpdateHandler != null;

         // If all selected cells have the same canonical value
         // we try to set it initially in the editor
         Object originalCanonicalValue = lastSelectedCell.getDataValue();
         for (PositionCoordinate selectedCell : selectedCells) {
            Object cellValue = selectionLayer
               .getCellByPosition(selectedCell.columnPosition, selectedCell.rowPosition)
               .getDataValue();

            // Short-circuit evaluation keeps tickUpdateHandler from being dereferenced when no
            // handler is registered; once false, the flag stays false for the rest of the loop.
            allowIncrementDecrement = allowIncrementDecrement &&
                    tickUpdateHandler.isApplicableFor(cellValue);

            // A null cell value does not clear the shared value, so a mix of null and "5" still
            // opens the editor with "5". Any differing non-null value clears it; the loop then
            // ends early only once increment and decrement are already ruled out.
            if (cellValue != null && !cellValue.equals(originalCanonicalValue)) {
               originalCanonicalValue = null;
               if (!allowIncrementDecrement) {
                  break;
               }
            }
         }

         // a checkbox edit is applied directly to all selected cells without a dialog
         if (cellEditor instanceof PolymorphicCellEditor) {

            PolymorphicCellEditor<?> editor = (PolymorphicCellEditor)cellEditor;

            // A checkbox toggle skips the dialog. The editor is opened on the last selected cell
            // only to obtain the toggled value, and that value is then written to every selected
            // cell with one UpdateDataCommand each.
            if (editor.isAboutToPerformCheckboxEdit(lastSelectedCell)) {

               // start the editor
               originalCanonicalValue = lastSelectedCell.getDataValue();
               editor.activateCell(parent, originalCanonicalValue, initialEditValue, null, null, lastSelectedCell, configRegistry);

               // retrieve the new value
               Object newValue = editor.getCanonicalValue();

               // close the editor
               editor.close();

               // write to all cells
               for (PositionCoordinate selectedCell : selectedCells) {
                  selectionLayer.doCommand(
                          new UpdateDataCommand(
                                  selectionLayer,
                                  selectedCell.columnPosition,
                                  selectedCell.rowPosition,
                                  newValue));
               }
               return true;
            }

            // Editors that work without a control are run through ActiveCellEditor in MULTI mode.
            // Only when no control was created does the method finish here; otherwise it falls
            // through to the dialog.
            if (editor.isAboutToPerformEditingWithoutControl(lastSelectedCell)) {
               // Any editor that is already active is closed first, so at most one is active at a
               // time.
               ActiveCellEditor.close();
               ActiveCellEditor.activate(cellEditor, parent, originalCanonicalValue,initialEditValue,
                       EditModeEnum.MULTI, new MultiEditHandler(), lastSelectedCell, configRegistry);
               if (ActiveCellEditor.getControl() == null) {
                  ActiveCellEditor.close();
                  return true;
               }
            }
         }

         MultiCellEditDialog dialog =
                 new MultiCellEditDialog(
                         parent.getShell(),
                         cellEditor,
                         originalCanonicalValue,
                         initialEditValue,
                         allowIncrementDecrement,
                         configRegistry,
                         lastSelectedCell);
         int returnValue = dialog.open();

         // This also closes an editor activated by the control-less branch above, whether the
         // dialog was confirmed or cancelled.
         ActiveCellEditor.close();

         if (returnValue == Window.OK) {
            Object editorValue = dialog.getEditorValue();
            // Set the new value of every selected cell
            Object newValue = editorValue;
            for (PositionCoordinate selectedCell : selectedCells) {
               if (allowIncrementDecrement) {
                  // The dialog value is either a Number or numeric text. Any other type fails the
                  // cast, and non-numeric or null text makes Double.valueOf throw.
                  double delta =
                          (editorValue instanceof Number)
                                  ? ((Number)editorValue).doubleValue() : Double.valueOf((String)editorValue).doubleValue();
                  originalCanonicalValue =
                          selectionLayer.getCellByPosition(selectedCell.columnPosition, selectedCell.rowPosition).getDataValue();
                  EditTypeEnum editType = dialog.getEditType();
                  if (editType == EditTypeEnum.ADJUST) {
                     // ADJUST is resolved by the sign of the delta, and its magnitude is passed
                     // on: "-3" becomes DECREASE with delta 3, and 0 becomes INCREASE.
                     editType = (delta >= 0) ? EditTypeEnum.INCREASE : EditTypeEnum.DECREASE;
                     delta = Math.abs(delta);
                  }
                  switch (editType) {
                    case INCREASE:
                      newValue = tickUpdateHandler.getIncrementedValue(originalCanonicalValue, delta);
                      break;
                    case DECREASE:
                      newValue = tickUpdateHandler.getDecrementedValue(originalCanonicalValue, delta);
                      break;
                    // Other edit types keep newValue as the value typed in the dialog.
                    default:
                      // do nothing
                      break;
                  }
               }
               selectionLayer.doCommand(
                       new UpdateDataCommand(
                               selectionLayer,
                               selectedCell.columnPosition,
                               selectedCell.rowPosition,
                               newValue));
            }

            return true;
         } else {
            // Editing has been cancelled by the user
            return true;
         }
      } else {
         // only one cell is selected -> inline edit must be opened
         selectionLayer.fireLayerEvent(new InlineCellEditEvent(selectionLayer,
                 new PositionCoordinate(selectionLayer, lastSelectedCell.getColumnPosition(), lastSelectedCell.getRowPosition()), parent, configRegistry, initialEditValue));
      }
      // The single-cell path only fires the inline edit event and still reports true.
      return true;
   }

   /**
    * Edit handler that only accepts a commit which closes the editor without moving the selection.
    */
   private static class MultiEditHandler implements ICellEditHandler {

      @Override
      public boolean commit(SelectionLayer.MoveDirectionEnum direction, boolean closeAfterCommit) {
        // Only a commit that closes the editor without moving the selection is accepted; any move
        // direction or keep-open commit is refused.
        if (direction == SelectionLayer.MoveDirectionEnum.NONE && closeAfterCommit) {
          return true;
        } else {
          return false;
        }
      }
  }
}
