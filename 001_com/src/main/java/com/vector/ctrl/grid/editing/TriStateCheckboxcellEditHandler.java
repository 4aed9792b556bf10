package com.vector.ctrl.grid.editing;

import java.util.Collection;

import org.eclipse.nebula.widgets.nattable.edit.ICellEditHandler;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer.MoveDirectionEnum;
import org.eclipse.nebula.widgets.nattable.selection.command.MoveSelectionCommand;

/**
 * Handler that updates the status of the checkbox. After committing it to the model, it moves the selection based
 * on the current selection moveDirection.
 */
public class TriStateCheckboxcellEditHandler implements ICellEditHandler {

  private final ILayer layer;
  private final int columnPosition;
  private final int rowPosition;

  private final Collection<ILayerCell> cells;

  private boolean commitOnNextActivation;

  public TriStateCheckboxcellEditHandler(
      ILayer layer, int columnPosition, int rowPosition, Collection<ILayerCell> cells) {
    this.layer = layer;
    this.columnPosition = columnPosition;
    this.rowPosition = rowPosition;
    this.cells = cells;
  }

  /**
   * @see ICellEditHandler#commit(Object, MoveDirectionEnum)
   */
  @Override
  public boolean commit(Object newValue, MoveDirectionEnum direction) {
    boolean commitSuccess = false;
    // With exactly one cell, only the result of the UpdateDataCommand decides success.
    if (cells.size() == 1) {
      commitSuccess =
          this.layer.doCommand(
              new UpdateDataCommand(this.layer, this.columnPosition, this.rowPosition, newValue));
    } else if (commitOnNextActivation) {
      // Several cells are written only after setCommitOnNextActivation. This path leaves
      // commitSuccess false, so it returns false and never moves the selection.
      EditController.issueMultiUpdateDataCommand(cells, newValue, layer);
    }
    // if the commit was successful, the selection is moved in the given
    // moveDirection
    if (commitSuccess) {
      // Reached only after a successful single-cell commit. The move is issued with both modifier
      // flags false.
      switch (direction) {
        case LEFT:
          this.layer.doCommand(
              new MoveSelectionCommand(MoveDirectionEnum.LEFT, false, false));
          break;
        case RIGHT:
          this.layer.doCommand(
              new MoveSelectionCommand(MoveDirectionEnum.RIGHT, false, false));
          break;
        case UP:
          this.layer.doCommand(
              new MoveSelectionCommand(MoveDirectionEnum.UP, false, false));
          break;
        case DOWN:
          this.layer.doCommand(
              new MoveSelectionCommand(MoveDirectionEnum.DOWN, false, false));
          break;
        default:
          // if no move direction was selected we don't want to move
          // the cell selection
      }
    }

    return commitSuccess;
  }

  /**
   * The flag is never reset, so every later multi-cell commit on this handler writes all cells.
   */
  public void setCommitOnNextActivation() {
    this.commitOnNextActivation = true;
  }
}
