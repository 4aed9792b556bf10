// Stand-in for the maker's collections library (not served by any registry): a multi-map from
// string keys to values that is queried with wildcard patterns (the index behind the tree
// quick-type filter).
package com.vector.cfg.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Keys are kept as they are given; a pattern must match a whole key, case-sensitively. In a
 * pattern, '*' stands for any run of characters (also none) and '?' for exactly one character;
 * every other character stands for itself. Callers that want case-insensitive matches store and
 * query lower-cased text.
 *
 * @param <V> the value type
 */
public class PatternMultiMap<V> {

    /** The result of a query. */
    public interface IQueryResult<V> {

        /** @return the matching values, at most as many as the query asked for, in insertion order */
        Collection<V> getMatches();

        /** @return the number of all matching values, also those beyond the asked-for count */
        int getNumberOfAllMatches();
    }

    private final Map<String, List<V>> map = new LinkedHashMap<>();

    /** Adds the value under the key; a key can hold several values. */
    public synchronized void put(String key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>(1)).add(value);
    }

    /**
     * Finds the values whose key matches the pattern and that pass the predicate. A value stored
     * under several matching keys counts once.
     *
     * @param pattern the pattern, see the class comment
     * @param maxCount the most matches to return; -1 returns all
     * @param predicate the test each matching value must pass
     */
    public synchronized IQueryResult<V> get(String pattern, int maxCount, Predicate<? super V> predicate) {
        List<V> matches = new ArrayList<>();
        Set<V> seen = new HashSet<>();
        for (Map.Entry<String, List<V>> entry : map.entrySet()) {
            if (!matches(pattern, entry.getKey())) {
                continue;
            }
            for (V value : entry.getValue()) {
                if (!seen.contains(value) && predicate.test(value)) {
                    seen.add(value);
                    if (maxCount < 0 || matches.size() < maxCount) {
                        matches.add(value);
                    }
                }
            }
        }
        final int count = seen.size();
        return new IQueryResult<V>() {

            @Override
            public Collection<V> getMatches() {
                return matches;
            }

            @Override
            public int getNumberOfAllMatches() {
                return count;
            }
        };
    }

    /** Matches the whole text against the pattern ('*' any run, '?' one character). */
    static boolean matches(String pattern, String text) {
        int p = 0;
        int t = 0;
        // Where the last '*' was seen and the text position it currently swallows up to.
        int star = -1;
        int starText = 0;
        while (t < text.length()) {
            if (p < pattern.length() && pattern.charAt(p) == '*') {
                star = p++;
                starText = t;
            } else if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
                p++;
                t++;
            } else if (star >= 0) {
                // Lets the last '*' swallow one more character and tries again after it.
                p = star + 1;
                t = ++starText;
            } else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }
}
