/*
 * Keeps a tree as a flat element list in the inherited DataSource: every add, insert and remove
 * first expands each given element into itself plus its descendants in pre-order, then hands that
 * list to the superclass. Inserting under a parent places the new subtree directly after the
 * parent's part already present. Expansion state is a set of row IDs, cleared and dropped on
 * dispose.
 */
package com.vector.ctrl.grid.tree;

import com.vector.ctrl.grid.data.DataSource;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A data source for tree structured elements. Adding or removing an element also adds or removes all of its
 * descendants.
 * <p>
 * Expansion states are tracked by the row ID of the elements, see <code>getRowId(T element)</code>.
 */
public abstract class TreeDataSource<T> extends DataSource<T> implements ITreeDataSource<T> {

    /**
     * State is keyed by row ID, so elements sharing a row ID share one expansion state, and adding
     * an expanded element twice has no extra effect.
     */
    class ExpandionStateProvider implements ITreeDataSource.IExpansionStateProvider<T> {

        private final Set<String> expandedRowIds = new HashSet<>();

        @Override
        public void addExpandedElement(T element) {
            String rowId = getRowId(element);
            expandedRowIds.add(rowId);
        }

        @Override
        public void removeExpandedElement(T element) {
            String rowId = getRowId(element);
            expandedRowIds.remove(rowId);
        }

        @Override
        public boolean isElementExpanded(T element) {
            String rowId = getRowId(element);
            return expandedRowIds.contains(rowId);
        }

        @Override
        public void clear() {
            expandedRowIds.clear();
        }
    }

    /**
     * Not final because dispose sets it to null, after which getExpansionStateProvider returns
     * null.
     */
    private ExpandionStateProvider expansionStateProvider = new ExpandionStateProvider();

    public TreeDataSource() {
        super();
    }

    public TreeDataSource(Collection<T> elements) {
        this();
        // Resolves to the overridden addAll(Collection), so descendants are included; it runs
        // during construction, before any subclass fields are initialized.
        addAll(elements);
    }

    @Override
    public IExpansionStateProvider<T> getExpansionStateProvider() {
        return expansionStateProvider;
    }

    /**
     * Pre-order walk: for A with children B and C, where B has child D, the stream is A, B, D, C.
     */
    private Stream<T> withDescendants(T element) {
        if (hasChildren(element))
            return Stream.concat(Stream.of(element), getChildElements(element).stream().flatMap(this::withDescendants));
        return Stream.of(element);
    }

    @Override
    public int depthOf(T item) {
        int level = 0;
        // Counts ancestors by following getParent until null: a root gives 0, its child 1.
        for (T parent = getParent(item); parent != null; parent = getParent(parent))
            ++level;
        return level;
    }

    @Override
    public boolean hasChildren(T element) {
        // A null child list counts as having no children.
        return getChildElements(element) != null ? !getChildElements(element).isEmpty() : false;
    }

    @Override
    public boolean add(T element) {
        return super.addAll(withDescendants(element).collect(Collectors.toList()));
    }

    @Override
    public boolean add(T parent, T element) {
        int parentIndex = getIndexProvider().getIndex(parent);
        // The parent plus its descendants already present; e.g. parent at index 3 with two present
        // children gives 3 + 3 = 6, just after its subtree.
        int numberOfRoots = countElements(parent, false);
        return addAllAtIndex(parentIndex + numberOfRoots, Collections.singletonList(element));
    }

    @Override
    public boolean addAlphabeticallySorted(T element) {
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends T> elements) {
        return super.addAll(elements.stream().flatMap(this::withDescendants).collect(Collectors.toList()));
    }

    @Override
    public boolean addAll(T parent, Collection<T> elements) {
        int parentIndex = getIndexProvider().getIndex(parent);
        int numberOfRoots = countElements(parent, false);
        return addAllAtIndex(parentIndex + numberOfRoots, elements);
    }

    @Override
    public boolean addAllAtIndex(int index, Collection<T> elements) {
        // The element's descendants are inserted right after it, all starting at the given index.
        return super.addAllAtIndex(index, elements.stream().flatMap(this::withDescendants).collect(Collectors.toList()));
    }

    @Override
    public boolean remove(T element) {
        return super.removeAll(withDescendants(element).collect(Collectors.toList()));
    }

    @Override
    public boolean removeAll(Collection<T> elements) {
        return super.removeAll(elements.stream().flatMap(this::withDescendants).collect(Collectors.toList()));
    }

    @Override
    public boolean replace(T oldElement, T newElement) {
        // The index is read before removal, so the new subtree lands where the old one started;
        // the old element's descendants are removed too, and true is returned whatever the calls
        // report.
        int index = getIndexProvider().getIndex(oldElement);
        remove(oldElement);
        addAllAtIndex(index, Collections.singletonList(newElement));
        return true;
    }

    @Override
    public Comparator<T> getComparator() {
        return new Comparator<T>() {

            @Override
            public int compare(T o1, T o2) {
                // String.compareTo order of row IDs, which is case-sensitive and
                // character-by-character.
                return getRowId(o1).compareTo(getRowId(o2));
            }
        };
    }

    @Override
    public final Comparator<T> getInOrderComparator() {
        // Orders by current list position, so only elements with a non-null index can be compared.
        return Comparator.comparing(getIndexProvider()::getIndex);
    }

    /**
     * true counts direct children only; false counts the element plus those of its descendants
     * already in this data source, so a child being added is left out.
     */
    private int countElements(T element, boolean onlyRootNodes) {
        if (onlyRootNodes)
            return getChildElements(element).size();
        return (int) withDescendants(element).filter(e -> getIndexProvider().getIndex(e) != null).count();
    }

    @Override
    public void dispose() {
        // The null check lets a second dispose call pass without touching the provider again.
        super.dispose();
        if (expansionStateProvider != null) {
            expansionStateProvider.clear();
            expansionStateProvider = null;
        }
    }
}
