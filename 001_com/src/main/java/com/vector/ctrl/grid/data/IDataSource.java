package com.vector.ctrl.grid.data;

import ca.odell.glazedlists.event.ListEventListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The data source is in charge to store the data currently provided by the grid. It stores the data in a sequential
 * list from which the data is accessed by index. Therefore it is also responsible for maintaining the index of rows and
 * provides the means to find the index for a given element.
 */
public interface IDataSource<T> {

    /**
     * @return a list of the elements in this data source
     */
    public List<T> getElements();

    /**
     * Information of a change in a single model object to update the given element in the grid
     *
     * @param element the model object for which the change occurred
     */
    public void elementChanged(T element);

    /**
     * Reports a list of changed model objects to the grid, which update all changed elements
     */
    public void elementsChanged(List<T> items);

    /**
     * @param elements items to be added the list as new values
     * @return a value indicating whether the list changed
     */
    public boolean addAll(final Collection<? extends T> elements);

    /**
     * removes a list of elements from this list in a fast, performance optimized way
     * 
     * @param elements a list of elements that shall be removed
     * @return true, if the list of elements could be removed
     */
    public boolean removeAll(Collection<T> elements);

    /**
     * @param element item to be removed
     * @return a value indicating whether the element could be removed
     */
    public boolean remove(T element);

    /**
     * @param t the element that should be added
     * @return the result if adding the element was successfull
     */
    public boolean add(T t);

    /**
     * replaces an old element with a new one
     * 
     * @param oldElement the old element
     * @param newElement the new Element
     * @return true, if the replace was successfull
     */
    public boolean replace(T oldElement, T newElement);

    /**
     * clear this list and index provider
     */
    public void clear();

    /**
     * @return a value indicating whether the data source is currently empty
     */
    public boolean isEmpty();

    /**
     * called as last method: shall cleanup all content for release or reset
     */
    public void dispose();

    /**
     * Adds a {@link ListEventListener} to this list.
     */
    public void addListEventListener(ListEventListener<? super T> listChangeListener);

    /**
     * Removes a previously registered {@link ListEventListener} from this list.
     */
    public void removeListEventListener(ListEventListener<? super T> listChangeListener);

    /**
     * Get the index provider to this indexed list.
     * 
     * @return the index provider to this list
     */
    public IIndexProvider<T> getIndexProvider();

    /**
     * Returns the rowId for this specific element. The rowId is assumed to never {@code null}.
     *
     * @param element the model object
     * @return the row id
     */
    public String getRowId(T element);

    /**
     * Adds a list of elements to this list at the given index
     * 
     * @param index index to insert elements at
     * @param list after the method has been called those elements will be in the list at the given position
     * @return returns true, if adding succeeded
     */
    public boolean addAllAtIndex(int index, Collection<T> list);

    /**
     * An index provider for indexed list. It maps the row id of an element to its index in the list.
     */
    public interface IIndexProvider<D> {

        /**
         * adds a single element to the list
         * 
         * @param element the element that should be added to the index provider map
         * @param index position of element in main list
         */
        public void addElement(D element, int index);

        /**
         * adds all elements of a list to the index provider
         * 
         * @param list a list of elements that should be added to the map
         * @param indexOfFirstElement position of the first element of the list in the main list
         */
        public void addAllElements(Collection<? extends D> list, int indexOfFirstElement);

        /**
         * replace an element with a new value
         * 
         * @param oldElement the old value of the element
         * @param newElement the new value for the element
         */
        public void replaceElement(D oldElement, D newElement);

        /**
         * removes a single element from the index provider map (on a remove)
         * 
         * @param element the element to be removed from the map
         * @return the index the element was mapped to, or <code>null</code>
         */
        public Integer removeElement(D element);

        /**
         * increases the stored index of the given element by the given shift, e.g. used if new elements are inserted
         * before this one
         *
         * @param shift the amount the index of the element is increased by
         * @param element the element whose index is shifted
         */
        void shiftIndices(int shift, D element);

        /**
         * Gets the row index for the given element.
         *
         * @param element the model object
         * @return The row index at which the element can be found, or <code>null</code> if the element could not be
         *         mapped to an index
         */
        public Integer getIndex(D element);

        /**
         * clear the indexProvider so it can be reused
         */
        public void clear();

        /**
         * @return the indexMap of this indexProvider
         */
        public Map<String, Integer> getIndexMap();

    }
}
