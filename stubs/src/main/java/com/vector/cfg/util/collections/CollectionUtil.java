// Stand-in for the maker's collections library (not served by any registry): helpers on
// collections.
package com.vector.cfg.util.collections;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Helpers on collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /** @return a new list of the elements that pass the predicate, in their order */
    public static <T> List<T> filter(List<? extends T> list, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (T element : list) {
            if (predicate.test(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
