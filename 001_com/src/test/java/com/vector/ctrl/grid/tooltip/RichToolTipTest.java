/*
 * Tests for the rich tooltips. Providers are registered with IToolTip.add on a Label of the shared
 * shell. MouseHover, MouseMove and KeyDown events are then sent straight to the label with
 * notifyListeners. The provider receives the event and a tip object and chooses plain text, form
 * text, a custom shell, a focusable tip, or nothing. Open tips are found as visible, undisposed
 * child shells of the test shell. Closing the registration that add returns stops the provider
 * from being asked.
 */
package com.vector.ctrl.grid.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridTestSupport;
import com.vector.davinci.util.io.ISafeAutoCloseable;

class RichToolTipTest extends GridTestSupport {

    /**
     * The shell is opened and pumped so the label has been laid out before any event is sent to
     * it.
     */
    private Label createTarget() {
        Label label = new Label(shell, SWT.NONE);
        label.setText("target");
        shell.open();
        pump(100);
        return label;
    }

    /**
     * The hover point (5, 5) lies inside the label, and the 50 ms pump gives the tip shell time to
     * open.
     */
    private void hover(Control control) {
        Event event = new Event();
        event.x = 5;
        event.y = 5;
        control.notifyListeners(SWT.MouseHover, event);
        pump(50);
    }

    /**
     * Disposed or hidden child shells are skipped, so the size of the list tells how many tips are
     * actually showing.
     */
    private List<Shell> tipShells() {
        List<Shell> shells = new ArrayList<>();
        for (Shell child : shell.getShells()) {
            if (!child.isDisposed() && child.isVisible()) {
                shells.add(child);
            }
        }
        return shells;
    }

    /** G16: hovering a control shows the form text the caller fills in; moving the mouse away closes it. */
    @Test
    void g16FormTextToolTip() {
        Label target = createTarget();
        // A plain tooltip text is set first; showing the rich tip clears it, as the null check
        // further down asserts.
        target.setToolTipText("plain");
        List<FormText> filled = new ArrayList<>();
        IToolTip.add(target, (event, tip) -> tip.formText(text -> {
            text.setText("rich tip", false, false);
            filled.add(text);
        }));
        hover(target);
        List<Shell> tips = tipShells();
        assertEquals(1, tips.size());
        // The FormText the consumer filled in is the very widget placed inside the single tip
        // shell.
        assertEquals(filled, List.of(find(tips.get(0), FormText.class)));
        assertTrue(tips.get(0).getSize().x > 10);
        assertNull(target.getToolTipText());

        // A move to (3000, 3000), far outside the label, disposes the tip at once, without pumping
        // the event loop.
        Event move = new Event();
        move.x = 3000;
        move.y = 3000;
        target.notifyListeners(SWT.MouseMove, move);
        assertTrue(tips.get(0).isDisposed());
    }

    /** G16: plain text, no tooltip, one custom shell at a time placed by customPosition, a failing consumer, closing. */
    @Test
    void g16StringNothingCustomAndClose() {
        Label target = createTarget();
        // The mode is kept in a one-element array so the lambda sees changes made between hovers.
        String[] mode = { "string" };
        ISafeAutoCloseable registration = IToolTip.add(target, (event, tip) -> {
            switch (mode[0]) {
            case "string":
                tip.string("just text");
                break;
            case "custom":
                tip.custom(parent -> {
                    new Label(parent, SWT.NONE).setText("custom");
                    IToolTip.customPosition(parent, () -> new Point(123, 45));
                });
                break;
            case "fail":
                tip.custom(parent -> {
                    throw new IllegalStateException("broken");
                });
                break;
            default:
                break;
            }
        });
        hover(target);
        // String mode does not open a shell; it sets the label's native tooltip text instead.
        assertEquals("just text", target.getToolTipText());
        mode[0] = "nothing";
        hover(target);
        assertNull(target.getToolTipText());

        mode[0] = "custom";
        // Hovering twice in custom mode still leaves one tip shell, and its location comes from
        // the customPosition supplier, here (123, 45).
        hover(target);
        hover(target);
        assertEquals(1, tipShells().size());
        assertEquals("custom", find(tipShells().get(0), Label.class).getText());
        assertEquals(new Point(123, 45), tipShells().get(0).getLocation());

        mode[0] = "fail";
        // The exception thrown by the consumer propagates out of the hover call, and no tip shell
        // is left visible.
        assertThrows(IllegalStateException.class, () -> hover(target));
        assertEquals(0, tipShells().size());

        // After the registration is closed the provider is no longer asked, so string mode no
        // longer sets a tooltip text.
        registration.close();
        mode[0] = "string";
        hover(target);
        assertNull(target.getToolTipText());
    }

    /** G16: F2 turns a focusable tooltip into a resizable pop-up built again by the caller; hovering waits until it closes. */
    @Test
    void g16FocusableToolTip() {
        Label target = createTarget();
        List<Composite> built = new ArrayList<>();
        // The built list records every parent the consumer fills, so its size counts how often the
        // content was built.
        IToolTip.add(target, (event, tip) -> tip.focusable(parent -> {
            built.add(parent);
            new Label(parent, SWT.NONE).setText("focus me");
        }));
        hover(target);
        assertEquals(1, built.size());
        assertTrue(find(tipShells().get(0), Label.class) != null);

        // Pressing F2 on the target builds the content a second time, now into a resizable Shell,
        // and that pop-up becomes the only visible child shell.
        Event f2 = new Event();
        f2.keyCode = SWT.F2;
        target.notifyListeners(SWT.KeyDown, f2);
        pump(50);
        assertEquals(2, built.size());
        Shell popUp = (Shell) built.get(1);
        assertTrue((popUp.getStyle() & SWT.RESIZE) != 0);
        assertNotNull(find(popUp, Label.class));
        assertEquals(List.of(popUp), tipShells());

        // While the pop-up is open, hovering does not build the tip again; once the pop-up is
        // disposed, the next hover builds it a third time.
        hover(target);
        assertEquals(2, built.size());
        popUp.dispose();
        hover(target);
        assertEquals(3, built.size());
    }
}
