/*
 * Declares tree expansion operations on a grid controller; the single-element expand and collapse
 * defaults wrap the element in a one-element set and delegate.
 */
package com.vector.ctrl.grid.tree;

import com.vector.ctrl.grid.control.IGridController;

import java.util.Collections;
import java.util.Set;

public interface ITreeController<T> extends IGridController<T> {

    void expand(Set<T> elements);

    void collapse(Set<T> elements);

    default void expand(T element) {
        expand(Collections.singleton(element));
    }

    default void collapse(T element) {
        collapse(Collections.singleton(element));
    }

    void expandAll();

    void collapseAll();
}
