package com.vector.ctrl.grid.filter.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base class for popup tool windows of the grid. Notice: Use
 * {@link #show(Point)} instead of
 * {@link #setVisible(boolean)} method.
 */
public abstract class GridToolWindowControl {
	/**
	 * Null until the first show, which creates the shell. It is created again if it has been
	 * disposed.
	 */
	private Shell shell;
	private final Shell parent;
	protected final FormToolkit toolkit;

	/**
	 * Constructor.
	 * 
	 * @param shell
	 *            parent shell.
	 */
	public GridToolWindowControl(Shell shell, FormToolkit toolkit) {
		this.parent = shell;
		this.toolkit = toolkit;
	}

	public Shell getShell() {
		return shell;
	}

	protected void setVisible(boolean visible) {
		if (shell != null && !shell.isDisposed()) {
			shell.setVisible(visible);
		}
		// Focus is requested on showing even when no shell exists yet.
		if (visible) {
			doSetFocus();
		}
	}

	protected void doSetFocus() {
	}

	protected abstract void setFocus();

	public void dispose() {
		if (shell != null) {
			shell.dispose();
		}
	}

	public void show(Point shellOffset) {
		// The shell and its controls are built once and reused by later show calls.
		if (shell == null || shell.isDisposed()) {
			shell = new Shell(parent, SWT.TOOL | SWT.RESIZE | SWT.ON_TOP);
			Listener closeListener = new Listener() {
				@Override
				public void handleEvent(Event e) {
					// Closing happens when the window loses activation, or when ESC arrives as a
					// traverse event.
					if (e.type == SWT.Deactivate || e.keyCode == SWT.ESC) {
						windowDeactivated();
					}
				}
			};
			shell.addListener(SWT.Deactivate, closeListener);
			shell.addListener(SWT.Traverse, closeListener);
			shell.setLayout(getShellLayout());
			createControls(shell);
			toolkit.adapt(shell);
		}
		// Content is updated before sizing so the size fits it, and location is adjusted after
		// sizing because it uses the final bounds.
		updateContent();
		adaptSize(shell, shellOffset);
		adjustLocation();
		shell.setVisible(true);
		setFocus();
	}

	// Moves the shell back onto the display if it extends beyond the right or bottom edge
	private void adjustLocation() {
		Display display = this.shell.getDisplay();
		Rectangle boundsOfDisplay = display.getBounds();
		int screenWidth = boundsOfDisplay.x + boundsOfDisplay.width;
		int screenHeight = boundsOfDisplay.y + boundsOfDisplay.height;
		Point location = shell.getLocation();
		Rectangle bounds = shell.getBounds();
		// A negative value is the overlap. For example, screen width 1920, x 1800 and width 300
		// give -180, which moves x to 1620.
		int spaceRight = screenWidth - location.x - bounds.width;
		int spaceBottom = screenHeight - location.y - bounds.height;
		int x_ = location.x;
		int y_ = location.y;
		if (spaceRight < 0) {
			x_ += spaceRight;
		}
		if (spaceBottom < 0) {
			y_ += spaceBottom;
		}
		// Clamping to the display origin keeps the top-left corner on screen when the shell is
		// larger than the display.
		shell.setLocation(new Point(Math.max(x_, boundsOfDisplay.x), Math.max(y_, boundsOfDisplay.y)));
	}

	public void hide() {
		setVisible(false);
	}

	protected abstract void windowDeactivated();

	protected abstract void createControls(Composite parent);

	protected abstract void updateContent();

	/**
	 * @return new Shell layout
	 */
	protected GridLayout getShellLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		return layout;
	}

	/**
	 * Override to adapt shape
	 * 
	 * @param composite
	 *            the shell
	 * @param offset
	 *            offset
	 */
	protected void adaptSize(Composite composite, Point offset) {

	}
}
