/*
 * Drives the grid's drag and drop support by firing SWT drag source and drop target events
 * straight at the NatTable, with a recording IDragNDropBehavior in between. Each test builds the
 * grid with createDndTable and reads the DragSource and DropTarget the grid stored under SWT's DND
 * keys. It then sends events in SWT's order: DragStart and DragSetData go to the source, then
 * DragOver and Drop go to the target. The behaviour's calls list gets entries only from dragOver
 * and drop, so assertions on it show which target row the grid resolved and whether a drop was
 * handed on.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.dnd.EDropState;
import com.vector.ctrl.grid.dnd.IDragNDropBehavior;
import com.vector.ctrl.grid.editing.GridControlSelection;

class GridDragAndDropTest extends GridTestSupport {

    /** Carries the dragged rows as text and records what it is asked. */
    private static class Behavior implements IDragNDropBehavior<String> {
        /**
         * Filled only by dragOver and drop; the conversion methods leave no trace, so the list
         * shows exactly what the drop target passed on.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Returned from every dragOver; a test switches it to NOT_ALLOWED to check that the grid
         * turns a refusal into DROP_NONE.
         */
        EDropState state = EDropState.ALLOWED;

        @Override
        public void drop(GridControlSelection selection, String transfer) {
            calls.add("drop " + transfer + " on " + selection.toList());
        }

        @Override
        public String convertTransferForDrop(Object transferData) {
            // Casts to String because every Drop in these tests passes back the String that
            // convertSelectionForTransfer produced.
            return (String) transferData;
        }

        @Override
        public String convertSelectionForTransfer(GridControlSelection selection) {
            // Gives "rows[b]" for a selection holding only the row named b; the assertions compare
            // against this form.
            return "rows" + selection.toList();
        }

        @Override
        public EDropState dragOver(GridControlSelection elementAtPos, String transfer) {
            calls.add("over " + elementAtPos.toList());
            return state;
        }
    }

    private final Behavior behavior = new Behavior();

    /** An SWT drag and drop event as SWT sends it to the drag source and drop target. */
    private static Event dndEvent(int x, int y, Object data) throws ReflectiveOperationException {
        // Builds SWT's DNDEvent subclass, loaded by name with its no-argument constructor made
        // accessible, so the listeners get the event type SWT itself sends. doit starts true and
        // detail starts as DROP_MOVE, so a listener that clears doit or lowers detail shows up in
        // the assertions.
        Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.x = x;
        event.y = y;
        event.data = data;
        event.doit = true;
        event.detail = DND.DROP_MOVE;
        return event;
    }

    private GridControl<Row> createDndTable() {
        // Rows are passed as b then a; the assertions treat row position 0 as the header, position
        // 1 as a and position 2 as b.
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1));
        grid.setDragNDropBehavior(behavior);
        return grid;
    }

    private static Point cell(NatTable table, int column, int row) {
        // Returns table-relative coordinates 5 pixels inside the cell's top-left corner; drag
        // source events use them unchanged, while drop target events need them converted with
        // toDisplay.
        return new Point(table.getStartXOfColumnPosition(column) + 5, table.getStartYOfRowPosition(row) + 5);
    }

    /** G14: dragging a selected row carries the behaviour's conversion; dropping it on a row hands both to the behaviour. */
    @Test
    void g14DragRowAndDrop() throws ReflectiveOperationException {
        GridControl<Row> grid = createDndTable();
        NatTable table = natTable(grid);
        DragSource source = (DragSource) table.getData(DND.DRAG_SOURCE_KEY);
        DropTarget target = (DropTarget) table.getData(DND.DROP_TARGET_KEY);
        Point b = cell(table, 0, 2);
        // Row b is selected before the drag so that DragSetData carries it as "rows[b]".
        clickAndWait(table, 0, 2, SWT.NONE);

        Event start = dndEvent(b.x, b.y, null);
        source.notifyListeners(DND.DragStart, start);
        assertTrue(start.doit);
        Event setData = dndEvent(b.x, b.y, null);
        source.notifyListeners(DND.DragSetData, setData);
        assertEquals("rows[b]", setData.data);

        // Column 1, row 1 is the Value cell of row a, converted to display coordinates because SWT
        // gives drop target positions that way.
        Point a = table.toDisplay(cell(table, 1, 1));
        Event over = dndEvent(a.x, a.y, null);
        target.notifyListeners(DND.DragOver, over);
        assertEquals(DND.DROP_MOVE, over.detail);
        // The Drop gets the data that DragSetData produced, as a real transfer would.
        target.notifyListeners(DND.Drop, dndEvent(a.x, a.y, setData.data));
        source.notifyListeners(DND.DragEnd, dndEvent(b.x, b.y, null));
        assertEquals(List.of("over [a]", "drop rows[b] on [a]"), behavior.calls);
    }

    /** G14: a multi-row selection is dragged as a whole; a drop below the rows hands an empty target on. */
    @Test
    void g14DragSeveralRowsDropBelow() throws ReflectiveOperationException {
        GridControl<Row> grid = createDndTable();
        NatTable table = natTable(grid);
        DragSource source = (DragSource) table.getData(DND.DRAG_SOURCE_KEY);
        DropTarget target = (DropTarget) table.getData(DND.DROP_TARGET_KEY);
        // Selects both rows, so the transfer reads "rows[a, b]" in shown order.
        grid.selectAllFiltered();
        Point b = cell(table, 0, 2);
        source.notifyListeners(DND.DragStart, dndEvent(b.x, b.y, null));
        Event setData = dndEvent(b.x, b.y, null);
        source.notifyListeners(DND.DragSetData, setData);
        assertEquals("rows[a, b]", setData.data);

        // Sixty pixels below the top of the last row lands past all rows. No DragOver is sent
        // here, so the list holds only the drop.
        Point below = table.toDisplay(b.x, table.getStartYOfRowPosition(2) + 60);
        target.notifyListeners(DND.Drop, dndEvent(below.x, below.y, setData.data));
        assertEquals(List.of("drop rows[a, b] on []"), behavior.calls);
    }

    /** G14: no drag starts from the header; a refused drop position gets no move operation. */
    @Test
    void g14RefusedDragAndDrop() throws ReflectiveOperationException {
        GridControl<Row> grid = createDndTable();
        NatTable table = natTable(grid);
        DragSource source = (DragSource) table.getData(DND.DRAG_SOURCE_KEY);
        DropTarget target = (DropTarget) table.getData(DND.DROP_TARGET_KEY);
        clickAndWait(table, 0, 2, SWT.NONE);
        Point header = cell(table, 0, 0);
        // A drag that starts on header row 0 must be vetoed by clearing doit.
        Event start = dndEvent(header.x, header.y, null);
        source.notifyListeners(DND.DragStart, start);
        assertFalse(start.doit);

        Point b = cell(table, 0, 2);
        // A new drag from row b sets up the refused drop check that follows.
        source.notifyListeners(DND.DragStart, dndEvent(b.x, b.y, null));
        behavior.state = EDropState.NOT_ALLOWED;
        Point a = table.toDisplay(cell(table, 1, 1));
        Event over = dndEvent(a.x, a.y, null);
        target.notifyListeners(DND.DragOver, over);
        assertEquals(DND.DROP_NONE, over.detail);
        // No Drop is sent, so only the dragOver call is recorded.
        assertEquals(List.of("over [a]"), behavior.calls);
    }

    /** G14: hovering a drag at the bottom edge of the body scrolls the rows. */
    @Test
    void g14DragOverEdgeScrolls() throws ReflectiveOperationException {
        // Sixty rows named r100 to r159; the test relies on them being more than the body shows,
        // so it can scroll.
        Row[] rows = new Row[60];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Row("r" + (100 + i), i);
        }
        GridControl<Row> grid = createTable(rows);
        grid.setDragNDropBehavior(behavior);
        NatTable table = natTable(grid);
        DropTarget target = (DropTarget) table.getData(DND.DROP_TARGET_KEY);
        clickAndWait(table, 0, 2, SWT.NONE);
        ((DragSource) table.getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragStart,
                dndEvent(cell(table, 0, 2).x, cell(table, 0, 2).y, null));
        // Two pixels above the bottom of the client area, converted to display coordinates for the
        // drop target.
        Point bottom = table.toDisplay(20, table.getClientArea().height - 2);
        // Four hovers at the same edge point; the assertion below waits for the scroll instead of
        // checking right after them.
        for (int i = 0; i < 4; i++) {
            target.notifyListeners(DND.DragOver, dndEvent(bottom.x, bottom.y, null));
        }
        // Passes once the second component of the view origin has moved above zero.
        assertTrue(pumpUntil(() -> grid.getViewOrigin().getSecond() > 0));
    }
}
