/*
 * Checks the grid's hover tooltips by building a two-column grid, firing a synthetic MouseHover at
 * computed pixel positions and reading back what appeared. The name column is driven by a Tipped
 * provider that can carry cell states and an image description. The value column repeats one Prop
 * and can take a custom painter. hover disposes the test shell's child shells and clears the
 * table's tooltip text first, so each call sees only the tooltip its own hover produced. It
 * returns the joined label texts of a visible child shell, or else the table's tooltip text. The
 * state-icon tests locate a 16-pixel square at the right edge of the painted cell and hit the
 * centre of each 8-pixel quadrant.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.EValueType;
import com.vector.ctrl.grid.schema.ICellState;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridTooltipTest extends GridTestSupport {

    /** A name column with cell states, an image description and no tooltip of its own. */
    static class Tipped extends Prop {
        /**
         * getCellStates returns this very list, so a test adds states after construction and
         * before building the grid, and the grid then sees them.
         */
        final List<ICellState> states = new ArrayList<>();
        /**
         * Stays null unless a test sets it; getDescription hands it out as the text the image
         * icon's tooltip is expected to show.
         */
        String imageDescription;

        Tipped(Function<Row, Object> getter) {
            super(getter);
        }

        @Override
        public List<ICellState> getCellStates(Row datum, Object value) {
            return states;
        }

        @Override
        public boolean providesCustomStates() {
            // Reports custom states only once at least one was added, so a fresh Tipped acts as a
            // provider without states.
            return !states.isEmpty();
        }

        @Override
        public String getDescription() {
            return imageDescription;
        }
    }

    /**
     * Builds a fixed state; an empty description models a state that should give no tooltip.
     */
    static ICellState state(Image image, String description) {
        return new ICellState() {
            @Override
            public Image getImage() {
                return image;
            }

            @Override
            public String getDescription() {
                return description;
            }
        };
    }

    /**
     * Shortcut that builds the grid with a TEXT name column.
     */
    private GridControl<Row> grid(Tipped nameProvider, ICustomCellPainter<Row> valuePainter, Row... rows) {
        return grid(EValueType.TEXT, nameProvider, valuePainter, rows);
    }

    private GridControl<Row> grid(EValueType nameType, Tipped nameProvider, ICustomCellPainter<Row> valuePainter,
            Row... rows) {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        // nameColumn and valueColumn are inherited fields reassigned on every build, so after a
        // second grid is built they refer to its columns.
        nameColumn = tableBuilder.addColumn("Name", nameType);
        valueColumn = tableBuilder.addColumn("Value");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(nameColumn, nameProvider);
        Prop value = new Prop(r -> r.value);
        // The same Prop fills every slot of the value column's provider set except the eighth,
        // which takes the painter argument; the tests pass null there when no painter is wanted.
        dataBuilder.associateProviderSet(valueColumn, value, value, value, value, value, value, value, valuePainter,
                value, value);
        return createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                new ArrayList<>(Arrays.asList(rows)));
    }

    /** Hovers the point and returns the texts of the shown tooltip's labels, or the control's tooltip text. */
    private String hover(NatTable table, int x, int y) {
        // Disposing the shells left from a previous hover keeps an old tooltip shell from being
        // read as the new one.
        for (Shell s : shell.getShells()) {
            s.dispose();
        }
        // With the tooltip text cleared first, a null result means this hover set no tooltip text
        // and opened no visible shell.
        table.setToolTipText(null);
        Event e = new Event();
        e.x = x;
        e.y = y;
        table.notifyListeners(SWT.MouseHover, e);
        // The pump gives the hover handling time to open its shell before the search below.
        pump(50);
        // The first undisposed visible shell wins, and its labels take precedence over the
        // control's tooltip text.
        for (Shell s : shell.getShells()) {
            if (!s.isDisposed() && s.isVisible()) {
                return labels(s);
            }
        }
        return table.getToolTipText();
    }

    private static String labels(Composite parent) {
        StringBuilder text = new StringBuilder();
        for (Control c : parent.getChildren()) {
            // Empty labels are skipped, and nested text is joined with "|" only when both sides
            // are non-empty. For example, a label "x" next to a composite holding "Press 'F2' for
            // focus" gives "x|Press 'F2' for focus".
            if (c instanceof Label && !((Label) c).getText().isEmpty()) {
                text.append(text.length() > 0 ? "|" : "").append(((Label) c).getText());
            } else if (c instanceof Composite) {
                String inner = labels((Composite) c);
                text.append(text.length() > 0 && !inner.isEmpty() ? "|" : "").append(inner);
            }
        }
        return text.toString();
    }

    /** G29: hovering a cell shows its label as tooltip. */
    @Test
    void g29HoveredCellShowsItsLabel() {
        GridControl<Row> grid = grid(new Tipped(r -> r.name), null, new Row("alpha", 1));
        // Column 0, row 0 is the name cell; the hover goes to its centre.
        Rectangle cell = cellBounds(natTable(grid), 0, 0);
        assertEquals("alpha", hover(natTable(grid), cell.x + cell.width / 2, cell.y + cell.height / 2));
    }

    /** G29: each state icon, where it is painted, shows its own description. */
    @Test
    void stateIconsShowTheirOwnDescription() {
        Tipped provider = new Tipped(r -> r.name);
        // One 8x8 image serves all four states and is disposed at the end of the test.
        Image icon = new Image(display, 8, 8);
        for (int i = 0; i < 4; i++) {
            provider.states.add(state(icon, "state " + i));
        }
        GridControl<Row> grid = grid(provider, null, new Row("alpha", 1));
        NatTable table = natTable(grid);
        // adjustCellBounds yields the area the painter draws into, so the icon square is measured
        // against the painted cell rather than the raw layer bounds.
        Rectangle cell = table.getLayerPainter().adjustCellBounds(0, bodyRow(table, 0),
                cellBounds(table, 0, 0));
        // The icon square is taken as 16 pixels wide at the right edge and vertically centred.
        // With a cell at x=0, width 100, y=20, height 20, this gives left=84 and top=22. The
        // hovers then land at (88,26), (96,26), (88,34) and (96,34), which the test expects to map
        // to states 0 to 3 in reading order.
        int left = cell.x + cell.width - 16;
        int top = cell.y + (cell.height - 16) / 2;
        assertEquals("state 0", hover(table, left + 4, top + 4));
        assertEquals("state 1", hover(table, left + 12, top + 4));
        assertEquals("state 2", hover(table, left + 4, top + 12));
        assertEquals("state 3", hover(table, left + 12, top + 12));
        icon.dispose();
    }

    /** G29: a state without description, an empty state slot and a boolean cell show no tooltip. */
    @Test
    void noTooltipOnEmptyStateSlotOrBooleanCell() {
        Tipped provider = new Tipped(r -> r.name);
        Image icon = new Image(display, 8, 8);
        provider.states.add(state(icon, "first state"));
        // A second state whose description is empty.
        provider.states.add(state(icon, ""));
        GridControl<Row> grid = grid(provider, null, new Row("alpha", 1));
        NatTable table = natTable(grid);
        Rectangle cell = table.getLayerPainter().adjustCellBounds(0, bodyRow(table, 0),
                cellBounds(table, 0, 0));
        int left = cell.x + cell.width - 16;
        int top = cell.y + (cell.height - 16) / 2;
        assertEquals("first state", hover(table, left + 4, top + 4));
        // The top-right quadrant holds the state with the empty description. The bottom-right
        // quadrant holds no state at all, since only two were added; neither gives a tooltip.
        assertNull(hover(table, left + 12, top + 4));
        assertNull(hover(table, left + 12, top + 12));
        icon.dispose();

        // The first grid's control is disposed before the boolean grid is built in the same shell.
        // The layout and the longer pump let the new grid size itself before its cell is measured.
        grid.getControl().dispose();
        GridControl<Row> booleans = grid(EValueType.BOOLEAN, new Tipped(r -> r.name), null, new Row("true", 1));
        shell.layout(true, true);
        pump(100);
        Rectangle flag = cellBounds(natTable(booleans), 0, 0);
        assertNull(hover(natTable(booleans), flag.x + flag.width / 2, flag.y + flag.height / 2));
    }

    /** G29: the image icon shows the image description; a custom painter gives its own tooltip. */
    @Test
    void imageAndCustomPainterTooltips() {
        Tipped provider = new Tipped(r -> r.name);
        provider.imageDescription = "an image";
        ICustomCellPainter<Row> painter = new ICustomCellPainter<Row>() {
            @Override
            public void paintCell(GC gc, Rectangle rect, Row element, Object cellData, boolean selected) {
            }

            @Override
            public int getPreferredWidth() {
                return 60;
            }

            @Override
            public String getTooltip(Row element, Object cellData) {
                // Builds the tooltip from the row and the cell data; Row("alpha", 7) in the value
                // column gives "alpha is 7".
                return element.name + " is " + cellData;
            }
        };
        GridControl<Row> grid = grid(provider, painter, new Row("alpha", 7));
        NatTable table = natTable(grid);
        Rectangle name = cellBounds(table, 0, 0);
        // A point 4 pixels inside the name cell's top-left corner is where this test expects the
        // image icon.
        assertEquals("an image", hover(table, name.x + 4, name.y + 4));
        Rectangle value = cellBounds(table, 1, 0);
        assertEquals("alpha is 7", hover(table, value.x + value.width / 2, value.y + value.height / 2));
    }

    /** G29: a long label gives a focusable tooltip that F2 turns into a resizable shell. */
    @Test
    void longLabelTooltipTakesFocusOnF2() {
        // The test expects 140 characters to be long enough for the tooltip to carry the F2 hint.
        String longName = "x".repeat(140);
        GridControl<Row> grid = grid(new Tipped(r -> r.name), null, new Row(longName, 1));
        NatTable table = natTable(grid);
        Rectangle cell = cellBounds(table, 0, 0);
        // The labels are joined in shell order: the name first, then the hint line.
        assertEquals(longName + "|Press 'F2' for focus", hover(table, cell.x + cell.width / 2, cell.y + cell.height / 2));
        key(table, SWT.F2, SWT.NONE);
        Shell focusable = null;
        // The loop keeps the last undisposed resizable shell. Its labels are expected to hold only
        // the name, without the hint.
        for (Shell s : shell.getShells()) {
            if (!s.isDisposed() && (s.getStyle() & SWT.RESIZE) != 0) {
                focusable = s;
            }
        }
        assertNotNull(focusable);
        assertEquals(longName, labels(focusable));
    }
}
