package com.vector.ctrl.grid.tooltip;

import com.vector.ctrl.grid.tooltip.internal.ToolTip;
import com.vector.davinci.util.io.ISafeAutoCloseable;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * A tooltip target contains an object of this type for showing a customized tooltip.
 * <p>
 * This class intends to remedy certain SWT's limitations regarding tooltips:
 * <ul>
 * <li>For showing any other content but text
 * <li>For showing tooltips that can get focus to enable the user to interact with its content
 * </ul>
 */
public interface IToolTip {

    /**
     * Just gives a normal SWT tooltip with the specified string.
     */
    void string(String text);

    /**
     * Creates a form text tooltip.
     */
    void formText(Consumer<FormText> consumer);

    /**
     * Creates a tooltip shell and adds arbitrary content directly to it.
     */
    void custom(Consumer<Composite> consumer);

    /**
     * Creates a tooltip which can get focus by hitting "F2".
     */
    void focusable(Consumer<Composite> focusableToolTip);

    /**
     * Sets the location of the control's shell to the supplied point whenever it is shown, unless the shell is
     * resizable.
     */
    static void customPosition(Control control, Supplier<Point> location) {
        Shell shell = control.getShell();
        // Resizable shells are skipped, so the focusable pop-up opened on F2, which carries
        // SWT.RESIZE, keeps the bounds it computes for itself.
        if ((shell.getStyle() & SWT.RESIZE) != 0)
            return;

        // The supplier is asked again on every Show, so the location can follow the current state.
        // The listener stays registered for the life of the shell.
        shell.addListener(SWT.Show, event -> shell.setLocation(location.get()));
    }

    /**
     * Listens for the SWT Hover event and presents the tooltip given by the consumer using the tooltip API.
     * <p>
     * If the tooltip consumer does not call any of the presentation methods, the tooltip text of the control is set to
     * null, which results in no tooltip pop-up at all.
     * </p>
     * 
     * @param control
     *            the control to listen on
     * @param toolTip
     *            the consumer presenting the tooltip
     * @return a closeable to remove the registered listener
     */
    static ISafeAutoCloseable add(Control control, BiConsumer<Event, IToolTip> toolTip) {
        Objects.requireNonNull(toolTip);
        // This is an anonymous class rather than a lambda so that 'this' is the listener itself.
        // ToolTip needs that reference to unregister and re-register it while a focusable pop-up
        // is open.
        Listener mouseHoverListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                ToolTip tip = new ToolTip(this /* listener */, event);
                toolTip.accept(event, tip);
                // Only when the consumer presented nothing. string() sets its own text, and the
                // shell-based methods have already cleared it.
                if (!tip.hasBeenInterferedWith()) {
                    // Override default tooltip
                    control.setToolTipText(null);
                }
            }
        };
        control.addListener(SWT.MouseHover, mouseHoverListener);

        return new ISafeAutoCloseable() {

            @Override
            public void close() {
                // Closing after the control is gone does nothing, since SWT rejects removeListener
                // on a disposed widget.
                if (!control.isDisposed()) {
                    control.removeListener(SWT.MouseHover, mouseHoverListener);
                }
            }
        };
    }
}
