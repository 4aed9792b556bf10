package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives an assistant dialog as a user would, from timers, while the test's thread blocks in the dialog's event loop.
 */
abstract class AssistantTestSupport extends HostTestSupport {

    private static final int STEP_MILLIS = 250;
    private static final int GUARD_MILLIS = 20000;

    /**
     * Opens a blocking dialog with {@code opener} and runs the steps one after the other on the open wizard dialog,
     * each a quarter second after the previous one started (a step that blocks, e.g. Finish with its job, lets the next
     * one run in its nested event loop). Fails if a step fails, the dialog closes early or stays open. As in the
     * workbench, the display's data binding realm is the default one.
     */
    @SafeVarargs
    protected static <R> R drive(Supplier<R> opener, Consumer<WizardDialog>... steps) {
        Throwable[] failure = { null };
        int[] started = { 0 };
        Runnable[] runners = new Runnable[steps.length];
        for (int i = steps.length - 1; i >= 0; i--) {
            int index = i;
            runners[i] = () -> {
                if (failure[0] != null) {
                    return;
                }
                started[0]++;
                if (index + 1 < steps.length) {
                    later(STEP_MILLIS, runners[index + 1]);
                }
                try {
                    WizardDialog dialog = dialog();
                    assertNotNull(dialog, "no dialog open at step " + (index + 1));
                    steps[index].accept(dialog);
                } catch (Throwable t) {
                    failure[0] = t;
                    closeDialogs();
                }
            };
        }
        Runnable guard = () -> {
            failure[0] = new AssertionError("the dialog stayed open");
            closeDialogs();
        };
        later(STEP_MILLIS, runners[0]);
        display.timerExec(GUARD_MILLIS, guard);
        List<R> result = new ArrayList<>(1);
        try {
            Example.runInRealm(display, () -> result.add(opener.get()));
        } finally {
            display.timerExec(-1, guard);
            Arrays.stream(runners).forEach(runner -> display.timerExec(-1, runner));
        }
        if (failure[0] == null && started[0] < steps.length) {
            failure[0] = new AssertionError("the dialog closed before step " + (started[0] + 1));
        }
        if (failure[0] instanceof Error error) {
            throw error;
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        return result.get(0);
    }

    /** The open wizard dialog, or null. */
    protected static WizardDialog dialog() {
        return Arrays.stream(display.getShells()).filter(s -> !s.isDisposed() && s.getData() instanceof WizardDialog)
                .map(s -> (WizardDialog) s.getData()).findFirst().orElse(null);
    }

    private static void closeDialogs() {
        Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof WizardDialog).forEach(Shell::dispose);
    }

    /** The dialog's button with the given id, e.g. IDialogConstants.NEXT_ID. */
    protected static Button button(WizardDialog dialog, int id) {
        return widgets(dialog.getShell(), Button.class).stream().filter(b -> Integer.valueOf(id).equals(b.getData()))
                .findFirst().orElseThrow();
    }

    /** Clicks the dialog's enabled button. */
    protected static void click(WizardDialog dialog, int id) {
        Button button = button(dialog, id);
        assertTrue(button.isEnabled(), button.getText() + " is disabled");
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Clicks a check box or radio button of a page. */
    protected static void select(Button button, boolean selected) {
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Types the text into the field; the page takes it after its short delay. */
    protected static void type(Text text, String value) {
        text.setText(value);
        text.notifyListeners(SWT.Modify, new Event());
    }

    /** Asserts the message the dialog shows and its kind, e.g. IMessageProvider.ERROR. */
    protected static void assertMessage(WizardDialog dialog, String message, int type) {
        assertEquals(message, dialog.getMessage());
        assertEquals(type, ((IMessageProvider) dialog.getCurrentPage()).getMessageType());
    }

    /** The widgets of the given type below the root, in creation order. */
    protected static <W extends Control> List<W> widgets(Composite root, Class<W> type) {
        List<W> found = new ArrayList<>();
        for (Control child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(widgets(composite, type));
            }
        }
        return found;
    }

    /** The widgets of the given type on the dialog's current page. */
    protected static <W extends Control> List<W> onPage(WizardDialog dialog, Class<W> type) {
        return widgets((Composite) dialog.getCurrentPage().getControl(), type);
    }
}
