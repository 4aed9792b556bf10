/*
 * Keeps grid rows in a thread-safe Glazed Lists event list, wrapped in an ObservableElementList
 * whose connector registers nothing on the elements, so change events come only from
 * elementChanged calls. Next to the list, IndexProvider maps each element's row id to its list
 * position, which replace, remove and removeAll use to find elements. Additions write their map
 * indexes before the list grows. Removals rebuild the whole map from the list afterwards. Every
 * mutator ends by comparing map and list sizes and logs a mismatch. dispose nulls both fields, so
 * the instance is unusable afterwards.
 */
package com.vector.ctrl.grid.data;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.event.ListEventListener;

import com.vector.cfg.util.log.ILogger;
import com.vector.cfg.util.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Simple data source implementation using a {@link LinkedList}
 */
public class DataSource<T> implements IDataSource<T> {

    private static final ILogger logger = Logger.INSTANCE.createLogger(DataSource.class.getSimpleName());

    private static final int INDEX_MAP_CAPACITY = 1000;
    private static final float INDEX_MAP_LOAD_FACTOR = 0.75f;

    /**
     * Manages the map from row id to element index for this DataSource.
     */
    class IndexProvider implements IDataSource.IIndexProvider<T> {

        /**
         * The third argument false keeps insertion order rather than access order; the map starts
         * sized for 1000 rows with load factor 0.75.
         */
        private final Map<String, Integer> indexMap = new LinkedHashMap<>(INDEX_MAP_CAPACITY, INDEX_MAP_LOAD_FACTOR,
                false);

        @Override
        public Integer getIndex(T element) {
            String rowId = getRowId(element);
            return indexMap.get(rowId);
        }

        @Override
        public void addElement(T element, int index) {
            String rowId = getRowId(element);
            // put returns the previous index, so a non-null result means another element already
            // had this row id. The new index overwrites it, leaving the map smaller than the list,
            // which checkIndexMapSize then reports.
            if (indexMap.put(rowId, index) != null) {
                logger.error("There was already a value in the map for this element: " + element);
            }
        }

        @Override
        public void addAllElements(Collection<? extends T> list, int indexOfFirstElement) {
            // The copy gives indexed access to any Collection. Elements get consecutive indexes,
            // so three elements added at 5 map to 5, 6 and 7.
            List<? extends T> listCopy = new ArrayList<>(list);
            for (int i = 0; i < listCopy.size(); i++) {
                String rowId = getRowId(listCopy.get(i));
                if (indexMap.put(rowId, indexOfFirstElement + i) != null) {
                    logger.error("There was already a value in the map for this element: " + listCopy.get(i));
                }
            }
        }

        @Override
        public void replaceElement(T oldElement, T newElement) {
            // The new element takes over the index that removeElement returns for the old one.
            addElement(newElement, removeElement(oldElement));
        }

        @Override
        public Integer removeElement(T element) {
            String rowId = getRowId(element);
            return indexMap.remove(rowId);
        }

        /**
         * Increases the stored index of the given element by the given shift, e.g. used if new elements are inserted
         * before this one
         *
         * @param shift the amount the index of the element is increased by
         * @param element the element whose index is shifted
         */
        @Override
        public void shiftIndices(int shift, T element) {
            String rowId = getRowId(element);
            // Reads the current index and writes it back increased by shift, so index 4 with shift
            // 2 becomes 6.
            if (indexMap.put(rowId, getIndex(element) + shift) == null) {
                throw new RuntimeException("Shift index failed!");
            }
        }

        @Override
        public void clear() {
            indexMap.clear();
        }

        @Override
        public Map<String, Integer> getIndexMap() {
            return indexMap;
        }

    }

    /**
     * One no-op listener object is returned for every element, so no per-element listener is
     * created.
     */
    private static final EventListener NO_LISTENER = new EventListener() {};

    /**
     * connector that installs no listeners on the elements
     */
    private final ObservableElementList.Connector<T> connector = new ObservableElementList.Connector<T>() {

        @Override
        public EventListener installListener(T element) {
            // Because nothing is really registered, element changes reach list listeners only
            // through elementChanged and elementsChanged.
            return NO_LISTENER;
        }

        @Override
        public void uninstallListener(T element, EventListener listener) {

        }

        @Override
        public void setObservableElementList(ObservableElementList<? extends T> observableElementList) {

        }
    };

    /**
     * data list
     */
    private EventList<T> eventList = GlazedLists.threadSafeList(GlazedLists.eventList(new LinkedList<T>()));

    /**
     * All reads, writes and listener registrations go through this wrapper rather than eventList
     * directly.
     */
    private ObservableElementList<T> elements = new ObservableElementList<>(eventList, connector);
    private IndexProvider indexProvider = new IndexProvider();

    public DataSource() {
    }

    public DataSource(Collection<T> collection) {
        this();
        // A null collection is treated as empty, and the elements are mapped to positions 0 to n-1
        // before they are appended.
        indexProvider.addAllElements(collection == null ? Collections.emptyList() : collection, 0);
        elements.addAll(collection == null ? Collections.emptyList() : collection);
        checkIndexMapSize();
    }

    private void checkIndexMapSize() {
        if (indexProvider.getIndexMap().size() != elements.size()) {
            logger.error("IndexMap size differs from ElementsList size! " + "IndexMapSize:"
                    + indexProvider.getIndexMap().size() + ", " + "ElementsListSize:" + elements.size());
        }
    }

    @Override
    public List<T> getElements() {
        return elements;
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public void clear() {
        elements.clear();
        indexProvider.clear();
    }

    @Override
    public boolean add(final T element) {
        // The current size is the position the new element will take, so the index must be
        // recorded before the add.
        indexProvider.addElement(element, elements.size());
        boolean returnValue = elements.add(element);
        checkIndexMapSize();
        return returnValue;
    }

    @Override
    public boolean replace(T oldElement, T newElement) {
        indexProvider.replaceElement(oldElement, newElement);
        // The new element took the old element's index, so that list slot is overwritten; an old
        // element at 3 leads to set(3, newElement).
        elements.set(indexProvider.getIndex(newElement), newElement);
        checkIndexMapSize();
        return true;
    }

    @Override
    public boolean remove(final T element) {
        int index = getIndexProvider().getIndex(element);
        boolean returnValue = elements.remove(index) != null;
        // Removing shifts every later element down by one, so the map is cleared and rebuilt from
        // the list rather than patched.
        indexProvider.clear();
        indexProvider.addAllElements(elements, 0);
        checkIndexMapSize();
        return returnValue;
    }

    @Override
    public boolean addAll(Collection<? extends T> list) {
        int nextIndex = elements.size();
        indexProvider.addAllElements(list, nextIndex);
        boolean returnValue = elements.addAll(list);
        checkIndexMapSize();
        return returnValue;
    }

    @Override
    public boolean addAllAtIndex(int index, Collection<T> list) {
        // Before insertion, each element from index onward moves up by the inserted count.
        // Inserting 2 elements at 1 into [a, b, c] maps b from 1 to 3 and c from 2 to 4, freeing 1
        // and 2 for the new elements.
        elements.listIterator(index).forEachRemaining(element -> indexProvider.shiftIndices(list.size(), element));
        indexProvider.addAllElements(list, index);
        boolean returnValue = elements.addAll(index, list);
        checkIndexMapSize();
        return returnValue;
    }

    @Override
    public boolean removeAll(Collection<T> elementsToRemove) {
        List<T> elementsToRemoveCopy = new ArrayList<>(elementsToRemove);
        Collections.reverse(elementsToRemoveCopy);
        // Sort element indices to remove from highest to lowest
        Set<Integer> sortedIndices = new TreeSet<>();
        elementsToRemoveCopy.forEach(element -> sortedIndices.add(indexProvider.getIndex(element)));
        List<Integer> sortedIndicesList = sortedIndices.stream().collect(Collectors.toList());
        // Removal goes from the highest index to the lowest, because removing a lower index first
        // would shift the higher ones. With indexes 1 and 3, 3 is removed before 1.
        Collections.reverse(sortedIndicesList);
        // Remove indices
        sortedIndicesList.forEach(index -> elements.remove(index.intValue()));

        // Positions changed during removal, so the map is rebuilt from the remaining list.
        indexProvider.clear();
        indexProvider.addAllElements(elements, 0);
        checkIndexMapSize();
        return true;
    }

    @Override
    public void elementChanged(T element) {
        elements.elementChanged(element);
    }

    @Override
    public void elementsChanged(List<T> list) {
        // Each changed element is reported to the list separately.
        for (T changedElement : list) {
            elements.elementChanged(changedElement);
        }
    }

    @Override
    public void dispose() {
        // cleanup
        if (elements != null) {
            // After this, calls that use elements or indexProvider throw NullPointerException,
            // while a second dispose is skipped by the null checks.
            elements.clear();
            elements = null;
        }
        if (indexProvider != null) {
            indexProvider.clear();
            indexProvider = null;
        }
    }

    @Override
    public IIndexProvider<T> getIndexProvider() {
        return indexProvider;
    }

    @Override
    public String getRowId(T element) {
        // The row id is the decimal string of hashCode, so elements with equal hash codes share
        // one map entry, and a null element throws NullPointerException.
        return String.valueOf(element.hashCode());
    }

    @Override
    public void addListEventListener(ListEventListener<? super T> listener) {
        // Listeners attach to the observable wrapper, so they see both structural changes and
        // elementChanged notifications.
        elements.addListEventListener(listener);
    }

    @Override
    public void removeListEventListener(ListEventListener<? super T> listener) {
        elements.removeListEventListener(listener);
    }

}
