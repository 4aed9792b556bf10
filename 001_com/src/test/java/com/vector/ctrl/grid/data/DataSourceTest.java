/*
 * Checks that a DataSource keeps its index provider, which maps each element to its position, in
 * step with every list change. assertIndexesMatch compares the element list, the map size and each
 * element's index against the expected order after every step.
 */
package com.vector.ctrl.grid.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataSourceTest {

    private static void assertIndexesMatch(DataSource<Object> source, List<Object> expected) {
        // Copying into an ArrayList lets equals compare the elements as a plain list.
        assertEquals(expected, new ArrayList<>(source.getElements()));
        // Matching the map size catches entries left over for removed elements, such as e after
        // remove(e).
        assertEquals(expected.size(), source.getIndexProvider().getIndexMap().size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(i, source.getIndexProvider().getIndex(expected.get(i)), "index of " + expected.get(i));
        }
    }

    /** G4 rule: the index of every element follows add, addAll, insert, remove, replace and removeAll. */
    @Test
    void indexBookkeeping() {
        Object a = "a", b = "b", c = "c", d = "d", e = "e", f = "f";
        DataSource<Object> source = new DataSource<>(List.of(a, b));
        source.add(c);
        source.addAll(List.of(d));
        assertIndexesMatch(source, List.of(a, b, c, d));

        // Inserting at 1 shifts b, c and d from positions 1, 2 and 3 to 3, 4 and 5.
        source.addAllAtIndex(1, List.of(e, f));
        assertIndexesMatch(source, List.of(a, e, f, b, c, d));

        source.remove(e);
        assertIndexesMatch(source, List.of(a, f, b, c, d));

        Object g = "g";
        // g takes over b's position 2.
        source.replace(b, g);
        assertIndexesMatch(source, List.of(a, f, g, c, d));

        // The elements are removed out of list order, and the survivors g and c must be renumbered
        // to 0 and 1.
        source.removeAll(List.of(d, a, f));
        assertIndexesMatch(source, List.of(g, c));

        // After clear, a newly added element must get index 0 again.
        source.clear();
        source.add(b);
        assertIndexesMatch(source, List.of(b));
    }
}
