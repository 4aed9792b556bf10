/*
 * Debounces edits in a text-like widget and then hands the widget to its consumers. Each Modify
 * pushes a deadline 50 ms ahead, and a display timer calls the consumers once that deadline passes
 * with no further Modify. FocusOut calls them at once. setValue is always the first consumer, and
 * addConsumer appends more, which run in insertion order.
 */
package com.vector.ctrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * Custom listener to catch input events for text-based controls.
 *
 * @param <T>
 *            type of the {@link Widget}
 */
public abstract class TextCtrlUpdateListener<T extends Widget> implements Listener {

	private static final int TIMEOUT = 50;

	private final T widget;

	/**
	 * Deadline in epoch milliseconds, or -1 when no timer is pending.
	 */
	private long timeout = -1;

	private final Collection<Consumer<T>> consumers = new ArrayList<>(1);

	public TextCtrlUpdateListener(final T widget) {
		// Always register this one
		consumers.add(this::setValue);

		this.widget = widget;
		widget.setData(this);
		widget.addListener(SWT.Modify, this);
		widget.addListener(SWT.FocusOut, this);
	}

	public void addConsumer(final Consumer<T> consumer) {
		consumers.add(Objects.requireNonNull(consumer));
	}

	protected abstract void setValue(T widget);

	@Override
	public void handleEvent(final Event event) {
		switch (event.type) {
		case SWT.FocusOut:
			// Clearing the deadline makes any pending timer do nothing, so consumers are not
			// called twice.
			timeout = -1;
			consumers.forEach(c -> c.accept(widget));
			break;

		case SWT.Modify:
			// Only start a timer if none is pending
			if (timeout < 0) {
				widget.getDisplay().timerExec(TIMEOUT, new Runnable() {
					@Override
					public void run() {
						if (timeout >= 0 && !widget.isDisposed()) {
							final int toWait = (int) (timeout - System.currentTimeMillis());
							// If a later Modify moved the deadline, for example leaving 20 ms, the
							// timer re-arms for those 20 ms instead of firing.
							if (toWait > 0) {
								widget.getDisplay().timerExec(toWait, this);
							} else {
								timeout = -1;
								consumers.forEach(c -> c.accept(widget));
							}
						}
					}
				});
			}
			timeout = System.currentTimeMillis() + TIMEOUT;
			break;
		default:
			break;
		}
	}

}
