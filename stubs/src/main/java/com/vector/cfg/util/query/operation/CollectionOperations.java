// Stand-in for the maker's query library (not served by any registry): operations on iterables.
package com.vector.cfg.util.query.operation;

import com.vector.cfg.util.Pair;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Operations on iterables.
 */
public final class CollectionOperations {

    private CollectionOperations() {
    }

    /**
     * Pairs the elements of both iterables by position: the first with the first, and so on. The
     * result ends with the shorter of the two; it is lazy and can be iterated more than once.
     */
    public static <A, B> Iterable<Pair<A, B>> zip(Iterable<A> first, Iterable<B> second) {
        return () -> new Iterator<Pair<A, B>>() {
            private final Iterator<A> a = first.iterator();
            private final Iterator<B> b = second.iterator();

            @Override
            public boolean hasNext() {
                return a.hasNext() && b.hasNext();
            }

            @Override
            public Pair<A, B> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return new Pair<>(a.next(), b.next());
            }
        };
    }
}
