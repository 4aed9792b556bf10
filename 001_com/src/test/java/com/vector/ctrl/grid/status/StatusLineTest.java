/*
 * Tests for the text of the grid status line. Grids are built with the GridTestSupport helpers,
 * and the status line is read as the first CLabel child of the grid's control. After each change
 * to data, selection, filter, sort order or column visibility, the test checks the whole text.
 * That text is made of parts joined by ". ": the selection count, an optional sort column,
 * optional filter columns with a hidden-row count, and an optional hidden-column count.
 */
package com.vector.ctrl.grid.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ShowAllColumnsCommand;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.GridControlBuilder;
import com.vector.ctrl.grid.GridTestSupport;
import com.vector.ctrl.grid.data.DataSource;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class StatusLineTest extends GridTestSupport {

    /**
     * If the control has no CLabel child, find returns null and getText throws a
     * NullPointerException, so a missing status line fails the test.
     */
    private static String statusText(GridControl<?> grid) {
        return find((Composite) grid.getControl()).getText();
    }

    /**
     * Looks only at direct children and returns the first CLabel among them, or null when there is
     * none.
     */
    private static CLabel find(Composite parent) {
        for (Control c : parent.getChildren()) {
            if (c instanceof CLabel) {
                return (CLabel) c;
            }
        }
        return null;
    }

    /** G30: the status line tells selection, element count, sort column and filtered elements. */
    @Test
    void g30StatusLineTellsSelectionSortAndFilter() {
        Row a = new Row("a", 1);
        Row b = new Row("b", 2);
        GridControl<Row> grid = createTable(b, a, new Row("c", 3));
        // The table built by createTable already reports sorting by <Name> without any call to
        // setSortMode.
        assertEquals("0 of 3 elements selected. Sorting by <Name>", statusText(grid));
        ((DataSource<Row>) grid.getDataSource()).add(new Row("d", 4));
        pump(100);
        assertEquals("0 of 4 elements selected. Sorting by <Name>", statusText(grid));

        grid.getSelectionProvider().setSelection(new StructuredSelection(List.of(a, b)));
        assertEquals("2 of 4 elements selected. Sorting by <Name>", statusText(grid));

        // The filter rejects the row whose Value label is "3", so the total drops from 4 to 3 with
        // 1 hidden, while the selection of a and b stays at 2.
        grid.setFilter(valueColumn, (value, label) -> !"3".equals(label));
        assertEquals("2 of 3 elements selected. Sorting by <Name>. Filtering by <Value> (1 elements hidden)",
                statusText(grid));
    }

    /** G30: singular and plural, no sort, other sort column, filter hiding nothing, two filters and hidden columns. */
    @Test
    void statusLineTextVariants() {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>(false);
        IColumn<Row> name = tableBuilder.addColumn("Name");
        IColumn<Row> value = tableBuilder.addColumn("Value");
        IColumn<Row> twice = tableBuilder.addColumn("Twice");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(name, new Prop(r -> r.name));
        dataBuilder.associateProviderSet(value, new Prop(r -> r.value));
        dataBuilder.associateProviderSet(twice, new Prop(r -> 2 * r.value));
        Row a = new Row("a", 1);
        List<Row> rows = new ArrayList<>(List.of(a, new Row("b", 2)));
        // With no sort and no filter on this schema, the text is the selection part alone.
        GridControl<Row> grid = createGrid(
                new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())), rows);
        assertEquals("0 of 2 elements selected", statusText(grid));

        grid.setFilter(name, (v, label) -> label.equals("a"));
        grid.getSelectionProvider().setSelection(new StructuredSelection(a));
        // A total of 1 gives the singular "element", but the hidden count keeps "elements" even
        // for a single row.
        assertEquals("1 of 1 element selected. Filtering by <Name> (1 elements hidden)", statusText(grid));

        // A filter that accepts every row still names its column but adds no hidden-row count.
        grid.setFilter(name, (v, label) -> true);
        value.setLabel("Va\nlue\r");
        grid.setSortMode(value, SortDirectionEnum.DESC);
        // The line feed inside the label turns into a space and the trailing carriage return
        // disappears, so "Va\nlue\r" is shown as <Va lue>.
        assertEquals("1 of 2 elements selected. Sorting by <Va lue>. Filtering by <Name>", statusText(grid));

        grid.setFilter(twice, (v, label) -> label.equals("2"));
        natTable(grid).doCommand(new ColumnHideCommand(natTable(grid), 2));
        // Two filter columns are joined with " and "; only row b, with Twice equal to 4, is
        // hidden, so the hidden count stays at 1, and the hidden column adds its own part.
        assertEquals("1 of 1 element selected. Sorting by <Va lue>. Filtering by <Name> and <Twice> (1 elements hidden)"
                + ". 1 column hidden", statusText(grid));
        grid.getContext().clearAllFilters();
        // Clearing the filters removes the filter part but keeps the hidden-column part.
        assertEquals("1 of 2 elements selected. Sorting by <Va lue>. 1 column hidden", statusText(grid));
        natTable(grid).doCommand(new ColumnHideCommand(natTable(grid), 1));
        // Two hidden columns switch to the plural "columns", and showing all columns again removes
        // the part.
        assertEquals("1 of 2 elements selected. Sorting by <Va lue>. 2 columns hidden", statusText(grid));
        natTable(grid).doCommand(new ShowAllColumnsCommand());
        assertEquals("1 of 2 elements selected. Sorting by <Va lue>", statusText(grid));
    }
}
