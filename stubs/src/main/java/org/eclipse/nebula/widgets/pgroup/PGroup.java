// Stand-in for Nebula PGroup (not served by any registry): a composite with a header (image and text)
// that expands and collapses its client area when the header is clicked.
package org.eclipse.nebula.widgets.pgroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A group whose header shows an image, a text and an expand/collapse indicator. A click with the
 * first mouse button on the header expands or collapses the group and then notifies the expand
 * listeners; {@link #setExpanded(boolean)} changes the state without notifying them (as SWT's own
 * expandable items do). While collapsed the children are hidden and the group wants the height of
 * its header only. The strategy paints the group and places the header and the client area.
 */
public class PGroup extends Canvas {

    private final List<ExpandListener> expandListeners = new ArrayList<>();

    private SimpleGroupStrategy strategy;

    private Image image;

    private String text = "";

    private boolean expanded = true;

    public PGroup(Composite parent, int style) {
        super(parent, style);
        setStrategy(new SimpleGroupStrategy());
        addListener(SWT.Paint, event -> strategy.paint(event.gc));
        addListener(SWT.MouseUp, event -> {
            if (event.button == 1 && strategy.isInHeader(event.x, event.y)) {
                toggle(event);
            }
        });
    }

    /**
     * Sets how the group is painted and laid out.
     */
    public void setStrategy(SimpleGroupStrategy strategy) {
        checkWidget();
        this.strategy = strategy;
        strategy.initialize(this);
        changed();
    }

    public SimpleGroupStrategy getStrategy() {
        checkWidget();
        return strategy;
    }

    /**
     * Sets the header image; null shows none.
     */
    public void setImage(Image image) {
        checkWidget();
        this.image = image;
        changed();
    }

    public Image getImage() {
        checkWidget();
        return image;
    }

    /**
     * Sets the header text; null counts as empty.
     */
    public void setText(String text) {
        checkWidget();
        this.text = text == null ? "" : text;
        changed();
    }

    public String getText() {
        checkWidget();
        return text;
    }

    /**
     * Expands or collapses the group without notifying the expand listeners.
     */
    public void setExpanded(boolean expanded) {
        checkWidget();
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        for (Control child : getChildren()) {
            child.setVisible(expanded);
        }
        changed();
    }

    public boolean getExpanded() {
        checkWidget();
        return expanded;
    }

    public void addExpandListener(ExpandListener listener) {
        checkWidget();
        expandListeners.add(listener);
    }

    @Override
    public Rectangle getClientArea() {
        checkWidget();
        return strategy.getClientArea();
    }

    @Override
    public Rectangle computeTrim(int x, int y, int width, int height) {
        checkWidget();
        return strategy.computeTrim(x, y, width, height);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        checkWidget();
        Point headerSize = strategy.computeHeaderSize();
        Point size;
        if (expanded) {
            size = super.computeSize(wHint, hHint, changed);
        } else {
            Rectangle trim = computeTrim(0, 0, 0, 0);
            size = new Point(trim.width, trim.height);
            if (wHint != SWT.DEFAULT) {
                size.x = wHint;
            }
            if (hHint != SWT.DEFAULT) {
                size.y = hHint;
            }
        }
        if (wHint == SWT.DEFAULT) {
            size.x = Math.max(size.x, headerSize.x);
        }
        return size;
    }

    private void toggle(Event mouseEvent) {
        setExpanded(!expanded);
        Event event = new Event();
        event.widget = this;
        event.display = getDisplay();
        event.time = mouseEvent.time;
        ExpandEvent expandEvent = new ExpandEvent(event);
        for (ExpandListener listener : new ArrayList<>(expandListeners)) {
            if (expanded) {
                listener.itemExpanded(expandEvent);
            } else {
                listener.itemCollapsed(expandEvent);
            }
        }
    }

    /** The header or the client area changed: lay out the children and the parent again, repaint. */
    private void changed() {
        layout(true);
        requestLayout();
        redraw();
    }
}
