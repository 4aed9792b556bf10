/*
 * Checks saving and loading of filter preferences through loadPrefs and savePrefs with
 * "nattable."-prefixed properties. The multi-column format pairs filtersIndexes with
 * filtersValues, using "|" between columns and "," between values in a column. The single-column
 * format pairs filterIndex with filterValues. grid() includes a row with an empty name, so the
 * "<empty>" token has something to match.
 */
package com.vector.ctrl.grid.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.GridTestSupport;
import com.vector.ctrl.grid.filter.internal.DefaultStringFilter;

class FilterSettingsPersistorTest extends GridTestSupport {

    /**
     * Takes keys and values in alternating order; props("filterIndex", "0") yields
     * "nattable.filterIndex" = "0".
     */
    private static Properties props(String... keyValues) {
        Properties properties = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.put("nattable." + keyValues[i], keyValues[i + 1]);
        }
        return properties;
    }

    /**
     * Parses the multi-column format back into sets: "0|1" with "a,b|1,3" gives {"0": {a, b}, "1":
     * {1, 3}}.
     */
    private static Map<String, Set<String>> byIndex(String indexes, String values) {
        Map<String, Set<String>> result = new HashMap<>();
        String[] valueGroups = values.split("\\|");
        String[] indexList = indexes.split("\\|");
        for (int i = 0; i < indexList.length; i++) {
            result.put(indexList[i], Set.of(valueGroups[i].split(",")));
        }
        return result;
    }

    private GridControl<Row> grid() {
        // Names b, a, "" and c carry values 2, 1, 3 and 4.
        return createTable(new Row("b", 2), new Row("a", 1), new Row("", 3), new Row("c", 4));
    }

    /** G9: the all-column format wins over the single one and is saved with both; "<empty>" accepts empty labels. */
    @Test
    void g9FilterFormats() {
        GridControl<Row> grid = grid();
        // The multi-column entries keep the rows whose name is in {a, b, empty} and whose value is
        // in {1, 3}. That leaves a (1) and the empty name (3), while the single-format "c" entry
        // is expected to be ignored.
        grid.loadPrefs(props("filtersIndexes", "0|1", "filtersValues", "a,b,<empty>|1,3", "filterIndex", "0",
                "filterValues", "c"));
        assertEquals(List.of("", "a"), shownNames(grid));

        Properties saved = grid.savePrefs();
        Map<String, Set<String>> all = byIndex(saved.getProperty("nattable.filtersIndexes"),
                saved.getProperty("nattable.filtersValues"));
        assertEquals(Map.of("0", Set.of("a", "b", "<empty>"), "1", Set.of("1", "3")), all);
        // The single-column entry written on save must repeat the multi-column values for the same
        // column.
        assertEquals(all.get(saved.getProperty("nattable.filterIndex")),
                Set.of(saved.getProperty("nattable.filterValues").split(",")));

        GridControl<Row> single = grid();
        // With only the single format given, values 2 and 4 keep rows b and c.
        single.loadPrefs(props("filterIndex", "1", "filterValues", "2,4"));
        assertEquals(List.of("b", "c"), shownNames(single));
    }

    /** G9: unusable filter entries leave the grid unfiltered; no filter, or no text filter, writes no entry, also over earlier ones. */
    @Test
    void g9BadOrMissingFilterEntries() {
        GridControl<Row> grid = grid();
        // The index "x" is not a number, and index 7 lies past the two columns; after all three
        // loads, all four rows still show.
        grid.loadPrefs(props("filtersIndexes", "0|x", "filtersValues", "a|1"));
        grid.loadPrefs(props("filterIndex", "x", "filterValues", "a"));
        grid.loadPrefs(props("filterIndex", "7", "filterValues", "a"));
        assertEquals(4, shownNames(grid).size());
        assertFalse(grid.savePrefs().containsKey("nattable.filterIndex"));

        // A lambda filter is not a text filter, so the test expects no filter entries from it.
        grid.setFilter(valueColumn, (element, label) -> !label.equals("3"));
        Properties saved = grid.savePrefs();
        assertFalse(saved.containsKey("nattable.filterIndex") || saved.containsKey("nattable.filtersIndexes"));
        grid.setFilter(nameColumn, new DefaultStringFilter(Set.of("a", "b"), grid.getContext().getTextFilterLabelProvider()));
        saved = grid.savePrefs();
        assertTrue(saved.containsKey("nattable.filtersIndexes"));

        // saveState writes into the same Properties that already held entries, so the check shows
        // that earlier keys are removed once no filter is set.
        grid.getContext().clearAllFilters();
        natTable(grid).saveState("nattable", saved);
        assertFalse(saved.containsKey("nattable.filterIndex") || saved.containsKey("nattable.filtersIndexes"));
    }

    /** G9: beside a non-text filter, a text filter is stored for its own column. */
    @Test
    void g9TextFilterBesideOtherFilter() {
        GridControl<Row> grid = grid();
        // The name filter only drops the empty row, and the value filter keeps values 1 and 2,
        // that is a and b. The value filter alone gives the same two rows, which is what the
        // second grid shows after reloading.
        grid.setFilter(nameColumn, (element, label) -> !label.isEmpty());
        grid.setFilter(valueColumn, new DefaultStringFilter(Set.of("1", "2"), grid.getContext().getTextFilterLabelProvider()));
        assertEquals(List.of("a", "b"), shownNames(grid));
        Properties saved = grid.savePrefs();

        GridControl<Row> second = grid();
        second.loadPrefs(saved);
        assertEquals(List.of("a", "b"), shownNames(second));
    }
}
