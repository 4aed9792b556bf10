/*
 * Tests how GridControl draws body cells: a custom painter, style provider colours, underlined
 * labels and a checkbox for a BOOLEAN column. createLookTable builds a grid of Name, Value and
 * Look columns whose Look column is drawn by the RecordingPainter. Each test first waits with
 * pumpUntil until the grid has painted, then checks the painted pairs or reads cell styles through
 * CellStyleUtil. Some tests then hide or reorder a column, call repaint and check again that the
 * painter still gets its own column's data.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.TextDecorationEnum;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.painter.TriStateCheckboxPainter;
import com.vector.ctrl.grid.schema.EValueType;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.Style;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridCellLookTest extends GridTestSupport {

    /** A custom painter that records the row and cell data it is asked to paint. */
    private static class RecordingPainter implements ICustomCellPainter<Row> {
        /**
         * The tests compare this as an ordered list, so the order in which rows are first painted
         * matters.
         */
        final List<String> painted = new ArrayList<>();

        @Override
        public void paintCell(GC gc, Rectangle rect, Row element, Object cellData, boolean selected) {
            String entry = element.name + "=" + cellData;
            // A cell can be painted more than once per redraw, so repeats are dropped; a size of 2
            // then means both rows were painted.
            if (!painted.contains(entry)) {
                painted.add(entry);
            }
        }

        @Override
        public int getPreferredWidth() {
            return 40;
        }

        @Override
        public String getTooltip(Row element, Object cellData) {
            return null;
        }
    }

    /** Styles values above one as "hot" and underlines names starting with "u". */
    private static class LookProp extends Prop {
        LookProp(Function<Row, Object> getter) {
            super(getter);
        }

        @Override
        public String getStyleIdentifier(Row data, Object value) {
            // Row("b", 2) gets "hot" and Row("a", 1) gets null, which leaves its cell unstyled.
            return data.value > 1 ? "hot" : null;
        }

        @Override
        public Map<String, Style> getStyleDefinitions() {
            // The null foreground keeps the cell's own text colour; only the background turns red.
            return Map.of("hot", new Style(null, RED));
        }

        @Override
        public boolean isUnderlined(Object value) {
            // "ub" is underlined and "a" is not; String.valueOf turns a null value into "null",
            // which is not underlined.
            return String.valueOf(value).startsWith("u");
        }
    }

    private static final Color RED = Display.getDefault().getSystemColor(SWT.COLOR_RED);

    private final RecordingPainter painter = new RecordingPainter();
    private IColumn<Row> lookColumn;

    private GridControl<Row> createLookTable(Row... rows) {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        nameColumn = tableBuilder.addColumn("Name");
        valueColumn = tableBuilder.addColumn("Value");
        lookColumn = tableBuilder.addColumn("Look");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(nameColumn, new LookProp(r -> r.name));
        dataBuilder.associateProviderSet(valueColumn, new LookProp(r -> r.value));
        Prop look = new Prop(r -> "look-" + r.name);
        // The painter takes the eighth of the ten provider slots; every other slot gets the same
        // Prop.
        dataBuilder.associateProviderSet(lookColumn, look, look, look, look, look, look, look, painter, look, look);
        return createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                new ArrayList<>(List.of(rows)));
    }

    private void repaint(NatTable table) {
        // redraw only marks the table dirty; update paints it at once, before painted is read.
        table.redraw();
        table.update();
        pump(100);
    }

    private static IStyle style(NatTable table, int column, int row) {
        // Positions are the NatTable's, with the column header in row 0, so body rows start at 1.
        // In g15CustomPainterAndStyle row 1 holds "a" and row 2 holds "b", so the red at (1, 2)
        // comes from b's value 2.
        return CellStyleUtil.getCellStyle(table.getCellByPosition(column, row), table.getConfigRegistry());
    }

    /** G15: a custom painter paints its own column's data, also with a column hidden before it; a style provider colours cells. */
    @Test
    void g15CustomPainterAndStyle() {
        GridControl<Row> grid = createLookTable(new Row("b", 2), new Row("a", 1));
        NatTable table = natTable(grid);
        assertTrue(pumpUntil(() -> painter.painted.size() == 2));
        assertEquals(List.of("a=look-a", "b=look-b"), painter.painted);
        assertEquals(RED, style(table, 1, 2).getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));

        // Hiding position 0 (Name) moves the Look column one position left, yet the painter must
        // still receive "look-" data.
        table.doCommand(new ColumnHideCommand(table, 0));
        painter.painted.clear();
        repaint(table);
        assertEquals(List.of("a=look-a", "b=look-b"), painter.painted);
    }

    /** G15: underlined labels and unstyled cells; the custom painter follows its column when reordered. */
    @Test
    void g15UnderlineAndReorder() {
        GridControl<Row> grid = createLookTable(new Row("ub", 1), new Row("a", 3));
        NatTable table = natTable(grid);
        assertTrue(pumpUntil(() -> painter.painted.size() == 2));
        assertEquals(TextDecorationEnum.UNDERLINE, style(table, 0, 2).getAttributeValue(CellStyleAttributes.TEXT_DECORATION));
        assertNull(style(table, 0, 1).getAttributeValue(CellStyleAttributes.TEXT_DECORATION));
        assertEquals(RED, style(table, 1, 1).getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
        assertFalse(RED.equals(style(table, 1, 2).getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR)));

        // Moves the Look column from position 2 in front of position 0, so it becomes the first
        // column.
        table.doCommand(new ColumnReorderCommand(table, 2, 0));
        painter.painted.clear();
        repaint(table);
        assertEquals(List.of("a=look-a", "ub=look-ub"), painter.painted);
    }

    /** Whether a left click at some point of the cell would hit a checkbox. */
    private static boolean hasCheckbox(NatTable table, int column, int row) {
        CellPainterMouseEventMatcher matcher = new CellPainterMouseEventMatcher(GridRegion.BODY,
                MouseEventMatcher.LEFT_BUTTON, TriStateCheckboxPainter.class);
        int start = table.getStartXOfColumnPosition(column);
        // The checkbox covers only part of the cell and sits where the alignment puts it, so every
        // x of the column is tried.
        for (int x = start; x < start + table.getColumnWidthByPosition(column); x++) {
            Event event = new Event();
            event.widget = table;
            event.button = 1;
            event.x = x;
            // Eight pixels below the row's top keeps the point inside the row rather than on its
            // border.
            event.y = table.getStartYOfRowPosition(row) + 8;
            // Matches only when the painter under the point, in the body region, is a
            // TriStateCheckboxPainter.
            if (matcher.matches(table, new MouseEvent(event), table.getRegionLabelsByXY(event.x, event.y))) {
                return true;
            }
        }
        return false;
    }

    /** G15: a BOOLEAN column is drawn with a checkbox, a text column is not. */
    @Test
    void g15CheckboxColumn() {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        nameColumn = tableBuilder.addColumn("Name");
        IColumn<Row> done = tableBuilder.addColumn("Done", EValueType.BOOLEAN);
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(nameColumn, new Prop(r -> r.name));
        // Row a gives false and row b gives true; both rows still show a checkbox, whatever their
        // value.
        dataBuilder.associateProviderSet(done, new Prop(r -> r.value > 1));
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                new ArrayList<>(rows("a", 1, "b", 2)));
        NatTable table = natTable(grid);
        assertTrue(hasCheckbox(table, 1, 1));
        assertTrue(hasCheckbox(table, 1, 2));
        // Position 0 is the Name text column, which gets no checkbox.
        assertFalse(hasCheckbox(table, 0, 1));
    }
}
