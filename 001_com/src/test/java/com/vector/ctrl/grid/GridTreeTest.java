/*
 * Checks tree mode of the grid. createTree links p1 to c2 and c1 and p2 to c3, adds the roots in
 * the order p2, p1 and builds a tree grid on column 0. The expected lists show names in ascending
 * order although the rows are linked and added in reverse, so the assertions depend on the grid's
 * own ordering. A paint listener stores the shown names on every paint. painted() clears that
 * store and waits for the next paint, so an assertion sees the table as drawn after the last
 * change. shown() only pumps and reads the current names.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.schema.TableSchemaBuilder;
import com.vector.ctrl.grid.tree.ITreeController;
import com.vector.ctrl.grid.tree.TreeDataSource;

class GridTreeTest extends GridTestSupport {

    /** A tree of rows whose structure the test sets up. */
    static class RowTree extends TreeDataSource<Row> {
        /**
         * link replaces a parent's child list as a whole, so linking a parent again with its full
         * new list redefines its children. Roots have no entry in parents, so getParent returns
         * null for them.
         */
        final Map<Row, List<Row>> children = new HashMap<>();
        final Map<Row, Row> parents = new HashMap<>();

        void link(Row parent, Row... kids) {
            children.put(parent, new ArrayList<>(Arrays.asList(kids)));
            for (Row kid : kids) {
                parents.put(kid, parent);
            }
        }

        @Override
        public List<Row> getChildElements(Row element) {
            // Leaves get an immutable empty list rather than null.
            return children.getOrDefault(element, List.of());
        }

        @Override
        public Row getParent(Row element) {
            return parents.get(element);
        }
    }

    /**
     * The values run 1 to 5. The descending sort test relies on p2 (4) ranking above p1 (1), and
     * c2 (3) above c1 (2).
     */
    private final Row p1 = new Row("p1", 1), c1 = new Row("c1", 2), c2 = new Row("c2", 3);
    private final Row p2 = new Row("p2", 4), c3 = new Row("c3", 5);
    private GridControl<Row> grid;
    private NatTable table;
    private List<String> painted;

    private void createTree() {
        RowTree tree = new RowTree();
        // Children and roots are given in reverse name order, so ascending output shows the grid
        // orders them rather than keeping insertion order.
        tree.link(p1, c2, c1);
        tree.link(p2, c3);
        tree.addAll(List.of(p2, p1));
        // Column 0 is the tree column; that is where g3TreeByUser clicks the expand icon.
        grid = new GridControlBuilder<Row>().tree().schema(schema(new TableSchemaBuilder<>())).setTreeColumnIndex(0)
                .build();
        grid.setDataSource(tree);
        grid.create(shell, toolkit);
        shell.open();
        pump(200);
        table = natTable(grid);
        // Every paint overwrites painted with the current names; painted() waits on this field.
        table.addListener(SWT.Paint, e -> painted = shownColumn(table, "Name"));
    }

    private List<String> shown() {
        pump(50);
        return shownColumn(table, "Name");
    }

    /** The names as the table paints them, once it has painted after the last change. */
    private List<String> painted() {
        // Resetting to null first keeps a paint from before the change from satisfying the wait.
        // If no paint comes, the result stays null and the caller's assertion fails.
        painted = null;
        pumpUntil(() -> painted != null);
        return painted;
    }

    /**
     * Sends KeyDown and KeyUp straight to the table's listeners with only a key code, so no
     * character is typed.
     */
    private void key(int keyCode) {
        Event event = new Event();
        event.keyCode = keyCode;
        table.notifyListeners(SWT.KeyDown, event);
        table.notifyListeners(SWT.KeyUp, event);
    }

    /** G3: expand and collapse from code, expansion state read and set. */
    @Test
    void g3TreeFromCode() {
        createTree();
        ITreeController<Row> controller = (ITreeController<Row>) grid.getGridController();
        assertEquals(List.of("p1", "p2"), shown());
        controller.expand(p1);
        assertEquals(List.of("p1", "c1", "c2", "p2"), painted());
        // Only p1 is expanded at this point.
        assertEquals(List.of(p1), grid.getExpandedElements());
        controller.collapse(p1);
        assertEquals(List.of("p1", "p2"), painted());
        controller.expandAll();
        assertEquals(List.of("p1", "c1", "c2", "p2", "c3"), painted());
        controller.collapseAll();
        assertEquals(List.of("p1", "p2"), painted());
        grid.setExpandedElements(List.of(p2));
        // setExpandedElements with p2 leaves p1 collapsed and opens p2.
        assertEquals(List.of("p1", "p2", "c3"), painted());
        assertEquals(List.of(p2), grid.getExpandedElements());
    }

    /** G3: the user expands and collapses with the tree icon and the keys. */
    @Test
    void g3TreeByUser() {
        createTree();
        ILayerCell p1Cell = findCell(table, cell -> "p1".equals(cell.getDataValue()));
        Rectangle bounds = p1Cell.getBounds();
        for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
            Event event = new Event();
            event.button = 1;
            // A primary-button press and release 8 pixels in from the p1 cell's left edge, at its
            // vertical middle, is where the test expects the expand icon.
            event.x = bounds.x + 8;
            event.y = bounds.y + bounds.height / 2;
            table.notifyListeners(type, event);
        }
        // The predicate compares against the painted field; on failure the message shows the last
        // painted list.
        assertTrue(pumpUntil(() -> List.of("p1", "c1", "c2", "p2").equals(painted)), "" + painted);

        // The key commands below act on the selected node p1.
        grid.getGridController().setSelection(List.of(p1));
        key(SWT.ARROW_LEFT);
        assertEquals(List.of("p1", "p2"), painted());
        key(SWT.ARROW_RIGHT);
        assertEquals(List.of("p1", "c1", "c2", "p2"), painted());
        // Keypad minus collapses and plus expands the selected node; multiply expands every node,
        // including p2's c3, and divide collapses them all.
        key(SWT.KEYPAD_SUBTRACT);
        assertEquals(List.of("p1", "p2"), painted());
        key(SWT.KEYPAD_ADD);
        assertEquals(List.of("p1", "c1", "c2", "p2"), painted());
        key(SWT.KEYPAD_MULTIPLY);
        assertEquals(List.of("p1", "c1", "c2", "p2", "c3"), painted());
        key(SWT.KEYPAD_DIVIDE);
        assertEquals(List.of("p1", "p2"), painted());
    }

    /** G3 rule: Right on an open node selects its first child, Left on a leaf selects its parent. */
    @Test
    void keysMoveSelectionInOpenTree() {
        createTree();
        grid.getGridController().setSelection(List.of(p1));
        // The first Right expands p1; the second moves the selection to its first shown child, c1.
        key(SWT.ARROW_RIGHT);
        key(SWT.ARROW_RIGHT);
        pump(50);
        assertEquals(List.of(c1), ((IStructuredSelection) grid.getSelectionProvider().getSelection()).toList());
        // c2 is a leaf, so Left selects its parent p1; the last assertion shows p1 stays expanded.
        grid.getGridController().setSelection(List.of(c2));
        key(SWT.ARROW_LEFT);
        pump(50);
        assertEquals(List.of(p1), ((IStructuredSelection) grid.getSelectionProvider().getSelection()).toList());
        assertEquals(List.of("p1", "c1", "c2", "p2"), shown());
    }

    /** G3/G5 rule: a sort orders the roots and, within each parent, its children. */
    @Test
    void sortOrdersWithinParents() {
        createTree();
        ((ITreeController<Row>) grid.getGridController()).expandAll();
        // Descending by value puts p2 (4) before p1 (1), and within p1 puts c2 (3) before c1 (2),
        // with each child kept under its parent.
        grid.setSortMode(valueColumn, SortDirectionEnum.DESC);
        assertEquals(List.of("p2", "c3", "p1", "c2", "c1"), shown());
    }

    /** G3/G4 rule: adding (also under a parent), removing and replacing a node carries its descendants. */
    @Test
    void nodesCarryTheirDescendants() {
        createTree();
        RowTree tree = (RowTree) grid.getDataSource();
        Row p3 = new Row("p3", 6), c4 = new Row("c4", 7), p4 = new Row("p4", 8), c5 = new Row("c5", 9);
        // Linking before adding lets the new root bring its child along.
        tree.link(p3, c4);
        tree.add(p3);
        ((ITreeController<Row>) grid.getGridController()).expand(p3);
        assertEquals(List.of("p1", "p2", "p3", "c4"), shown());

        // Removing p1 also drops c1 and c2. getElements lists each parent followed by its
        // children: p2, c3, p3, c4.
        tree.remove(p1);
        assertEquals(List.of(p2, c3, p3, c4), tree.getElements());
        tree.link(p4, c5);
        // p4 takes p2's place, and c5 replaces c3 right after it.
        tree.replace(p2, p4);
        assertEquals(List.of(p4, c5, p3, c4), tree.getElements());
        Row c6 = new Row("c6", 10), c7 = new Row("c7", 11);
        // Each parent is relinked with its full child list before the new child is added under it,
        // and the new child lands after the existing siblings in getElements.
        tree.link(p3, c4, c7);
        tree.addAll(p3, List.of(c7));
        tree.link(p4, c5, c6);
        tree.add(p4, c6);
        assertEquals(List.of(p4, c5, c6, p3, c4, c7), tree.getElements());
        ((ITreeController<Row>) grid.getGridController()).expandAll();
        // Once expanded, the names show in ascending order, p3 before p4, even though p4 comes
        // first in getElements.
        assertEquals(List.of("p3", "c4", "c7", "p4", "c5", "c6"), shown());
    }
}
