package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.style.RowHighlightingSelectionLayerPainter;
import com.vector.ctrl.grid.style.SelectionLayerConfiguration;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.ClearAllSelectionsCommand;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Selection layer that adds row highlighting labels, with read-only variants. Every selection
 * covers a single column.
 */
public class RowHighlightingSelectionLayer extends SelectionLayer {

    /**
     * Row is highlighted because it contains the selected cell
     */
    public static final String ROW_WITH_SELECTED_CELL = "RowWithSelectedCell";

    /**
     * Read-only variant of {@link #ROW_WITH_SELECTED_CELL}.
     */
    public static final String ROW_WITH_SELECTED_CELL_READONLY = "RowWithSelectedCellReadonly";

    /**
     * This is a readonly selection anchor.
     */
    public static final String SELECTION_ANCHOR_STYLE_READONLY = "selectionAnchor_READONLY";

    /**
     * The read-only variant of {@link #PART_OF_SELECTION}
     */
    public static final String PART_OF_SELECTION_READONLY = "PartOfSelectionReadonly";

    /**
     * Is highlighted because the user has selected the row.
     */
    public static final String PART_OF_SELECTION = "PartOfSelection";

    private final ESelectionMode selectionMode;
    private final boolean clearable;

    /**
     * Set once a {@link ForceSingleSelectionModeCommand} was received; afterwards
     * {@link #selectAll()} does nothing.
     */
    private boolean singleSelectionForced = false;
    
    public RowHighlightingSelectionLayer(IUniqueIndexLayer layer, boolean clearable,
            IConfiguration rowHighlightingSelectionConfiguration, ESelectionMode selectionMode) {
        super(layer, false); // no default configuration, the given one is added below

        this.clearable = clearable;
        this.selectionMode = selectionMode;

        setLayerPainter(new RowHighlightingSelectionLayerPainter());

        addConfiguration(rowHighlightingSelectionConfiguration);
    }

    /**
     * @param layer
     * @param clearable
     * if false, all <code>clear()</code>-calls are ignored. This allows the user to select only one
     * time and not to loose the selection when clicking outside the cells, while still clearing the
     * selection when other cells are selected
     */
    public RowHighlightingSelectionLayer(IUniqueIndexLayer layer, boolean clearable, 
           ESelectionMode selectionMode) {
        this(layer, clearable, new SelectionLayerConfiguration(), selectionMode);
    }

    @Override
    public LabelStack getConfigLabelsByPosition(int columnPosition, int rowPosition) {

        // At most one label is added, in this order: selected row, then a row holding a selected
        // cell, then a read-only anchor. Anchor cells never get either of the first two labels.
        final LabelStack configLabels = super.getConfigLabelsByPosition(columnPosition, rowPosition);

        if (isSelectedRow(columnPosition, rowPosition, configLabels)) {
            addPartOfSelectionLabel(configLabels);
        } else if (isRowWithSelectedCell(columnPosition, rowPosition, configLabels))
            addRowWithSelectedCellLabel(configLabels);
        else if (hasFocusReadonlyLabel(configLabels)) {
            applyFocusReadonlyLabels(configLabels);
        }

        return configLabels;
    }

    /**
     * Adds {@value #SELECTION_ANCHOR_STYLE_READONLY} on top of the given labels of a read-only
     * selection anchor.
     * 
     * @param stack the labels of the anchor cell
     */
    protected void applyFocusReadonlyLabels(LabelStack stack) {
        stack.addLabelOnTop(SELECTION_ANCHOR_STYLE_READONLY); 
    }

    private void addRowWithSelectedCellLabel(LabelStack configLabels) {

        // The row-with-selected-cell label is only used in SingleColumnWithRowHighlighting mode.
        // In that mode, cells outside the anchor column of a selected row get it.
        if (selectionMode != ESelectionMode.SingleColumnWithRowHighlighting) {
            return;
        }

        // A READONLY label coming from lower layers selects the read-only variant.
        if (configLabels.hasLabel("READONLY")) {
            configLabels.addLabelOnTop(ROW_WITH_SELECTED_CELL_READONLY);
        } else {
            configLabels.addLabelOnTop(ROW_WITH_SELECTED_CELL);
        }
    }

    private void addPartOfSelectionLabel(LabelStack configLabels) {

        if (configLabels.hasLabel("READONLY")) {
            configLabels.addLabelOnTop(PART_OF_SELECTION_READONLY);
        } else {
            configLabels.addLabelOnTop(PART_OF_SELECTION);
        }
    }

    private boolean hasFocusReadonlyLabel(LabelStack configLabels) {
        return configLabels.hasLabel("selectionAnchor") && configLabels.hasLabel(
                "READONLY");
    }

    private boolean isRowWithSelectedCell(int columnPosition, int rowPosition,
            LabelStack configLabels) {
        return !configLabels.hasLabel("selectionAnchor") 
                && rowContainsSelectedCell(rowPosition, columnPosition);
    }

    private boolean isSelectedRow(int columnPosition, int rowPosition, LabelStack configLabels) {

        return !configLabels.hasLabel("selectionAnchor")
                && isRowHighlightedSelection(rowPosition, columnPosition);
    }

    /**
     * In single-column mode only the anchor column counts. If exactly one row is selected, only
     * the anchor row counts, even if another row holds the selection.
     */
    private boolean isRowHighlightedSelection(int rowPosition, int columnPosition) {

        if (selectionMode == ESelectionMode.SingleColumnWithRowHighlighting
                && columnPosition != selectionAnchor.columnPosition) {
            return false;
        }

        if (this.getSelectedRowCount() == 1) {
            return rowPosition == this.selectionAnchor.rowPosition;
        } else {
            return super.isRowPositionSelected(rowPosition);
        }
    }

    /**
     * A row is never reported as fully selected by this layer.
     * 
     * @param rowPosition
     * 
     * @return always false
     */
    public boolean isRowPositionFullySelected(int rowPosition) {
        return false;
    }
    
    @Override
    public void clear() {
        // When not clearable this is ignored. A ClearAllSelectionsCommand still clears through
        // doCommand.
        if (clearable)
            super.clear();
    }

    @Override
    public boolean doCommand(ILayerCommand command) {
        // An explicit clear command bypasses the clearable flag. It is consumed only if it
        // converts to this layer; otherwise it falls through to super.
        if (command instanceof ClearAllSelectionsCommand
                && command.convertToTargetLayer(this)) {
            super.clear();
            
            return true;
        } else if (command instanceof ForceSingleSelectionModeCommand) {
            // The flag is never reset. The command is still passed on to super.
            singleSelectionForced = true;
        }
        
        return super.doCommand(command);
    }
    
    public boolean rowContainsSelectedCell(int rowPosition, int columnPosition) {
        return super.isRowPositionSelected(rowPosition);
    }

    @Override
    public int[] getSelectedColumnPositions() {

        // Single-column mode reports only the anchor column, which is -1 when there is no anchor.
        if (selectionMode == ESelectionMode.SingleColumnWithRowHighlighting) {
            return new int[] { selectionAnchor.columnPosition };
        }
        return super.getSelectedColumnPositions();
    }

    /**
     * 
     * Allows to set the lastSelectedRegion, e.g. to null in order to not have any cell selected in
     * the Table.
     * 
     * @param lastSelectedRegion the lastSelectedRegion to set
     */
    public void setLastSelectedRegion(Rectangle lastSelectedRegion) {
        this.lastSelectedRegion = lastSelectedRegion;
    }

    @Override
    public void selectRegion(int columnPosition, int rowPosition, int columnSpan, int rowSpan) {
        // The column span is forced to 1. For example, a drag over 3 columns and 4 rows selects
        // only the first column's 4 rows.
        super.selectRegion(columnPosition, rowPosition, 1, rowSpan);
    }
    
    /**
     * 
     * @return true if this SelectionLayer received a {@link ForceSingleSelectionModeCommand}
     * sometime in its lifetime, otherwise it returns false
     */
    boolean forceSingleSelection() {
        return this.singleSelectionForced;
    }
    
    /**
     * Selects the whole anchor column rather than every cell. Does nothing once single selection
     * was forced or when there are no rows.
     */
    public void selectAll() {
        
        if (this.singleSelectionForced) {
            return;
        }
        
        if (getRowCount() == 0) {
            return;
        }

        PositionCoordinate anchor = getSelectionAnchor();

        // Without an anchor, selection starts at cell 0,0.
        if (anchor.columnPosition == -1 || anchor.rowPosition == -1) {
            moveSelectionAnchor(0, 0);
            anchor = getSelectionAnchor();
        }

        int column = anchor.columnPosition;
        int lastRowIndex = getRowCount() - 1;
        // Puts the last selected cell at the far end from the anchor. With 10 rows, anchor row 9
        // gives row 0, and any other anchor row gives row 9.
        int row = (anchor.rowPosition == lastRowIndex) ? 0 : lastRowIndex;

        setLastSelectedCell(column, row);
        addSelection(new Rectangle(column, 0, 1, getRowCount()));
        // A single selection event is fired for the whole column.
        fireCellSelectionEvent(column, row, false, false, false);
    }   
}
