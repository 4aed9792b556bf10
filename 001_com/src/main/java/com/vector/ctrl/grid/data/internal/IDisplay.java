/*
 * Hands a Runnable to a display for asynchronous execution.
 */
package com.vector.ctrl.grid.data.internal;

public interface IDisplay {

	void asyncExec(Runnable run);

}
