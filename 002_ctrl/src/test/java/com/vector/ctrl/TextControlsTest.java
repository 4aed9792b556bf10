/*
 * Tests two StyledText-based controls with synthetic SWT events: ContextMenuStyledText's
 * right-click editing menu and its Ctrl+A, and HyperlinkSupportedText's underlined, clickable
 * URLs. The menu helpers fire the click, find items by label prefix and read the system clipboard.
 * A link click may open a modal GTK message box, so click() polls GTK's toplevel windows from a
 * repeating timer, reading and hiding each visible message dialog. Those helpers call SWT's
 * internal GTK bindings, so the tests need SWT's GTK port.
 */
package com.vector.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridTestSupport;

class TextControlsTest extends GridTestSupport {

    /**
     * Three links of two schemes over two lines; the expected messages show the comma and full
     * stop after the last two staying out of the URLs.
     */
    private static final String LINKS = "see http://a.example/one here\nand http://b.example/two, ftp://c.example/x.";

    /** Right-clicks in GTK's order and returns the menu shown: the control's menu after MenuDetect, then MouseDown. */
    private Menu rightClick(ContextMenuStyledText text) {
        // The menu is read after MenuDetect; the assertSame below requires the MouseDown that
        // follows to keep that menu rather than build another.
        text.notifyListeners(SWT.MenuDetect, new Event());
        Menu menu = text.getMenu();
        Event event = new Event();
        event.button = 3;
        text.notifyListeners(SWT.MouseDown, event);
        assertSame(menu, text.getMenu());
        return menu;
    }

    private static MenuItem item(Menu menu, String label) {
        // Each label carries a tab and more text after the name, hence the prefix match;
        // orElseThrow fails the test when no item matches.
        return Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith(label)).findFirst().orElseThrow();
    }

    private static List<String> enabled(Menu menu) {
        // Empty labels, such as separators, are skipped; the rest are cut at their tab, so a label
        // without one would make substring throw.
        return Arrays.stream(menu.getItems()).filter(i -> i.getText().length() > 0 && i.getEnabled())
                .map(i -> i.getText().substring(0, i.getText().indexOf('\t'))).collect(Collectors.toList());
    }

    private String clipboard(Transfer transfer) {
        // A new Clipboard per read, disposed in finally so its native handle is freed even if the
        // cast fails; getContents gives null when there is no data of that transfer type.
        Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(transfer);
        } finally {
            clipboard.dispose();
        }
    }

    /** C22: the right-click menu cuts, copies, pastes, deletes and selects all. */
    @Test
    void c22ContextMenuEditing() {
        ContextMenuStyledText text = new ContextMenuStyledText(shell, SWT.SINGLE);
        text.setText("hello world");
        shell.open();

        // Trace on "hello world": copying 0..5 puts "hello" on the clipboard; cutting 5..11 leaves
        // "hello" and puts " world" there; pasting at 0 gives " worldhello"; deleting 0..6 removes
        // " world" again.
        text.setSelection(0, 5);
        item(rightClick(text), "Copy").notifyListeners(SWT.Selection, new Event());
        assertEquals("hello", clipboard(TextTransfer.getInstance()));

        text.setSelection(5, 11);
        item(rightClick(text), "Cut").notifyListeners(SWT.Selection, new Event());
        assertEquals(" world", clipboard(TextTransfer.getInstance()));
        assertEquals("hello", text.getText());

        text.setSelection(0, 0);
        item(rightClick(text), "Paste").notifyListeners(SWT.Selection, new Event());
        assertEquals(" worldhello", text.getText());

        text.setSelection(0, 6);
        item(rightClick(text), "Delete").notifyListeners(SWT.Selection, new Event());
        assertEquals("hello", text.getText());

        item(rightClick(text), "Select All").notifyListeners(SWT.Selection, new Event());
        assertEquals(new Point(0, 5), text.getSelection());
    }

    /**
     * C22: items are enabled by selection and editability at each right-click, the menu before is disposed; only the
     * right button opens the menu; Ctrl+A selects all.
     */
    @Test
    void c22MenuStatesAndKeys() {
        ContextMenuStyledText text = new ContextMenuStyledText(shell, SWT.SINGLE);
        text.setText("hello");
        shell.open();

        // A caret with no selection leaves only Paste and Select All; selecting the whole text
        // disables Select All; once read-only, only Copy and Select All remain.
        text.setSelection(1, 1);
        Menu first = rightClick(text);
        assertEquals(List.of("Paste", "Select All"), enabled(first));
        text.setSelection(0, 2);
        assertEquals(List.of("Cut", "Copy", "Paste", "Delete", "Select All"), enabled(rightClick(text)));
        assertTrue(first.isDisposed());
        text.setSelection(0, 5);
        assertEquals(List.of("Cut", "Copy", "Paste", "Delete"), enabled(rightClick(text)));
        text.setEditable(false);
        text.setSelection(0, 2);
        assertEquals(List.of("Copy", "Select All"), enabled(rightClick(text)));

        ContextMenuStyledText other = new ContextMenuStyledText(shell, SWT.SINGLE);
        Event left = new Event();
        left.button = 1;
        other.notifyListeners(SWT.MouseDown, left);
        assertNull(other.getMenu());

        text.setSelection(0, 0);
        Event ctrlA = new Event();
        ctrlA.keyCode = 'a';
        // Character 1 is the control code that Ctrl+A types; MOD1 is the Ctrl modifier on GTK.
        ctrlA.character = 1;
        ctrlA.stateMask = SWT.MOD1;
        text.notifyListeners(SWT.KeyDown, ctrlA);
        assertEquals(new Point(0, 5), text.getSelection());
    }

    private static String cString(long pointer) {
        byte[] bytes = new byte[C.strlen(pointer)];
        C.memmove(bytes, pointer, bytes.length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Reads and closes the open GTK message boxes; returns their messages. */
    private static List<String> closeMessageBoxes() {
        List<String> messages = new ArrayList<>();
        // The list GTK returns is newly allocated and freed below once walked.
        long list = GTK.gtk_window_list_toplevels();
        for (int i = 0; i < OS.g_list_length(list); i++) {
            long window = OS.g_list_nth_data(list, i);
            if ("GtkMessageDialog".equals(cString(OS.G_OBJECT_TYPE_NAME(window))) && GTK.gtk_widget_get_visible(window)) {
                long[] value = new long[1];
                // The property name goes to C as NUL-terminated bytes, and the final 0 ends
                // g_object_get's name-value list.
                OS.g_object_get(window, "secondary-text\0".getBytes(StandardCharsets.US_ASCII), value, 0);
                messages.add(cString(value[0]));
                GTK3.gtk_widget_hide(window);
            }
        }
        OS.g_list_free(list);
        return messages;
    }

    /** Clicks at the offset; returns the messages of the error boxes the click opened. */
    private List<String> click(HyperlinkSupportedText text, int offset, int button) {
        List<String> messages = new ArrayList<>();
        // The closer reschedules itself every 100 ms; timers also fire inside the nested event
        // loop of a modal box opened while the MouseUp is handled, so the box is read and hidden
        // there and the click can return.
        Runnable closer = new Runnable() {
            @Override
            public void run() {
                messages.addAll(closeMessageBoxes());
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closer);
        Point location = text.getLocationAtOffset(offset);
        Event event = new Event();
        event.button = button;
        event.x = location.x + 1;
        event.y = location.y + 1;
        try {
            text.notifyListeners(SWT.MouseUp, event);
        } finally {
            // Cancels the closer in finally, so it cannot run on into later tests, even when the
            // click throws.
            display.timerExec(-1, closer);
        }
        return messages;
    }

    /** C23: a click on a link of any line hands its URL on; when no program opens it, an error box tells so. */
    @Test
    void c23ClickOnLinkInEveryLine() {
        HyperlinkSupportedText text = new HyperlinkSupportedText(shell, SWT.MULTI);
        text.setText(LINKS);
        shell.open();
        pump(200);

        assertEquals(List.of("No program could open the link: http://a.example/one"), click(text, 8, 1));
        assertEquals(List.of("No program could open the link: http://b.example/two"), click(text, LINKS.indexOf("b.ex"), 1));
        assertEquals(List.of("No program could open the link: ftp://c.example/x"), click(text, LINKS.indexOf("c.ex"), 1));
    }

    /** C23: URLs are underlined, also in a copy; headers are not; clicks on headers, plain text or with another button open nothing. */
    @Test
    void c23UnderlineAndHeaders() {
        String header = "Docs http://h.example\n";
        // The bold range covers the header line without its newline; although the header holds a
        // URL, the assertions expect it neither underlined nor clickable.
        StyleRange bold = new StyleRange(0, header.length() - 1, null, null, SWT.BOLD);
        HyperlinkSupportedText text = new HyperlinkSupportedText(shell, SWT.MULTI, List.of(bold));
        text.setText(header + LINKS);
        shell.open();
        pump(200);

        int link = header.length() + LINKS.indexOf("http");
        text.selectAll();
        text.copy();
        String rtf = clipboard(RTFTransfer.getInstance());
        assertTrue(rtf.contains("{\\cf0\\b Docs http://h.example\\b0}"), rtf);
        assertTrue(rtf.contains("see {\\cf0\\ul http://a.example/one\\ul0} here"), rtf);
        assertTrue(rtf.contains("and {\\cf0\\ul http://b.example/two\\ul0}, {\\cf0\\ul ftp://c.example/x\\ul0}."), rtf);

        // Offset 7 lies inside the header's URL, since "Docs " has five characters;
        // header.length() + 1 is plain text in "see"; button 2 is the middle button. Only a left
        // click on a link opens a box.
        assertTrue(click(text, 7, 1).isEmpty());
        assertTrue(click(text, header.length() + 1, 1).isEmpty());
        assertTrue(click(text, link, 2).isEmpty());
        assertEquals(1, click(text, link, 1).size());
    }
}
