// Stand-in for the maker's collections library (not served by any registry): a hash set that
// keeps its elements in one open-addressing array instead of one entry object per element.
package com.vector.cfg.util.collections;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A {@link java.util.Set} with linear probing in a single array. Null is allowed as an element.
 *
 * @param <E> the element type
 */
public class CompactHashSet<E> extends AbstractSet<E> {

    /** Marks the null element inside the table, where null means a free slot. */
    private static final Object NULL = new Object();

    private Object[] table = new Object[16];
    private int size;
    private int modCount;

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean contains(Object o) {
        return table[slot(table, mask(o))] != null;
    }

    @Override
    public boolean add(E e) {
        Object key = mask(e);
        int i = slot(table, key);
        if (table[i] != null) {
            return false;
        }
        table[i] = key;
        size++;
        modCount++;
        // Keeps the load factor at most 1/2, so probe runs stay short.
        if (size * 2 > table.length) {
            Object[] old = table;
            table = new Object[old.length * 2];
            for (Object k : old) {
                if (k != null) {
                    table[slot(table, k)] = k;
                }
            }
        }
        return true;
    }

    @Override
    public boolean remove(Object o) {
        int i = slot(table, mask(o));
        if (table[i] == null) {
            return false;
        }
        table[i] = null;
        size--;
        modCount++;
        // Re-inserts the rest of the probe run, so no element is cut off from its home slot.
        for (int j = next(i); table[j] != null; j = next(j)) {
            Object k = table[j];
            table[j] = null;
            table[slot(table, k)] = k;
        }
        return true;
    }

    @Override
    public void clear() {
        Arrays.fill(table, null);
        size = 0;
        modCount++;
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private final int expectedModCount = modCount;
            private int index = advance(0);

            private int advance(int from) {
                int i = from;
                while (i < table.length && table[i] == null) {
                    i++;
                }
                return i;
            }

            @Override
            public boolean hasNext() {
                return index < table.length;
            }

            @SuppressWarnings("unchecked")
            @Override
            public E next() {
                if (modCount != expectedModCount) {
                    throw new ConcurrentModificationException();
                }
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Object k = table[index];
                index = advance(index + 1);
                return k == NULL ? null : (E) k;
            }
        };
    }

    private static Object mask(Object o) {
        return o == null ? NULL : o;
    }

    private int next(int i) {
        return (i + 1) & (table.length - 1);
    }

    /** @return the slot holding the key, or the free slot where it belongs */
    private static int slot(Object[] tab, Object key) {
        int h = key.hashCode();
        h ^= h >>> 16;
        int i = h & (tab.length - 1);
        while (tab[i] != null && !Objects.equals(tab[i], key)) {
            i = (i + 1) & (tab.length - 1);
        }
        return i;
    }
}
