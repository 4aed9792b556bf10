package com.vector.ctrl;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the ctrl tests: a Display and a Shell per test and a bounded event loop.
 */
public abstract class CtrlTestSupport {

    protected Display display;
    protected Shell shell;

    @BeforeEach
    void openShell() {
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(600, 400);
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
        pump(50);
    }

    /** Runs the event loop for the given time. */
    protected void pump(int millis) {
        boolean[] done = { false };
        display.timerExec(millis, () -> done[0] = true);
        while (!done[0]) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** Runs the event loop until the condition holds, at most five seconds. */
    protected boolean pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(20);
        }
        return condition.getAsBoolean();
    }
}
