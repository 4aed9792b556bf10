/*
 * Tests page flow and Finish as a job in the assistant dialog. The first page has a name field;
 * its Next builds the second page from that name, and its Finish uses the second page's defaults.
 * The second page shows its input and a checkbox that, once ticked, disables Back. The test's
 * fields are shared by page lambdas across dialog steps: name holds the typed text, and log
 * records each time the first page is hidden. The job tests drive Finish from another thread with
 * a latch and a flag, and the failure test switches its result with a flag.
 */
package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.assistant.IAssistant;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantPageSpecification;

class AssistantFlowTest extends AssistantTestSupport {

    /**
     * Shared by the first page's text field, its Next input and the failure test's result.
     */
    private final AtomicReference<String> name = new AtomicReference<>("");
    private final List<String> log = new ArrayList<>();

    /** First page: a name, handed on to the second page. */
    private void firstPage(Composite parent, IAssistantPageSpecification<String> page) {
        page.title("First");
        page.text(parent, SWT.BORDER, null, name::get, name::set, s -> s, s -> s, null);
        page.defaultGridLayout().generateLayout(parent);
        // The second page is built from the current name; name::get is also the value compared on
        // each Next, and c4MultiPageFlow shows the page is rebuilt only when it differs from last
        // time.
        page.next(monitor -> secondPage(name.get()), name::get);
        // Logs each time the first page is hidden, on Next as well as on closing.
        page.onPageHide(() -> log.add("hide first"));
        // Finish on this page finishes through the next page with its defaults, for example "c
        // unconfirmed" when the checkbox was never ticked.
        page.finishWithNextDefaults();
    }

    /** Second page: shows its input; once confirmed there is no way back. */
    private IAssistantPage<String> secondPage(String input) {
        return (parent, page) -> {
            // Made afresh for each built page, so a rebuilt page starts unticked.
            AtomicBoolean confirmed = new AtomicBoolean();
            page.title("Second");
            new Label(parent, SWT.NONE).setText("Input: " + input);
            page.checkbox(parent, confirmed::get, confirmed::set);
            page.defaultGridLayout().generateLayout(parent);
            // Back is disabled while the checkbox is ticked.
            page.disableBackButton(confirmed::get);
            // Gives, for example, "b confirmed" when the input was "b" and the box was ticked.
            page.finish(() -> monitor -> input + (confirmed.get() ? " confirmed" : " unconfirmed"));
        };
    }

    private Optional<String> show(IAssistantPage<String> page) {
        return IAssistant.INSTANCE.show(spec -> spec.parentShell(shell).title("Flow").initialPage(page));
    }

    private static String shownInput(WizardDialog dialog) {
        // The first Label on the second page is the "Input: ..." label.
        return onPage(dialog, Label.class).get(0).getText();
    }

    /** C4: Next with the input, Back, Next rebuilds only for a changed input, no way back once confirmed, Finish. */
    @Test
    void c4MultiPageFlow() {
        // One-element array holding the second page's control, so later steps can compare it.
        Control[] second = { null };
        Optional<String> result = drive(() -> show(this::firstPage),
                dialog -> type(onPage(dialog, Text.class).get(0), "a"),
                dialog -> click(dialog, IDialogConstants.NEXT_ID),
                dialog -> {
                    assertEquals("Input: a", shownInput(dialog));
                    // Leaving the first page by Next logged one hide.
                    assertEquals(List.of("hide first"), log);
                    second[0] = dialog.getCurrentPage().getControl();
                    click(dialog, IDialogConstants.BACK_ID);
                },
                dialog -> {
                    Text text = onPage(dialog, Text.class).get(0);
                    // Back shows the first page with the text kept.
                    assertEquals("a", text.getText());
                    type(text, "b");
                },
                dialog -> click(dialog, IDialogConstants.NEXT_ID),
                dialog -> {
                    assertEquals("Input: b", shownInput(dialog));
                    // The input changed from "a" to "b", so the second page was rebuilt with a new
                    // control.
                    assertNotSame(second[0], dialog.getCurrentPage().getControl());
                    second[0] = dialog.getCurrentPage().getControl();
                    click(dialog, IDialogConstants.BACK_ID);
                },
                dialog -> click(dialog, IDialogConstants.NEXT_ID),
                dialog -> {
                    assertEquals("Input: b", shownInput(dialog));
                    // The input is still "b", so the same control is shown again.
                    assertSame(second[0], dialog.getCurrentPage().getControl());
                    assertTrue(button(dialog, IDialogConstants.BACK_ID).isEnabled());
                    // Ticking the checkbox disables Back at once.
                    select(onPage(dialog, Button.class).get(0), true);
                    assertFalse(button(dialog, IDialogConstants.BACK_ID).isEnabled());
                    click(dialog, IDialogConstants.FINISH_ID);
                });
        assertEquals(Optional.of("b confirmed"), result);
        // The three Next clicks hid the first page three times; Finish on the second page adds
        // none.
        assertEquals(List.of("hide first", "hide first", "hide first"), log);
    }

    /** C4: Finish on the first page finishes with the next page's defaults; closing runs the page's hide action. */
    @Test
    void c4FinishWithNextDefaults() {
        Optional<String> result = drive(() -> show(this::firstPage),
                dialog -> type(onPage(dialog, Text.class).get(0), "c"),
                dialog -> click(dialog, IDialogConstants.FINISH_ID));
        assertEquals(Optional.of("c unconfirmed"), result);
        // Finishing on the first page closes the dialog and runs its hide action once.
        assertEquals(List.of("hide first"), log);
    }

    /** C5: Finish runs as a job with progress, the controls locked; cancel keeps the dialog open. */
    @Test
    void c5FinishAsJobWithProgressAndCancel() throws Exception {
        // Counted down once the job has started; released lets the job's loop end.
        CountDownLatch started = new CountDownLatch(1);
        AtomicBoolean released = new AtomicBoolean();
        IAssistantPage<String> page = (parent, spec) -> spec.finish(() -> monitor -> {
            monitor.beginTask("Copying", 10);
            started.countDown();
            // A five-second cap, so the loop ends even if neither cancel nor release arrives.
            long end = System.currentTimeMillis() + 5000;
            while (!monitor.isCanceled() && !released.get() && System.currentTimeMillis() < end) {
                sleep(10);
            }
            // Returned even after cancel; the dialog still reports the cancel, and the result
            // stays empty after the later Cancel.
            return "copied";
        });
        try {
            Optional<String> result = drive(() -> show(page),
                    dialog -> click(dialog, IDialogConstants.FINISH_ID),
                    dialog -> {
                        // Waits for the job to start before checking the progress part.
                        assertTrue(pumpUntil(() -> started.getCount() == 0));
                        ProgressMonitorPart progress = widgets(dialog.getShell(), ProgressMonitorPart.class).get(0);
                        // The task name passed to beginTask appears in a label of the progress
                        // part.
                        assertTrue(pumpUntil(() -> widgets(progress, Label.class).stream()
                                .anyMatch(l -> l.getText().contains("Copying"))));
                        assertTrue(progress.isVisible());
                        // While the job runs, Finish and Cancel are disabled and only the stop
                        // item in the progress part is enabled.
                        assertFalse(button(dialog, IDialogConstants.FINISH_ID).isEnabled());
                        assertFalse(button(dialog, IDialogConstants.CANCEL_ID).isEnabled());
                        ToolItem stop = widgets(progress, ToolBar.class).get(0).getItem(0);
                        assertTrue(stop.isEnabled());
                        // Pressing stop cancels the job's monitor.
                        stop.notifyListeners(SWT.Selection, new Event());
                    },
                    dialog -> {
                        // After the stop, the dialog shows "Cancelled" as an error and stays open,
                        // with Cancel enabled again.
                        assertMessage(dialog, "Cancelled", IMessageProvider.ERROR);
                        assertTrue(button(dialog, IDialogConstants.CANCEL_ID).isEnabled());
                        click(dialog, IDialogConstants.CANCEL_ID);
                    });
            assertEquals(Optional.empty(), result);
        } finally {
            // Ends the job's loop even if an assertion failed while it was waiting.
            released.set(true);
        }
    }

    /** C5: a failing finish shows its error and keeps the dialog open; after the next input it can finish. */
    @Test
    void c5FinishFailureShowsTheError() {
        // One-element array, so the finish function sees the change made in a later step.
        boolean[] fail = { true };
        IAssistantPage<String> page = (parent, spec) -> {
            spec.text(parent, SWT.BORDER, null, name::get, name::set, s -> s, s -> s, null);
            spec.finish(() -> monitor -> {
                if (fail[0]) {
                    // The exception's message is shown as the dialog's error.
                    throw new IllegalStateException("Disk full");
                }
                return "saved " + name.get();
            });
        };
        Optional<String> result = drive(() -> show(page),
                dialog -> click(dialog, IDialogConstants.FINISH_ID),
                dialog -> {
                    assertMessage(dialog, "Disk full", IMessageProvider.ERROR);
                    // After the failure Finish stays disabled until the next input.
                    assertFalse(button(dialog, IDialogConstants.FINISH_ID).isEnabled());
                    fail[0] = false;
                    type(onPage(dialog, Text.class).get(0), "again");
                },
                dialog -> {
                    // Typing new input cleared the error message.
                    assertEquals("", dialog.getMessage());
                    click(dialog, IDialogConstants.FINISH_ID);
                });
        // The second Finish reads the name typed after the failure.
        assertEquals(Optional.of("saved again"), result);
    }

    /**
     * Sleeps without throwing; if interrupted, the thread's interrupt flag is set again.
     */
    private static void sleep(long millis) {
        try {
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
