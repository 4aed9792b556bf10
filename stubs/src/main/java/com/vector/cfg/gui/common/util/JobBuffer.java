// Stand-in for the maker's GUI library (not served by any registry): delays work on the display
// thread and runs only the last of a burst of requests.
package com.vector.cfg.gui.common.util;

import org.eclipse.swt.widgets.Display;

/**
 * Runs the runnable last put, on the display thread, once the given delay has passed without a
 * further put. A burst of puts thus runs once.
 */
public class JobBuffer {

    private final Display display;
    private final int delay;
    private Runnable pending;
    private final Runnable timer = this::runPending;

    /**
     * @param display the display whose thread runs the runnables
     * @param delay the quiet time in milliseconds before the last runnable runs
     */
    public JobBuffer(Display display, int delay) {
        this.display = display;
        this.delay = delay;
    }

    /** Replaces any waiting runnable with this one and starts the delay again. Callable from any thread. */
    public void put(Runnable runnable) {
        synchronized (this) {
            pending = runnable;
        }
        if (display.isDisposed()) {
            return;
        }
        if (display.getThread() == Thread.currentThread()) {
            // Scheduling the same timer again replaces the earlier schedule.
            display.timerExec(delay, timer);
        } else {
            display.asyncExec(() -> display.timerExec(delay, timer));
        }
    }

    private void runPending() {
        Runnable runnable;
        synchronized (this) {
            runnable = pending;
            pending = null;
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
