/*
 * Tests for the message controls, run on the shared shell from GridTestSupport. After content is
 * set, the event loop is pumped so the NatTable redraws. The tests then read back each row's text
 * in column 0 and the icon that MessageImagePainter takes from the cell's config registry. The
 * expandable variant sits in a vertical SashForm and is toggled by synthetic mouse-up events on
 * its PGroup header. Its ExpandableMessageControlExpandListener resizes the sash children, and the
 * resulting sizes are compared with a tolerance of a few pixels.
 */
package com.vector.ctrl.grid.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.junit.jupiter.api.Test;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EErrors;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.ctrl.grid.GridTestSupport;
import com.vector.severities.types.ESeverityType;

class MessageControlTest extends GridTestSupport {

    /**
     * Collects column 0 of every row in row order through String.valueOf, so a null data value
     * comes back as the text "null" rather than failing.
     */
    private static List<String> shownMessages(Composite control) {
        NatTable natTable = find(control, NatTable.class);
        List<String> texts = new ArrayList<>();
        for (int row = 0; row < natTable.getRowCount(); row++) {
            texts.add(String.valueOf(natTable.getDataValueByPosition(0, row)));
        }
        return texts;
    }

    /**
     * A left-button MouseUp at (5, 5) lands inside the header and toggles the group; pumping for
     * 50 ms lets the resize and relayout finish before the caller asserts sizes.
     */
    private void clickHeader(PGroup group) {
        Event event = new Event();
        event.button = 1;
        event.x = 5;
        event.y = 5;
        group.notifyListeners(SWT.MouseUp, event);
        pump(50);
    }

    /** G17: messages are shown in the given order, each with its severity's icon label, and replaced by the next content. */
    @Test
    void g17SetContentShowsMessages() {
        MessageControl control = new MessageControl(shell, SWT.NONE);
        shell.open();
        control.setContent(MessageItemFactory.createMessageItem(ESeverityType.WARNING, "z second", s -> s),
                MessageItemFactory.createMessageItem(ESeverityType.ERROR, 42));
        pump(50);
        // Items keep the order they were passed in, so "z second" stays ahead of the error even
        // though the error is more severe; the integer 42 is shown as its string.
        assertEquals(List.of("z second", "42"), shownMessages(control));
        NatTable natTable = find(control, NatTable.class);
        // Row 1 holds the ERROR item, so the painter must return the same image instance the image
        // service hands out for the error icon; assertSame checks identity, not equality.
        assertSame(IImageService.getInstance().getImage(EErrors.ERROR),
                new MessageImagePainter().getImage(natTable.getCellByPosition(0, 1), natTable.getConfigRegistry()));
        assertSame(IImageService.getInstance().getImage(EGeneral.WARNING),
                new MessageImagePainter().getImage(natTable.getCellByPosition(0, 0), natTable.getConfigRegistry()));

        // This overload takes a severity followed by the message texts, and the new rows replace
        // the previous two instead of adding to them; the null message ends up as "null".
        control.setContent(ESeverityType.INFO, "a", null);
        pump(50);
        assertEquals(List.of("a", "null"), shownMessages(control));
        assertSame(IImageService.getInstance().getImage(EGeneral.INFORMATION),
                new MessageImagePainter().getImage(natTable.getCellByPosition(0, 0), natTable.getConfigRegistry()));
    }

    /** G17: the expandable control shows the highest severity in its header and collapses into its header in a SashForm. */
    @Test
    void g17ExpandableMessageControlInSashForm() {
        SashForm sashForm = new SashForm(shell, SWT.VERTICAL);
        ExpandableMessageControl expandable = new ExpandableMessageControl(sashForm, EExpandableControlStyle.DIALOG);
        new Label(sashForm, SWT.NONE).setText("content");
        // Weights 1:2 give the message control one third of the height, which is the size the
        // second expansion below must restore.
        sashForm.setWeights(new int[] { 1, 2 });
        shell.open();
        pump(100);
        // The listener gets the same 1:2 weights it should restore, the sash form, the value 10,
        // an empty control adapter and SWT.TOP for a control above the other child.
        ExpandableMessageControlExpandListener listener = new ExpandableMessageControlExpandListener(new int[] { 1, 2 },
                sashForm, 10, new ControlAdapter() {
                }, expandable, SWT.TOP);
        expandable.addExpandListener(listener);
        expandable.setContent(MessageItemFactory.createMessageItem(ESeverityType.INFO, "i"),
                MessageItemFactory.createMessageItem(ESeverityType.ERROR, "e"));
        PGroup group = find(expandable, PGroup.class);
        // The header shows the icon of the highest severity in the content, here ERROR rather than
        // INFO.
        assertSame(IImageService.getInstance().getImage(ESeverityType.ERROR, false), group.getImage());
        assertEquals(List.of("i", "e"), shownMessages(expandable));

        // The first click collapses the control: the sash is disabled so it cannot be dragged, and
        // the control shrinks to its header height within 2 px.
        clickHeader(group);
        assertFalse(expandable.isExpanded());
        Sash sash = find(sashForm, Sash.class);
        assertFalse(sash.getEnabled());
        assertEquals(expandable.getHeaderHeight(), expandable.getSize().y, 2);

        // The second click expands the control again, turns the sash back on and restores the 1:2
        // share, i.e. a third of the client area within 3 px.
        clickHeader(group);
        assertTrue(expandable.isExpanded());
        assertTrue(sash.getEnabled());
        assertEquals(sashForm.getClientArea().height / 3.0, expandable.getSize().y, 3);
    }

    /** G17: an expand listener accepts only a sash at the top or the bottom. */
    @Test
    void g17ExpandListenerRejectsOtherAlignment() {
        SashForm sashForm = new SashForm(shell, SWT.VERTICAL);
        ExpandableMessageControl expandable = new ExpandableMessageControl(sashForm, EExpandableControlStyle.FORM);
        // Only top and bottom are accepted, so SWT.LEFT already fails in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new ExpandableMessageControlExpandListener(new int[] { 1, 2 },
                sashForm, 10, new ControlAdapter() {
                }, expandable, SWT.LEFT));
    }

    /** G17: expanding a control at the bottom gives it a third of the height when its stored share is below the minimum. */
    @Test
    void g17ExpandAtBottomWithTooLittleSpace() {
        SashForm sashForm = new SashForm(shell, SWT.VERTICAL);
        // The label is created first, which makes the expandable control the bottom child of the
        // sash form.
        new Label(sashForm, SWT.NONE).setText("content");
        ExpandableMessageControl expandable = new ExpandableMessageControl(sashForm, EExpandableControlStyle.FORM);
        shell.open();
        pump(100);
        // The stored weights give the control just 1 of 100 parts, the case in which expanding
        // gives it a third of the height instead.
        ExpandableMessageControlExpandListener listener = new ExpandableMessageControlExpandListener(new int[] { 99, 1 },
                sashForm, 50, new ControlAdapter() {
                }, expandable, SWT.BOTTOM);
        expandable.addExpandListener(listener);
        PGroup group = find(expandable, PGroup.class);
        clickHeader(group);
        assertEquals(expandable.getHeaderHeight(), expandable.getSize().y, 2);
        clickHeader(group);
        assertEquals(sashForm.getClientArea().height / 3.0, expandable.getSize().y, 3);

        // With new weights of 1:1, a collapse followed by an expansion gives the control half of
        // the client area, so the listener uses the weights current at the time of expansion.
        listener.setWeights(new int[] { 1, 1 });
        clickHeader(group);
        clickHeader(group);
        assertEquals(sashForm.getClientArea().height / 2.0, expandable.getSize().y, 3);
    }
}
