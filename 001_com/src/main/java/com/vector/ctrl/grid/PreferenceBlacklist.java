/*
 * Removes each fixed key from the given Properties in place; keys that are absent are skipped
 * without error.
 */
package com.vector.ctrl.grid;

import com.google.common.collect.Sets;

import java.util.Properties;
import java.util.Set;

public class PreferenceBlacklist {

    private static final Set<String> BLACKLIST = Sets.newHashSet(
            "nattable.COLUMN_HEADER.columnGroups"
    );

    public void filterInPlace(Properties preference) {
        BLACKLIST.forEach(preference::remove);
    }
}
