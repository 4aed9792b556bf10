/*
 * Tests the assistant as a dialog, as a tool bar action and as a wizard inside a plain
 * WizardDialog. Each test hands drive an opening call plus steps that act in turn on the open
 * dialog, then checks what the call returned. One test saves bounds on the first show and reads
 * them back on a second show of the same creator. Specification mistakes are checked to be refused
 * before any shell opens. NamePage is the shared single page whose text field becomes the result.
 */
package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.assistant.AssistantAction;
import com.vector.ctrl.assistant.AssistantWizard;
import com.vector.ctrl.assistant.IAssistant;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantPageSpecification;
import com.vector.ctrl.assistant.IAssistantSpecification;
import com.vector.ctrl.internal.Activator;

class AssistantDialogTest extends AssistantTestSupport {

    /**
     * Used to recognise the assistant's image by the colour of its middle pixel.
     */
    private static final RGB RED = new RGB(255, 0, 0);

    /** A page with a name field whose text is the result. */
    static class NamePage implements IAssistantPage<String> {
        /**
         * Holder shared by the field's getter and setter and the finish function; it starts empty,
         * so Finish without typing gives "".
         */
        final AtomicReference<String> name = new AtomicReference<>("");

        @Override
        public void createPage(Composite parent, IAssistantPageSpecification<String> page) {
            page.title("Name").description("Enter a name.");
            // Binds the field to name in both directions, with no conversion on either side.
            page.text(parent, SWT.BORDER, null, name::get, name::set, s -> s, s -> s, null);
            page.defaultGridLayout().generateLayout(parent);
            // The finish function reads name only when Finish runs, so the last typed text becomes
            // the result.
            page.finish(() -> monitor -> name.get());
        }
    }

    /** C1: the assistant shows as a dialog with title, image and size, Finish gives the result, bounds are kept. */
    @Test
    void c1AssistantDialogResultAndKeptBounds() {
        // Kept in a variable so both shows use the same creator, because the saved bounds are
        // looked up by the creator's class name.
        Consumer<IAssistantSpecification<String>> creator = spec -> spec.parentShell(shell).title("New item")
                .image(redSquare()).initialSize(500, 380).initialPage(new NamePage());
        // The first step checks title, size and image and types "alpha"; the second resizes the
        // dialog and presses Finish.
        Optional<String> result = drive(() -> IAssistant.INSTANCE.show(creator), dialog -> {
            Shell dialogShell = dialog.getShell();
            assertEquals("New item", dialogShell.getText());
            assertEquals(new Point(500, 380), dialogShell.getSize());
            // The shown image is a new Image made from the descriptor, so it is matched by its
            // pixels rather than by identity.
            assertTrue(widgets(dialogShell, Label.class).stream().map(Label::getImage).anyMatch(this::redInTheMiddle));
            type(onPage(dialog, Text.class).get(0), "alpha");
        }, dialog -> {
            // Resized away from the initial 500 by 380, so the saved bounds can be told apart from
            // the initial size.
            dialog.getShell().setSize(620, 430);
            click(dialog, IDialogConstants.FINISH_ID);
        });
        assertEquals(Optional.of("alpha"), result);

        // Bounds are kept in a dialog settings section named after the creator's class, under the
        // DIALOG_WIDTH key.
        IDialogSettings bounds = Activator.getDefault().getDialogSettings().getSection(creator.getClass().getName());
        assertEquals(620, bounds.getInt("DIALOG_WIDTH"));
        // One-element array, so the step lambda can hand the size out.
        Point[] reopened = { null };
        Optional<String> cancelled = drive(() -> IAssistant.INSTANCE.show(creator), dialog -> {
            reopened[0] = dialog.getShell().getSize();
            click(dialog, IDialogConstants.CANCEL_ID);
        });
        assertEquals(Optional.empty(), cancelled);
        // The second show opens at the saved 620 by 430, not at the initial size.
        assertEquals(new Point(620, 430), reopened[0]);
    }

    /** C1: a specification without initial page or with an unknown bounds strategy is refused before any dialog. */
    @Test
    void c1SpecificationMistakes() {
        // A specification with no initial page is refused with IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> IAssistant.INSTANCE.<String>show(spec -> spec.parentShell(shell).title("No page")));
        // Strategy value 4 is refused with IllegalArgumentException, even though an initial page
        // is given.
        assertThrows(IllegalArgumentException.class, () -> IAssistant.INSTANCE.<String>show(spec -> spec
                .title("Strategy").dialogBoundsPersistencyStrategy(4).initialPage(new NamePage())));
        // Only the test's own shell exists, so neither refusal left a dialog open.
        assertEquals(List.of(shell), List.of(display.getShells()));
    }

    /** C2: the action in a tool bar: "..." label, disabled with the reason as tooltip, else opens the assistant. */
    @Test
    void c2AssistantActionInToolBar() {
        // One-element array, so the test can change the reason that the action's supplier reads.
        String[] reason = { "Select a project first." };
        List<String> titles = new ArrayList<>();
        // The supplier gives the reason the action is disabled; a non-null reason disables it and
        // becomes its tooltip. The cast fixes the result type of the creator lambda.
        AssistantAction action = new AssistantAction("New item", null, () -> reason[0], IAssistant.INSTANCE,
                (Consumer<IAssistantSpecification<String>>) spec -> spec.parentShell(shell).title("New item")
                        .initialPage(new NamePage()));
        ToolBarManager manager = new ToolBarManager(SWT.FLAT);
        manager.add(action);
        ToolItem item = manager.createControl(shell).getItem(0);
        // "..." is appended to the given label.
        assertEquals("New item...", item.getText());
        assertFalse(item.getEnabled());
        assertEquals("Select a project first.", item.getToolTipText());

        reason[0] = null;
        // With the reason cleared, updating the manager refreshes the item, which is then enabled.
        manager.update(true);
        assertTrue(item.getEnabled());
        // A selection event on the tool item runs the action and opens the assistant; drive needs
        // a result, so the opener returns null.
        drive(() -> {
            item.notifyListeners(SWT.Selection, new Event());
            return null;
        }, dialog -> {
            titles.add(dialog.getShell().getText());
            click(dialog, IDialogConstants.CANCEL_ID);
        });
        // Exactly one dialog opened, with the specification's title.
        assertEquals(List.of("New item"), titles);
    }

    /** C2: a label with "..." keeps it; an empty reason still disables the action. */
    @Test
    void c2LabelWithEllipsisAndEmptyReason() {
        // The label already ends with "...", so it is kept as given; the empty reason is not null,
        // so the action stays disabled.
        AssistantAction action = new AssistantAction("Open...", null, () -> "", IAssistant.INSTANCE,
                (Consumer<IAssistantSpecification<String>>) spec -> spec.title("Open").initialPage(new NamePage()));
        assertEquals("Open...", action.getText());
        assertFalse(action.isEnabled());
    }

    /** C3: an AssistantWizard in a plain WizardDialog hands its result on; getPage finds the page by type. */
    @Test
    void c3AssistantWizardInPlainWizardDialog() {
        List<String> results = new ArrayList<>();
        NamePage page = new NamePage();
        // The wizard takes the page creator and a consumer for the result, here collected into
        // results.
        AssistantWizard<String> wizard = new AssistantWizard<>(spec -> spec.title("Plain").initialPage(page),
                results::add);
        // The code returned by WizardDialog.open is checked below.
        int code = drive(() -> new WizardDialog(shell, wizard).open(), dialog -> {
            assertEquals("Plain", dialog.getShell().getText());
            type(onPage(dialog, Text.class).get(0), "beta");
        }, dialog -> click(dialog, IDialogConstants.FINISH_ID));
        assertEquals(Window.OK, code);
        assertEquals(List.of("beta"), results);
        // getPage finds the page by its class and is empty for a class no page has.
        assertEquals(Optional.of(page), wizard.getPage(NamePage.class));
        assertEquals(Optional.empty(), wizard.getPage(String.class));
    }

    /**
     * An 8 by 8, 24-bit image whose direct palette has red, green and blue masks; every pixel is
     * set to pure red.
     */
    private static ImageDescriptor redSquare() {
        ImageData data = new ImageData(8, 8, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                data.setPixel(x, y, 0xFF0000);
            }
        }
        return ImageDescriptor.createFromImageData(data);
    }

    private boolean redInTheMiddle(Image image) {
        if (image == null) {
            return false;
        }
        ImageData data = image.getImageData();
        // For the 8 by 8 square the middle is pixel (4, 4); the palette turns the pixel value into
        // an RGB for the comparison.
        return RED.equals(data.palette.getRGB(data.getPixel(data.width / 2, data.height / 2)));
    }
}
