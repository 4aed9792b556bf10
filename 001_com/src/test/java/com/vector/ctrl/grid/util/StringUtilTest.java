/*
 * Checks the natural, ASCII case-insensitive comparator, both by sorting a mixed list and by
 * comparing chosen pairs.
 */
package com.vector.ctrl.grid.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    private final Comparator<String> natural = StringUtil.getNaturalComparatorIgnoreCaseAscii();

    /** G1/G5 sort rule: numbers by value, ASCII case ignored, prefixes and null first. */
    @Test
    void naturalComparatorOrder() {
        List<String> labels = new ArrayList<>(Arrays.asList("a10", "B", "a2", null, "a", "a9b", "a9", "10", "9", ""));
        labels.sort(natural);
        // Null sorts before the empty string, numbers compare by value (9 before 10), and a prefix
        // such as "a" comes before its longer forms.
        assertEquals(Arrays.asList(null, "", "9", "10", "a", "a2", "a9", "a9b", "a10", "B"), labels);

        assertEquals(0, natural.compare("a02", "a2"));
        assertEquals(0, natural.compare("Ab", "aB"));
        assertEquals(0, natural.compare(null, null));
        // The 21-digit run is too long for a long, yet it still compares as the larger number.
        assertTrue(natural.compare("x123456789012345678901", "x99") > 0);
        assertTrue(natural.compare("v1.10", "v1.9") > 0);
        // The numbers 1 and 01 are equal, so the following letters b and c decide the order, in
        // both directions.
        assertTrue(natural.compare("a1b", "a01c") < 0);
        assertTrue(natural.compare("a01c", "a1b") > 0);
    }
}
