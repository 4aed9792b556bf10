package com.vector.ctrl.grid.filter;

/**
 * Every element which will be used as model element in a filterable tree or table must implement this interface.
 *
 * @param <T>
 *            the type of the element
 */
public interface ITreeElement<T> {
  /**
   * @return the parent or <code>null</code>, if this element has no parent, e.g. if it's the root
   */
  T getParent();

  boolean isToplevelElement();
}
