/*
 * Tests three uses of an assistant page outside a plain wizard run: running an operation with
 * progress from a page, wrapping a page as a preference page bound to one preference key, and
 * embedding a page as a form in any composite. The progress tests open a loading page through show
 * and record what they see into lists. These lists are asserted only after show returns, so a
 * failure inside the driver is rethrown first. The preference tests build an AssistantPropertyPage
 * on the activator's store under KEY, with "item" as the default, and open it in a non-blocking
 * PreferenceDialog. KEY is reset and saved before and after each test so that no stored value
 * carries over.
 */
package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.TextCtrlUpdateListener;
import com.vector.ctrl.assistant.AssistantPropertyPage;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.internal.Activator;

class AssistantPageTest extends AssistantGridTestSupport {

    private static final String KEY = "test.naming.prefix";

    /**
     * Shared model of the naming page: its text writes it, and the property page's consumer loads
     * it.
     */
    private final AtomicReference<String> prefix = new AtomicReference<>();
    /**
     * Set only by a successful operation, so it stays null when every load fails or is cancelled.
     */
    private final AtomicReference<String> loaded = new AtomicReference<>();
    /**
     * The error handler appends to this list; tests wait on its size to know that a failure has
     * been handled.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Assigned when the page is built and read later by the driver, which runs after the page
     * exists.
     */
    private Label status;
    private Button load;

    @BeforeEach
    @AfterEach
    void resetPreference() throws IOException {
        // Running both before and after keeps a stored value from reaching the next test; save
        // writes the reset to the persistent store.
        store().setToDefault(KEY);
        ((IPersistentPreferenceStore) store()).save();
    }

    private static IPreferenceStore store() {
        return Activator.getDefault().getPreferenceStore();
    }

    /** A page with a "Load" button that runs the operation with progress and shows its result. */
    private IAssistantPage<Object> loadingPage(Function<IProgressMonitor, String> operation) {
        return (parent, page) -> {
            status = new Label(parent, SWT.NONE);
            load = new Button(parent, SWT.PUSH);
            load.setText("Load");
            // runWithProgress receives the operation, a success consumer that sets loaded and the
            // label, and a runnable that records each failure.
            load.addListener(SWT.Selection, e -> page.runWithProgress(operation, result -> {
                loaded.set(result);
                status.setText(result);
            }, () -> errors.add("error handler")));
            page.defaultGridLayout().generateLayout(parent);
            // The assistant's result is whatever the last successful load produced, or null if
            // none succeeded.
            page.finish(() -> monitor -> loaded.get());
        };
    }

    /** C12: a page runs an operation with progress; its result reaches the page and then the assistant's result. */
    @Test
    void c12RunWithProgressFromPage() {
        Optional<Object> result = show(loadingPage(monitor -> {
            monitor.beginTask("Counting", 1);
            return "3 items";
        }), dialog -> {
            push(load);
            // The result arrives after the operation has run, so the driver waits on the label
            // text instead of reading it at once.
            assertTrue(pumpUntil(() -> "3 items".equals(status.getText())));
            push(button(dialog.getShell(), IDialogConstants.FINISH_ID));
        });
        assertEquals(Optional.of("3 items"), result);
    }

    /** C12: while the operation runs the page and buttons are disabled and closing is refused; then all is back. */
    @Test
    void c12PageLockedWhileRunning() {
        // The latch holds the operation until the driver has checked the locked state. The 10
        // second limit ends the operation even if it is never released.
        CountDownLatch release = new CountDownLatch(1);
        List<String> seen = new ArrayList<>();
        show(loadingPage(monitor -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException clears.
                Thread.currentThread().interrupt();
            }
            return "done";
        }), dialog -> {
            Button finish = button(dialog.getShell(), IDialogConstants.FINISH_ID);
            push(load);
            seen.add("running: load " + load.isEnabled() + ", finish " + finish.isEnabled());
            // Closing while the operation runs is refused, so the shell is still there and seen
            // records false.
            dialog.getShell().close();
            seen.add("closed: " + dialog.getShell().isDisposed());
            release.countDown();
            pumpUntil(() -> "done".equals(status.getText()));
            seen.add("done: load " + load.isEnabled() + ", finish " + finish.isEnabled());
            dialog.close();
        });
        assertEquals(List.of("running: load false, finish false", "closed: false", "done: load true, finish true"),
                seen);
    }

    /** C12: a failing operation shows its message as the page's error and runs the error handler; so does cancel. */
    @Test
    void c12FailureAndCancel() {
        List<String> seen = new ArrayList<>();
        show(loadingPage(monitor -> {
            // The exception's message, "Disk gone", becomes the page error and disables Finish.
            throw new IllegalStateException("Disk gone");
        }), dialog -> {
            push(load);
            pumpUntil(() -> !errors.isEmpty());
            seen.add(message(dialog));
            seen.add("finish " + button(dialog.getShell(), IDialogConstants.FINISH_ID).isEnabled());
            dialog.close();
        });
        show(loadingPage(monitor -> {
            // Spins until the stop item cancels the monitor, or for at most 10 seconds.
            long end = System.currentTimeMillis() + 10000;
            while (!monitor.isCanceled() && System.currentTimeMillis() < end) {
                Thread.onSpinWait();
            }
            return "late";
        }), dialog -> {
            push(load);
            ToolItem stop = null;
            // The stop item is the first item of the tool bar inside the dialog's
            // ProgressMonitorPart.
            for (ToolBar bar : widgets(dialog.getShell(), ToolBar.class)) {
                if (bar.getParent() instanceof ProgressMonitorPart) {
                    stop = bar.getItem(0);
                }
            }
            seen.add("stop " + stop.getEnabled());
            stop.notifyListeners(SWT.Selection, new Event());
            // Cancelling runs the error handler a second time, which makes two entries across both
            // dialogs.
            pumpUntil(() -> errors.size() == 2);
            seen.add(message(dialog));
            dialog.close();
        });
        assertEquals(List.of("Disk gone (error)", "finish false", "stop true", "Cancelled (error)"), seen);
        assertEquals(List.of("error handler", "error handler"), errors);
        // Neither operation succeeded, so the success consumer never set loaded.
        assertNull(loaded.get());
    }

    private IAssistantPage<Object> namingPage() {
        return (parent, page) -> {
            page.title("Naming").description("How new items are named.");
            new Label(parent, SWT.NONE).setText("Prefix:");
            Text text = page.text(parent, SWT.BORDER, null, prefix::get, prefix::set, Function.identity(),
                    Function.identity(), null);
            // Each user input revalidates the page, so typing a blank prefix shows the error at
            // once.
            page.onUserInput(page::validatePage, text);
            page.addPageValidation(validation -> {
                // isBlank rejects a single space as well as an empty prefix.
                if (prefix.get().isBlank()) {
                    validation.error("Enter a prefix.");
                }
            });
            page.defaultGridLayout().numColumns(2).generateLayout(parent);
            // The cast fixes the functional type of the method reference. On OK, this finish
            // stores the supplied prefix under KEY.
            page.finish(AssistantPropertyPage.finishWithoutFurtherValidation(Activator.getDefault(), KEY,
                    (Supplier<String>) prefix::get));
        };
    }

    private AssistantPropertyPage propertyPage() {
        // Building the page loads the stored value, or the default "item", into prefix through the
        // consumer; the first c13 test shows this by rebuilding the page after prefix was set to
        // null.
        return new AssistantPropertyPage(namingPage(), Activator.getDefault(), KEY, "item",
                (Consumer<String>) prefix::set);
    }

    private PreferenceDialog openPreferences(AssistantPropertyPage page) {
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode("naming", page));
        PreferenceDialog dialog = new PreferenceDialog(shell, manager);
        // Non-blocking, so open returns and the test can act on the dialog; the pump lets it
        // render.
        dialog.setBlockOnOpen(false);
        dialog.open();
        pump(200);
        return dialog;
    }

    private static Text prefixText(Shell dialog) {
        // The bound prefix field is told apart from the dialog's other Text widgets by its
        // TextCtrlUpdateListener data.
        return widgets(dialog, Text.class).stream().filter(t -> t.getData() instanceof TextCtrlUpdateListener)
                .findFirst().orElseThrow();
    }

    private void type(Shell dialog, String text) {
        prefixText(dialog).setText(text);
        // Waits until the binding has written the typed text into prefix, then pumps a little
        // longer so validation can run.
        pumpUntil(() -> text.equals(prefix.get()));
        pump(100);
    }

    /** C13: the property page shows the stored value, and OK stores what the user typed. */
    @Test
    void c13PropertyPageStoresOnOk() {
        AssistantPropertyPage page = propertyPage();
        PreferenceDialog dialog = openPreferences(page);
        // The store was reset, so the control shows the default "item" passed to the constructor.
        assertEquals("item", prefixText(dialog.getShell()).getText());
        assertEquals("Naming", page.getTitle());

        type(dialog.getShell(), "thing");
        push(button(dialog.getShell(), IDialogConstants.OK_ID));
        assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());
        assertEquals("thing", store().getString(KEY));

        // Clearing prefix and building a new page shows that the value now comes from the store.
        prefix.set(null);
        propertyPage();
        assertEquals("thing", prefix.get());
    }

    /** C13: Restore Defaults puts the default back into model and control; a blank value is refused. */
    @Test
    void c13DefaultsAndValidation() {
        // Set before the page is built, so the constructor loads "stored" into prefix.
        store().setValue(KEY, "stored");
        AssistantPropertyPage page = propertyPage();
        PreferenceDialog dialog = openPreferences(page);
        assertEquals("stored", prefix.get());

        // A single space is blank, so the page error shows and OK is disabled.
        type(dialog.getShell(), " ");
        assertEquals("Enter a prefix. (error)", message(page));
        assertFalse(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());

        // This button has no ID constant in these tests, so it is found by its label text.
        push(button(dialog.getShell(), "Restore &Defaults"));
        assertEquals("item", prefix.get());
        assertEquals("item", prefixText(dialog.getShell()).getText());
        push(button(dialog.getShell(), IDialogConstants.OK_ID));
        assertEquals("item", store().getString(KEY));
    }

    /** C14: a page embedded in a plain composite in the host's realm binds its controls to the caller's model. */
    @Test
    void c14FormInAnyComposite() {
        AtomicReference<String> name = new AtomicReference<>("alpha");
        AtomicBoolean checked = new AtomicBoolean();
        AtomicReference<Path> folder = new AtomicReference<>();
        Composite composite = new Composite(shell, SWT.NONE);
        // The form is created inside Example.runInRealm with this display and attached to the
        // plain composite.
        Example.runInRealm(display, () -> IAssistantPage.form((parent, page) -> {
            page.title("Ignored").description("Ignored");
            page.text(parent, SWT.BORDER, null, name::get, name::set, Function.identity(), Function.identity(), null);
            page.checkbox(parent, checked::get, checked::set);
            page.folder(parent, SWT.BORDER, null, folder::get, folder::set);
            page.defaultGridLayout().generateLayout(parent);
        }).accept(composite));
        // Lays out the shell so the new controls get their sizes.
        shell.layout(true, true);
        Text text = widgets(composite, Text.class).get(0);
        assertEquals("alpha", text.getText());

        text.setText("beta");
        // The text binding updates name after the event loop runs, so the test waits for it.
        assertTrue(pumpUntil(() -> "beta".equals(name.get())));
        Button box = widgets(composite, Button.class).get(0);
        // setSelection sends no Selection event in SWT, so push sends one for the binding.
        box.setSelection(true);
        push(box);
        assertTrue(checked.get());
        Text folderText = widgets(composite, Text.class).get(1);
        folderText.setText("/tmp");
        assertTrue(pumpUntil(() -> Path.of("/tmp").equals(folder.get())));
    }

    /** C13: when the page's finish fails, OK keeps the dialog open with the error and nothing is stored. */
    @Test
    void c13FailingFinishKeepsDialogOpen() {
        AssistantPropertyPage page = new AssistantPropertyPage((parent, spec) -> {
            spec.text(parent, SWT.BORDER, null, prefix::get, prefix::set, Function.identity(), Function.identity(), null);
            // Finish always fails, so OK must not store or close.
            spec.finish(() -> monitor -> {
                throw new IllegalStateException("Prefix is taken.");
            });
        }, Activator.getDefault(), KEY, "item", (Consumer<String>) prefix::set);
        PreferenceDialog dialog = openPreferences(page);
        type(dialog.getShell(), "thing");

        push(button(dialog.getShell(), IDialogConstants.OK_ID));
        assertFalse(dialog.getShell().isDisposed());
        assertEquals("Prefix is taken. (error)", message(page));
        // Nothing was stored, so KEY still reads as the default "item".
        assertEquals("item", store().getString(KEY));
    }
}
