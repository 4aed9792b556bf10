package com.vector.ctrl.example;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.osgi.framework.launch.Framework;

/**
 * Base of the tests that need the plug-ins started as in Eclipse: the example's OSGi framework is started once for
 * all tests of the run; a Shell per test and a bounded event loop.
 */
public abstract class HostTestSupport {

    protected static Display display;
    private static Framework framework;
    protected Shell shell;

    @BeforeAll
    static void startHost() throws Exception {
        if (framework == null) {
            display = Display.getDefault();
            framework = Example.startFramework();
        }
    }

    @BeforeEach
    void openShell() {
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(600, 400);
        shell.open();
    }

    @AfterEach
    void closeShell() {
        for (Shell open : display.getShells()) {
            open.dispose();
        }
        pump(50);
    }

    /** Runs the event loop for the given time. */
    protected static void pump(int millis) {
        boolean[] done = { false };
        display.timerExec(millis, () -> done[0] = true);
        while (!done[0]) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** Runs the event loop until the condition holds, at most five seconds. */
    protected static boolean pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(20);
        }
        return condition.getAsBoolean();
    }

    /** Runs the action once the event loop is idle, e.g. to drive a dialog that the test's thread blocks in. */
    protected static void later(int millis, Runnable action) {
        display.timerExec(millis, action);
    }
}
