package com.vector.ctrl.grid.message;

/**
 * Selects group margins and strategy; only FORM makes expanding or collapsing relayout enclosing
 * composites.
 */
public enum EExpandableControlStyle {

  /**
   * Dialogue style.
   */
  DIALOG,

  /**
   * Editor form style.
   */
  FORM;

}
