/*
 * Carries no data, so listeners learn only that a double-click happened, not where.
 */
package com.vector.ctrl.grid.behaviour;

public class DoubleClickEvent {

}
