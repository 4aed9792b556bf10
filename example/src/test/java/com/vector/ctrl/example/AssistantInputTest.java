/*
 * Tests how the assistant's page specification binds input controls to getters and setters,
 * reports text that its parser rejects, and turns control and page validation into the dialog
 * message and the Next and Finish states. Each test builds a page, either as a lambda or as one of
 * the page methods here, whose controls are bound to the AtomicReference fields. It opens the page
 * through one of the two show overloads and passes a series of WizardDialog steps to drive. After
 * the dialog closes, the test checks the fields, which hold what the bindings wrote. JUnit 5 makes
 * a new instance for each test method, so the fields start fresh each time.
 */
package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.assistant.IAssistant;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantPageSpecification;
import com.vector.ctrl.assistant.IAssistantSpecification;

class AssistantInputTest extends AssistantTestSupport {

    enum Mode {
        FAST, SAFE
    }

    /**
     * Starts null, but the first c6 test expects false once the page is shown, so the checkbox
     * binding writes back an unset value as false.
     */
    private final AtomicReference<Boolean> verbose = new AtomicReference<>();
    private final AtomicReference<Mode> mode = new AtomicReference<>(Mode.FAST);
    /**
     * Starts null; the combo binding writes its first item, "low", back once the page is shown.
     */
    private final AtomicReference<String> level = new AtomicReference<>();
    private final AtomicReference<Integer> count = new AtomicReference<>(1);
    private final AtomicReference<Path> file = new AtomicReference<>();
    private final AtomicReference<Path> folder = new AtomicReference<>();
    private final AtomicReference<String> notes = new AtomicReference<>("");
    private final AtomicReference<String> name = new AtomicReference<>();
    /**
     * Counts onUserInput callbacks and is read only by the first c6 test.
     */
    private int userInputs;

    /** Every kind of input control, bound to the fields above. */
    private void inputsPage(Composite parent, IAssistantPageSpecification<String> page) {
        // Kept so it can be passed to onUserInput together with the count text.
        Button check = page.checkbox(parent, verbose::get, verbose::set);
        page.radio(parent, Mode.FAST, mode::get, mode::set);
        page.radio(parent, Mode.SAFE, mode::get, mode::set);
        // Bound with readOnly, so this radio button shows whether mode equals FAST but is
        // disabled; it is button index 3 in the tests.
        page.radio(parent, Mode.FAST, mode::get, page.readOnly());
        page.combo(parent, List.of("low", "high"), level::get, level::set, s -> s, s -> s);
        // Text index 0. It shows count through String.valueOf and parses input with
        // Integer.valueOf, so "42" is stored as the Integer 42.
        Text countText = page.text(parent, SWT.BORDER, null, count::get, count::set, String::valueOf, Integer::valueOf,
                null);
        // Text indexes 1 and 2 come from the file and folder fields. The multi-line notes field is
        // a StyledText, so it is not counted among the Text widgets.
        page.file(parent, SWT.BORDER, null, file::get, file::set, "*.txt");
        page.folder(parent, SWT.BORDER, null, folder::get, folder::set);
        page.mlText(parent, SWT.BORDER, null, notes::get, notes::set);
        // Text index 3: a read-only field whose getter always returns "id-7".
        page.text(parent, SWT.BORDER, null, () -> "id-7", page.readOnly(), s -> s, s -> s, null);
        // Only the checkbox and the count text are registered. The test changes both of them and
        // several other controls, yet expects userInputs to be 2.
        page.onUserInput(() -> userInputs++, check, countText);
        page.defaultGridLayout().generateLayout(parent);
        // The finish operation's value "done" becomes the Optional returned by show.
        page.finish(() -> monitor -> "done");
    }

    /**
     * SafeVarargs is allowed here because the method is private. It covers the generic array that
     * the Consumer varargs create.
     */
    @SafeVarargs
    private Optional<String> show(IAssistantPage<String> page, Consumer<WizardDialog>... steps) {
        return drive(() -> IAssistant.INSTANCE.show(spec -> spec.parentShell(shell).title("Inputs").initialPage(page)),
                steps);
    }

    /**
     * Takes the whole specification, for tests that need options beyond parent, title and initial
     * page.
     */
    @SafeVarargs
    private Optional<String> show(Consumer<IAssistantSpecification<String>> spec, Consumer<WizardDialog>... steps) {
        return drive(() -> IAssistant.INSTANCE.show(spec), steps);
    }

    /** C6: each input control shows its getter's value and writes the user's input back through its setter; a read-only one is disabled. */
    @Test
    void c6InputControlsBoundToGettersAndSetters() {
        Optional<String> result = show(this::inputsPage, dialog -> {
            List<Button> buttons = onPage(dialog, Button.class);
            List<Text> texts = onPage(dialog, Text.class);
            Combo combo = onPage(dialog, Combo.class).get(0);
            // Order is checkbox, FAST, SAFE, read-only FAST: the unset checkbox shows false, and
            // both radios bound to FAST are selected because mode starts as FAST.
            assertEquals(List.of(false, true, false, true), buttons.stream().map(Button::getSelection).toList());
            assertFalse(buttons.get(3).isEnabled());
            assertEquals(false, verbose.get());
            assertEquals("low", combo.getText());
            assertEquals("low", level.get());
            assertEquals("1", texts.get(0).getText());
            assertEquals("id-7", texts.get(3).getText());
            assertFalse(texts.get(3).isEnabled());

            // Deselecting FAST and then selecting SAFE leaves mode at SAFE.
            select(buttons.get(0), true);
            select(buttons.get(1), false);
            select(buttons.get(2), true);
            // In SWT, a programmatic select sends no Selection event, so the event is sent
            // explicitly for the binding to see the change.
            combo.select(1);
            combo.notifyListeners(SWT.Selection, new Event());
            type(texts.get(0), "42");
            type(texts.get(1), "/tmp/a.txt");
            type(texts.get(2), "/tmp");
            StyledText notesText = onPage(dialog, StyledText.class).get(0);
            notesText.setText("first\nsecond");
            notesText.notifyListeners(SWT.Modify, new Event());
        }, dialog -> click(dialog, IDialogConstants.FINISH_ID));
        assertEquals(Optional.of("done"), result);
        // Expected model values in field order; count has been parsed to the Integer 42 and not
        // kept as text.
        assertEquals(List.of(true, Mode.SAFE, "high", 42, Path.of("/tmp/a.txt"), Path.of("/tmp"), "first\nsecond"),
                List.of(verbose.get(), mode.get(), level.get(), count.get(), file.get(), folder.get(), notes.get()));
        assertEquals(2, userInputs);
    }

    /** C6: the hint shows but is never the value, a proposal is taken, the explorer action follows the path. */
    @Test
    void c6HintProposalsAndFilePath() {
        show((parent, page) -> {
            // The third argument, "Name", is a hint and not a value. The proposal provider offers
            // "alpha" and "beta".
            page.text(parent, SWT.BORDER, "Name", name::get, name::set, s -> s, s -> s,
                    new SimpleContentProposalProvider("alpha", "beta"));
            page.file(parent, SWT.BORDER, null, file::get, file::set);
            page.finish(() -> monitor -> name.get());
        }, dialog -> {
            List<Text> texts = onPage(dialog, Text.class);
            // The text shows the hint while the bound value is still the empty string.
            assertEquals("Name", texts.get(0).getText());
            assertEquals("", name.get());
            // The explorer item is disabled while the file field is empty.
            assertFalse(explorer(dialog).isEnabled());
            type(texts.get(1), "/tmp/new.txt");
        }, dialog -> {
            // An absolute path enables the explorer item and is stored as a Path.
            assertTrue(explorer(dialog).isEnabled());
            assertEquals(Path.of("/tmp/new.txt"), file.get());
            // The next step expects the relative name to disable the explorer item again.
            type(onPage(dialog, Text.class).get(1), "relative.txt");
        }, dialog -> {
            assertFalse(explorer(dialog).isEnabled());
            // FocusIn clears the hint, as the next step checks, and opens the proposal popup.
            onPage(dialog, Text.class).get(0).notifyListeners(SWT.FocusIn, new Event());
        }, dialog -> {
            assertEquals("", onPage(dialog, Text.class).get(0).getText());
            // The proposal list is taken as the first Table in any visible shell.
            Table proposals = Arrays.stream(display.getShells()).filter(Shell::isVisible)
                    .flatMap(s -> widgets(s, Table.class).stream()).findFirst().orElseThrow();
            // Index 1 selects "beta"; DefaultSelection then accepts it into the text and the
            // model.
            proposals.setSelection(1);
            proposals.notifyListeners(SWT.DefaultSelection, new Event());
        }, dialog -> {
            assertEquals("beta", onPage(dialog, Text.class).get(0).getText());
            assertEquals("beta", name.get());
            click(dialog, IDialogConstants.CANCEL_ID);
        });
    }

    /** C6: text the parser rejects shows its error, also after other input, and blocks Finish. */
    @Test
    void c6ParserErrorOfTextInput() {
        // This parser rejects a leading minus by throwing a NumberFormatException that carries no
        // message.
        AtomicReference<Integer> positive = new AtomicReference<>(1);
        Optional<String> result = show((parent, page) -> {
            page.checkbox(parent, verbose::get, verbose::set);
            page.text(parent, SWT.BORDER, null, count::get, count::set, String::valueOf, Integer::valueOf, null);
            page.text(parent, SWT.BORDER, null, positive::get, positive::set, String::valueOf, s -> {
                if (s.startsWith("-")) {
                    throw new NumberFormatException();
                }
                return Integer.valueOf(s);
            }, null);
            page.finish(() -> monitor -> count.get() + "/" + positive.get());
        }, dialog -> type(onPage(dialog, Text.class).get(0), "4x"), dialog -> {
            assertMessage(dialog, "For input string: \"4x\"", IMessageProvider.ERROR);
            assertFalse(button(dialog, IDialogConstants.FINISH_ID).isEnabled());
            // The rejected text never reaches the setter, so count keeps its start value 1.
            assertEquals(1, count.get());
            type(onPage(dialog, Text.class).get(0), "5");
        }, dialog -> {
            assertEquals("", dialog.getMessage());
            assertTrue(button(dialog, IDialogConstants.FINISH_ID).isEnabled());
            type(onPage(dialog, Text.class).get(1), "-3");
        }, dialog -> {
            // The exception has no message, so the dialog shows its own text for the rejected
            // value.
            assertEquals("\"-3\" could not be parsed to number.", dialog.getMessage());
            // Checking the box does not clear the parser error.
            select(onPage(dialog, Button.class).get(0), true);
            assertEquals("\"-3\" could not be parsed to number.", dialog.getMessage());
            type(onPage(dialog, Text.class).get(1), "3");
        }, dialog -> click(dialog, IDialogConstants.FINISH_ID));
        // Finish combines the last accepted values: count 5 and positive 3 give "5/3".
        assertEquals(Optional.of("5/3"), result);
    }

    /** C7: the most severe validator message shows; a control's error is decorated and disables Next and Finish. */
    @Test
    void c7ControlAndPageValidation() {
        Optional<String> result = show(this::validatedPage, dialog -> {
            // Before the first input, only the description shows, yet Next and Finish are already
            // disabled by the empty name.
            assertEquals("Enter a name.", dialog.getMessage());
            assertFalse(button(dialog, IDialogConstants.NEXT_ID).isEnabled());
            assertFalse(button(dialog, IDialogConstants.FINISH_ID).isEnabled());
            type(onPage(dialog, Text.class).get(0), "tmp1");
        }, dialog -> {
            // "tmp1" is lowercase and not empty, so only the page warning applies; a page-level
            // message adds no decoration hover.
            assertMessage(dialog, "Temporary names are removed on exit.", IMessageProvider.WARNING);
            assertFalse(decorationHoverShown(dialog));
            assertTrue(button(dialog, IDialogConstants.NEXT_ID).isEnabled());
            assertTrue(button(dialog, IDialogConstants.FINISH_ID).isEnabled());
            type(onPage(dialog, Text.class).get(0), "");
        }, dialog -> {
            // An empty name triggers the control error, which outranks every other message,
            // decorates the text and disables both buttons.
            assertMessage(dialog, "A name is required.", IMessageProvider.ERROR);
            assertTrue(decorationHoverShown(dialog));
            assertFalse(button(dialog, IDialogConstants.NEXT_ID).isEnabled());
            assertFalse(button(dialog, IDialogConstants.FINISH_ID).isEnabled());
            type(onPage(dialog, Text.class).get(0), "Final");
        }, dialog -> {
            // "Final" is not all lowercase and does not start with "tmp", so the only message is
            // the info.
            assertMessage(dialog, "Names are case sensitive.", IMessageProvider.INFORMATION);
            click(dialog, IDialogConstants.FINISH_ID);
        });
        assertEquals(Optional.of("Final"), result);
    }

    /** C7: asked for, the validation messages show before the first input. */
    @Test
    void c7MessagesBeforeFirstInput() {
        show(spec -> spec.parentShell(shell).title("Validated").showValidationMessagesBeforeFirstUserInteraction()
                .initialPage(this::validatedPage), dialog -> {
                    // With messages shown before interaction, the empty name's error appears at
                    // once and the description does not.
                    assertMessage(dialog, "A name is required.", IMessageProvider.ERROR);
                    click(dialog, IDialogConstants.CANCEL_ID);
                });
    }

    private void validatedPage(Composite parent, IAssistantPageSpecification<String> page) {
        // Reset on each build so the validators below call equals and isEmpty on a string and
        // never on the field's initial null.
        name.set("");
        page.description("Enter a name.");
        Text text = page.text(parent, SWT.BORDER, null, name::get, name::set, s -> s, s -> s, null);
        // Two validators on the same control, one giving info and one giving an error; the tests
        // expect the error to win when both apply.
        page.addControlValidation(text, validation -> {
            if (!name.get().equals(name.get().toLowerCase())) {
                validation.info("Names are case sensitive.");
            }
        });
        page.addControlValidation(text, validation -> {
            if (name.get().isEmpty()) {
                validation.error("A name is required.");
            }
        });
        page.addPageValidation(validation -> {
            if (name.get().startsWith("tmp")) {
                validation.warning("Temporary names are removed on exit.");
            }
        });
        // Next leads to a follow-up page whose finish also returns the name.
        page.next(monitor -> (p, s) -> s.finish(() -> m -> name.get()));
        page.finish(() -> monitor -> name.get());
    }

    /**
     * Sends MouseHover to the text's parent just left of the text's top edge, then looks for a
     * visible child shell of the dialog that carries no data and counts it as the hover. MouseExit
     * hides the hover again so that later steps start without it.
     */
    private static boolean decorationHoverShown(WizardDialog dialog) {
        Text text = onPage(dialog, Text.class).get(0);
        Event hover = new Event();
        hover.x = text.getLocation().x - 4;
        hover.y = text.getLocation().y + 4;
        text.getParent().notifyListeners(SWT.MouseHover, hover);
        boolean shown = Arrays.stream(display.getShells())
                .anyMatch(s -> s.getParent() == dialog.getShell() && s.getData() == null && s.isVisible());
        text.getParent().notifyListeners(SWT.MouseExit, new Event());
        return shown;
    }

    private static ToolItem explorer(WizardDialog dialog) {
        // The second item on the page's first tool bar is the one these tests treat as the
        // explorer action.
        return onPage(dialog, ToolBar.class).get(0).getItem(1);
    }
}
