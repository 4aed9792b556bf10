package com.vector.ctrl.grid.behaviour;

/**
 * Notified before any double-click provider runs and before editing starts.
 */
public interface IDoubleClickListener {

    /**
     * Called whenever the grid has been double clicked
     * @param doubleClickEvent the click event that was triggered
     */
    public void doubleClick(DoubleClickEvent doubleClickEvent);
}
