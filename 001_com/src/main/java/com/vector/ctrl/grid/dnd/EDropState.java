/*
 * Result of a drag-over check: dropping is allowed or not.
 */
package com.vector.ctrl.grid.dnd;

public enum EDropState {
	NOT_ALLOWED, ALLOWED
	;
}
