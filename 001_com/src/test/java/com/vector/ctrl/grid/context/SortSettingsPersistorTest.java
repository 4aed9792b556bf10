/*
 * Checks sort preferences stored as "nattable.sortIndexes" and "nattable.sortDirections". sort()
 * builds one such pair. Loading a malformed pair must leave the grid in its current name order. A
 * valid multi-key pair restores only its first key: "1,0" with "DESC,ASC" sorts by value
 * descending, giving a (3), c (2), b (1). Saving then writes back only "1" and "DESC".
 */
package com.vector.ctrl.grid.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.GridControlBuilder;
import com.vector.ctrl.grid.GridTestSupport;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class SortSettingsPersistorTest extends GridTestSupport {

    private static Properties sort(String indexes, String directions) {
        Properties properties = new Properties();
        properties.put("nattable.sortIndexes", indexes);
        properties.put("nattable.sortDirections", directions);
        return properties;
    }

    /** G9: a stored sort is restored by its first key; malformed entries leave the current sort. */
    @Test
    void g9SortEntries() {
        GridControl<Row> grid = createTable(new Row("b", 1), new Row("a", 3), new Row("c", 2));
        List<String> byName = List.of("a", "b", "c");
        // The cases cover more indexes than directions, an index past the columns, a non-numeric
        // index, an unknown direction and empty strings. Each must keep the initial order a, b, c.
        for (Properties bad : List.of(sort("1,0", "DESC"), sort("5", "DESC"), sort("x", "DESC"), sort("1", "UP"),
                sort("", ""))) {
            grid.loadPrefs(bad);
            assertEquals(byName, shownNames(grid), bad.toString());
        }
        grid.loadPrefs(sort("1,0", "DESC,ASC"));
        assertEquals(List.of("a", "c", "b"), shownNames(grid));
        assertEquals("1", grid.savePrefs().getProperty("nattable.sortIndexes"));
        assertEquals("DESC", grid.savePrefs().getProperty("nattable.sortDirections"));
    }

    /** G9: an unsorted grid stores no sort entries. */
    @Test
    void g9UnsortedGridStoresNoSort() {
        // Built with TableSchemaBuilder(false), this grid shows rows in insertion order b, a, and
        // saving writes no sort key.
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table().schema(schema(new TableSchemaBuilder<>(false))),
                new ArrayList<>(rows("b", 1, "a", 3)));
        assertEquals(List.of("b", "a"), shownNames(grid));
        assertFalse(grid.savePrefs().containsKey("nattable.sortIndexes"));
    }
}
