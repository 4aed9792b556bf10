// Stand-in for the maker's base library (not served by any registry): helpers for lambdas.
package com.vector.davinci.util.function;

import java.util.function.Predicate;

/**
 * Helpers for lambdas and method references.
 */
public final class LambdaUtil {

    private LambdaUtil() {
    }

    /** @return a predicate that is true where the given one is false (e.g. for a method reference) */
    public static <T> Predicate<T> isFalse(Predicate<? super T> predicate) {
        return t -> !predicate.test(t);
    }
}
