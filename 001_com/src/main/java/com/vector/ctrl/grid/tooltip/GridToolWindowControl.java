package com.vector.ctrl.grid.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base for a tool window shell that is created on demand, filled by subclasses and kept inside the display
 * bounds when shown.
 */
public abstract class GridToolWindowControl {

	// -- instance --------------------------------------------------------------------------------------------------

	/** Root window of the tool. */
	private Shell shell;

	/** Parent shell */
	private final Shell parent;

	/** Toolkit for content */
	protected final FormToolkit toolkit;

	/**
	 * New instance for a window.
	 *
	 * @param parent
	 *            the parent shell, or <code>null</code> to create a top level shell
	 */
	public GridToolWindowControl(Shell parent, FormToolkit toolkit) {
		this.parent = parent;
		this.toolkit = toolkit;
	}

	public Shell getShell() {
		// Null before the first show; may also be disposed.
		return shell;
	}

	/**
	 * Sets the shell visible or invisible.
	 *
	 * @param visible
	 *            <code>true</code> if the shell is made visible,
	 *            <code>false</code> otherwise
	 */
	protected void setVisible(boolean visible) {
		// Focus is still requested on show even when no live shell exists.
		if (shell != null && !shell.isDisposed()) {
			shell.setVisible(visible);
		}

		if (visible) {
			doSetFocus();
		}
	}

	protected void doSetFocus() {
		// default impl: do nothing.
	}

	public void dispose() {
		// The reference is kept after disposal; show detects that through isDisposed and builds a
		// new shell.
		if (shell != null) {
			shell.dispose();
		}
	}

	/**
	 * Shows the shell at the given location. The shell is created first if it does not exist yet or was
	 * disposed; its content is updated on every call.
	 */
	public void show(Point screenLocation) {

		// only create shell if not already there
		if (shell != null && !shell.isDisposed()) {
			// do nothing
		} else {
			// Created lazily, and created again if it was disposed.
			shell = new Shell(parent, SWT.ON_TOP | SWT.RESIZE | SWT.TOOL);
			Listener shellListener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					// One listener serves Deactivate and Traverse events; Escape is recognised by
					// its key code.
					if (event.type == SWT.Deactivate || event.keyCode == SWT.ESC) {
						windowDeactivated();
					}
				}
			};
			shell.addListener(SWT.Deactivate, shellListener);
			shell.addListener(SWT.Traverse, shellListener);
			shell.setLayout(getShellLayout());

			// Controls are built once per shell, while updateContent runs on every show.
			createControls(shell);
			toolkit.adapt(shell);
		}

		// always: fill with content
		updateContent();

		// Order matters: content first, then size, then the viewport check on the final bounds,
		// then visibility and focus.
		adaptSize(shell, screenLocation);

		moveIntoViewPort();

		shell.setVisible(true);

		setFocus();

	}

	/**
	 * Moves the shell so that it lies within the display bounds, never beyond the top left corner.
	 */
	private void moveIntoViewPort() {
		Rectangle screenDimension = shell.getDisplay().getBounds();
		int screenWidth = screenDimension.x + screenDimension.width;
		int screenHeight = screenDimension.y + screenDimension.height;

		Point shellLoc = shell.getLocation();
		Rectangle shellBounds = shell.getBounds();
		// Example: screen width 1920, shell at x 1800 with width 300 gives deltaX -180, so newX
		// becomes 1620.
		int deltaX = screenWidth - shellLoc.x - shellBounds.width;
		int deltaY = screenHeight - shellLoc.y - shellBounds.height;
		int newX = shellLoc.x;
		int newY = shellLoc.y;
		if (deltaX < 0) {
			newX += deltaX;
		}
		if (deltaY < 0) {
			newY += deltaY;
		}
		// Clamping to the display origin wins: a shell larger than the display keeps its top left
		// corner on screen and overflows right or bottom.
		shell.setLocation(new Point(Math.max(newX, screenDimension.x), Math.max(newY, screenDimension.y)));
	}

	protected abstract void windowDeactivated();

	protected abstract void updateContent();

	protected abstract void createControls(Composite parent);

	public void hide() {
		setVisible(false);
	}

	protected abstract void setFocus();

	protected GridLayout getShellLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		return layout;
	}

	/**
	 * Adapts shell to best size.
	 * <p>
	 * Does nothing by default.
	 *
	 * @param composite
	 *            shell containing content to layout relative to the content size
	 */
	protected void adaptSize(Composite composite, Point screenLocation) {
	}

}
