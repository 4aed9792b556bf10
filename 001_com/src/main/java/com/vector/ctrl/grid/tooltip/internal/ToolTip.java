package com.vector.ctrl.grid.tooltip.internal;

import com.vector.ctrl.grid.tooltip.IToolTip;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * The IToolTip implementation itself. Normal users are supposed to just use the interface.
 */
public class ToolTip implements IToolTip {

    private static final int MARGIN = 5;

    /**
     * Static, so there is at most one custom tooltip shell across all instances. Creating a new
     * one disposes the previous one.
     */
    private static Shell currentShell = null;

    /**
     * The listener registered on the associated control
     */
    private final Listener hoverListener;

    /**
     * Used as tooltip location indicator and as flag whether one of the presentation methods was invoked.
     * <p>
     * Is automatically set to null when one of the tooltip presentation methods were invoked.
     * </p>
     */
    private Event currentEvent;

    /**
     * The shell is disposed before rethrowing, so a failing consumer leaves no half-built shell.
     * Its Dispose listeners also remove the display filters. Checked exceptions and Errors are
     * wrapped in a RuntimeException.
     */
    private static void disposeAndRethrow(Shell shell, Throwable e) {
        shell.dispose();
        if (e instanceof RuntimeException)
            throw (RuntimeException) e;
        throw new RuntimeException(e);
    }

    /**
     * Falls back to white when the system info background is black.
     */
    static Color getBackground(Display display) {
        Color c = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        if (c.equals(display.getSystemColor(SWT.COLOR_BLACK)))
            c = display.getSystemColor(SWT.COLOR_WHITE);
        return c;
    }

    /**
     * "invalidates" this tooltip by setting the currentEvent flag to null
     */
    private Shell createShell() {
        // Dispose any preexisting tooltip shells
        if (currentShell != null && !currentShell.isDisposed())
            currentShell.dispose();

        // currentEvent is still set here. A second presentation call on the same instance finds it
        // null and fails with a NullPointerException.
        Control control = (Control) currentEvent.widget;
        control.setToolTipText(null); // Override default tooltip

        Shell shell = new Shell(control.getShell(), SWT.TOOL);
        currentShell = shell;

        Display display = currentEvent.display;
        shell.setBackground(getBackground(display));
        // The start position is the hover point in display coordinates. positionAndShow later
        // keeps it on screen and moves it down.
        shell.setLocation(control.toDisplay(currentEvent.x, currentEvent.y));

        // Listen to hide the tooltip when the mouse moves away.
        Listener listener = event -> {
            // The hit zone reaches MARGIN further left and MARGIN plus half a cursor height
            // higher; the right edge stays where it was. For example, bounds (100,200,50,20) with
            // a 32-pixel cursor become (95,179,55,25).
            Rectangle bounds = shell.getBounds();
            Point cursorSize = shell.getDisplay().getCursorSizes()[0];
            bounds.x -= MARGIN;
            bounds.y -= MARGIN + (cursorSize.y / 2);
            bounds.width += MARGIN;
            bounds.height += MARGIN;
            // A display filter sees moves over any control, so the point is converted to display
            // coordinates. A disposed source widget also closes the tooltip.
            Control ctrl = (Control) event.widget;
            if (ctrl.isDisposed() || !bounds.contains(ctrl.toDisplay(event.x, event.y)))
                shell.dispose();
        };
        display.addFilter(SWT.MouseMove, listener);

        // Remove listener when shell(-so-tooltip) was disposed.
        shell.addListener(SWT.Dispose, event -> display.removeFilter(SWT.MouseMove, listener));
        // Marks the tooltip as presented, so hasBeenInterferedWith() now returns true.
        currentEvent = null;
        return shell;
    }

    private static void positionAndShow(Shell shell) {
        shell.pack();
        Rectangle screenRect = shell.getDisplay().getBounds();
        Rectangle rect = shell.getBounds();
        // Shifts the shell left by however far it overflows the right screen edge. For example, on
        // a 1920-pixel screen a shell at x 1800 that is 200 wide moves to 1720. If it is wider
        // than the screen, x is pinned to 0.
        int difference = -screenRect.width + rect.x + rect.width;
        if (difference > 0) {
            rect.x -= difference;
            if (rect.x < 0) {
                rect.width = screenRect.width;
                rect.x = 0;
            }
        }
        difference = -screenRect.height + rect.y + rect.height;
        if (difference > 0) {
            rect.y -= difference;
            if (rect.y < 0) {
                rect.height = screenRect.height;
                rect.y = 0;
            }
        }
        // The half-cursor offset is applied after clamping, so the shell can extend that far past
        // the bottom screen edge.
        Point cursorSize = shell.getDisplay().getCursorSizes()[0];
        shell.setLocation(rect.x, rect.y + (cursorSize.y / 2));
        shell.setVisible(true);
    }

    /**
     * Creates a tooltip instance which is usually returned by various tooltip listeners within the API.
     * 
     * @param hoverListener
     *            the listener instance that is responsible for creating this object
     * @param event
     *            the event in which the Hover event occurred and responsible for the tooltip location
     */
    public ToolTip(Listener hoverListener, Event event) {
        currentEvent = Objects.requireNonNull(event);
        this.hoverListener = Objects.requireNonNull(hoverListener);
    }

    /**
     * Returns <code>true</code>, if any of the tooltip-presenting IToolTip methods has been called previously. In this
     * case the tooltip's state has been surely changed and the resulting tooltip must not be changed anymore.
     * 
     * @return Whether any of the interfering 'void' methods of IToolTip has been called.
     */
    public boolean hasBeenInterferedWith() {
        return currentEvent == null;
    }

    @Override
    public void string(String text) {
        // Empty text is rejected; null text fails on isEmpty().
        if (text.isEmpty())
            throw new IllegalArgumentException();

        ((Control) currentEvent.widget).setToolTipText(text);
        currentEvent = null;
    }

    @Override
    public void formText(Consumer<FormText> consumer) {
        Objects.requireNonNull(consumer);
        Shell shell = createShell();

        shell.setLayout(new FillLayout());
        FormText ft = new FormText(shell, SWT.NO_FOCUS);
        ft.setBackground(shell.getBackground());

        try {
            // The content is filled in before pack(), so positionAndShow sizes the shell to it.
            consumer.accept(ft);
        } catch (Throwable e) {
            disposeAndRethrow(shell, e);
        }
        positionAndShow(shell);
    }

    @Override
    public void custom(Consumer<Composite> consumer) {
        Objects.requireNonNull(consumer);
        Shell shell = createShell();

        try {
            consumer.accept(shell);
        } catch (Throwable e) {
            disposeAndRethrow(shell, e);
        }
        positionAndShow(shell);
    }

    @Override
    public void focusable(Consumer<Composite> newPopUp) {
        Objects.requireNonNull(newPopUp);
        Control control = (Control) currentEvent.widget;
        Shell shell = createShell(); // Invalidates 'hasBeenInterferedWith()'
        Display display = shell.getDisplay();

        // Replaces the tooltip by a focusable shell; removed when the tooltip shell is disposed
        Listener keyFocusListener = new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Any MouseDown or MouseHover anywhere on the display passes this check. Of the
                // key presses, only F2 does.
                if (e.type == SWT.KeyDown && e.keyCode != SWT.F2)
                    return;
                // Index 0 is the holder composite, the first child created. Its laid-out size
                // becomes the content size of the new shell.
                Point prefSize = shell.getChildren()[0].getSize(); // Only one child always
                Shell nu = new Shell((Shell) shell.getParent(), SWT.RESIZE | SWT.TOOL);
                nu.setBackground(shell.getBackground());
                try {
                    // newPopUp runs a second time here on a fresh shell, so it must be able to
                    // build its content more than once.
                    newPopUp.accept(nu);
                } catch (Throwable e1) {
                    disposeAndRethrow(nu, e1);
                }
                // Center the new shell on the tooltip's position
                Rectangle bounds = nu.computeTrim(0, 0, prefSize.x, prefSize.y);
                Point location = shell.getLocation();
                bounds.x = location.x - ((bounds.width - prefSize.x) >> 1) //
                        + shell.getBorderWidth();
                bounds.y = location.y - ((bounds.height - prefSize.y) >> 1) //
                        + shell.getBorderWidth();
                nu.setBounds(bounds);

                nu.setVisible(true);
                nu.setFocus();
                // Disposing the old shell fires its Dispose listener, which removes these filters,
                // so this handler runs only once per tooltip.
                shell.dispose();
                // Hovering gives no new tooltip while the pop-up is open. Losing activation closes
                // the pop-up, and disposing it restores the hover listener.
                control.removeListener(SWT.MouseHover, hoverListener);
                nu.addListener(SWT.Deactivate, event -> nu.dispose());
                nu.addListener(SWT.Dispose, event -> control.addListener(SWT.MouseHover, hoverListener));
            }
        };
        display.addFilter(SWT.MouseDown, keyFocusListener);
        display.addFilter(SWT.KeyDown, keyFocusListener);
        display.addFilter(SWT.MouseHover, keyFocusListener);
        shell.addListener(SWT.Dispose, event -> {
            display.removeFilter(SWT.MouseDown, keyFocusListener);
            display.removeFilter(SWT.KeyDown, keyFocusListener);
            display.removeFilter(SWT.MouseHover, keyFocusListener);
        });

        shell.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).create());
        Composite holderComposite = new Composite(shell, SWT.NONE);
        holderComposite.setBackground(shell.getBackground());
        // The holder takes its preferred size rather than grabbing extra space. That size is what
        // the F2 handler reads back.
        holderComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        try {
            newPopUp.accept(holderComposite);
        } catch (Throwable e) {
            disposeAndRethrow(shell, e);
        }

        // Create 'borderline'
        Label separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, false, false);
        separator.setLayoutData(gd);
        // Create a label with the info text to press F2
        Label lblInfo = new Label(shell, SWT.NONE);
        lblInfo.setBackground(shell.getBackground());
        lblInfo.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gd = new GridData(SWT.END, SWT.TOP, false, false);
        lblInfo.setLayoutData(gd);
        lblInfo.setText("Press 'F2' for focus");

        positionAndShow(shell);
    }
}
