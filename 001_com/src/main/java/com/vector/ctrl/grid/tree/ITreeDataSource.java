package com.vector.ctrl.grid.tree;

import com.vector.ctrl.grid.data.IDataSource;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Adds parent/child structure to the flat IDataSource.
 */
public interface ITreeDataSource<T> extends IDataSource<T> {

    /**
     * Records which elements are expanded. How elements are keyed is up to the implementation;
     * TreeDataSource uses row IDs.
     */
    public interface IExpansionStateProvider<T> {

        void addExpandedElement(T element);

        void removeExpandedElement(T element);

        boolean isElementExpanded(T element);

        /**
         * Forgets the expansion state of every element at once.
         */
        void clear();
    }

    IExpansionStateProvider<T> getExpansionStateProvider();

    /**
     * Gets if the specified element has any children
     * 
     * @return true, if the specified element has children, otherwise false.
     */
    boolean hasChildren(T element);

    /**
     * Gets the children for this element.
     * 
     * @return List with the children elements.
     */
    List<T> getChildElements(T element);

    /**
     * Gets the parent element of the specified element (Can be null, if element is root element)
     * 
     * @return The parent element.
     */
    T getParent(T element);

    /**
     * Adds the specified element as a child of the parent. (Adds to the end of the children list)
     * 
     * @param parent
     *            The parent.
     * @param element
     *            The new element that should be added.
     */
    boolean add(T parent, T element);

    /**
     * Adds the specified elements as children of the parent.
     * 
     * @param elements
     *            The new elements
     */
    boolean addAll(T parent, Collection<T> elements);

    /**
     * Sorts the specified element into the parents children alphabetically.
     */
    boolean addAlphabeticallySorted(T element);

    /**
     * Custom {@link Comparator}
     */
    Comparator<T> getComparator();

    /**
     * Returns the depth/hierarchical level of <tt>item</tt>, to be more precise: the count of ancestors.
     * <p>
     * Builds up on {@link #getParent(Object)}.
     * 
     * @param item
     *            the item to query the level of
     * @return the level of the element
     */
    int depthOf(T item);

    /**
     * @return a comparator whose <code>compare(a,b)</code> value is negative if <tt>a</tt> or the <tt>a</tt>'s parent
     *         is previous as sibling in hierarchy than <tt>b</tt> or any <tt>b</tt> ancestor.
     */
    Comparator<T> getInOrderComparator();
}
