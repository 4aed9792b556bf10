package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridColumnGroupTest extends GridTestSupport {

    private final List<IColumn<Row>> columns = new ArrayList<>();

    /** Builds a grid whose columns are given as label/group pairs; a null group leaves the column ungrouped. */
    private GridControl<Row> groupedGrid(String... labelGroupPairs) {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        for (int i = 0; i < labelGroupPairs.length; i += 2) {
            IColumn<Row> column = tableBuilder.addColumn(labelGroupPairs[i], labelGroupPairs[i], labelGroupPairs[i + 1]);
            dataBuilder.associateProviderSet(column, new Prop(r -> r.name));
            columns.add(column);
        }
        return createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                rows("a", 1));
    }

    /** The header texts, one string per header row, cells separated by "|". */
    private static List<String> headerRows(NatTable table) {
        List<String> result = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            if (!table.getCellByPosition(0, r).getConfigLabels().hasLabel("BODY")) {
                StringBuilder row = new StringBuilder();
                for (int c = 0; c < table.getColumnCount(); c++) {
                    row.append(c > 0 ? "|" : "").append(table.getCellByPosition(c, r).getDataValue());
                }
                result.add(row.toString());
            }
        }
        return result;
    }

    /** G25: two group rows above the column headers; labels in group context; a group named like a nested one's last part is its own. */
    @Test
    void g25TwoGroupRowsInHeader() {
        GridControl<Row> grid = groupedGrid("Name", "Item.Id", "Value", "Item.Data", "Note", null);
        assertEquals(List.of("Item|Item|Note", "Id|Data|Note", "Name|Value|Note"), headerRows(natTable(grid)));
        assertEquals("Item:Id:Name", grid.getColumnLabelInGroupContext(columns.get(0)));
        assertEquals("Note", grid.getColumnLabelInGroupContext(columns.get(2)));

        GridControl<Row> second = groupedGrid("P", "X.A", "Q", "A.B");
        assertEquals("A:B:Q", second.getColumnLabelInGroupContext(columns.get(4)));
    }

    /** G25: one group row; a grid without groups keeps plain labels. */
    @Test
    void oneGroupRowAndNoGroups() {
        GridControl<Row> grid = groupedGrid("Note", null, "Name", "Item", "Value", "Item");
        assertEquals(List.of("Note|Item|Item", "Note|Name|Value"), headerRows(natTable(grid)));
        assertEquals("Item:Value", grid.getColumnLabelInGroupContext(columns.get(2)));

        grid.getControl().dispose();
        GridControl<Row> plain = createTable(new Row("a", 1));
        shell.layout(true, true);
        pump(100);
        assertEquals(List.of("Name|Value"), headerRows(natTable(plain)));
        assertEquals("Value", plain.getColumnLabelInGroupContext(valueColumn));
    }
}
