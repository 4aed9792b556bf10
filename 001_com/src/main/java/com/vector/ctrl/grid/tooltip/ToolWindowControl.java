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
 * Abstract base class for controls that are displayed as a window in order to
 * leave the original context. It can be used for popup dialogs like
 * autocompletion dialogs, tooltip dialogs, and view filter dialogs
 */
public abstract class ToolWindowControl {

	/**
	 * The shell in which the dialog shown.
	 */
	private Shell shell;

	/**
	 * The parent shell.
	 */
	private final Shell parent;

	/**
	 * The editor's form toolkit.
	 */
	protected final FormToolkit toolkit;

	/**
	 * Creates a new instance of type {@link ToolWindowControl}.
	 *
	 * @param parent
	 *            the parent shell
	 * @param toolkit
	 *            the form toolkit
	 */
	public ToolWindowControl(final Shell parent, final FormToolkit toolkit) {
		// No shell is created here. show creates it lazily on first use.
		this.parent = parent;
		this.toolkit = toolkit;
	}

	/**
	 * Returns the shell to which this control sits or null in case the control
	 * has not yet been created.
	 *
	 * @return the shell of this control
	 */
	public Shell getShell() {
		return this.shell;
	}

	/**
	 * Sets visibility of this control
	 *
	 * @param visible
	 *            <code>true</code> if the receiver should be visible, and
	 *            <code>false otherwise</code>
	 */
	protected void setVisible(boolean visible) {
		// doSetFocus still runs on visible=true even when no shell exists yet.
		if (this.shell != null && !this.shell.isDisposed()) {
			this.shell.setVisible(visible);
		}

		if (visible) {
			doSetFocus();
		}
	}

	/**
	 * The default implementation is an empty one
	 */
	protected void doSetFocus() {
		// The default implementation is an empty one
	}

	/**
	 * Disposes the UI resources used by this control
	 */
	public void dispose() {
		// After dispose, show builds a fresh shell because it checks isDisposed.
		if (this.shell != null) {
			this.shell.dispose();
		}
	}

	/**
	 * Shows the dialog.
	 *
	 * @param screenLocation
	 *            the screen location where to open the dialog
	 */
	public void show(Point screenLocation) {

		// The shell, its listeners and its controls are built once per shell. Later calls to show
		// only refresh content, size and position.
		if (this.shell == null || this.shell.isDisposed()) {
			this.shell = new Shell(this.parent, SWT.TOOL | SWT.RESIZE | SWT.ON_TOP);

			Listener deactiveListener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					// One listener serves both events. A Traverse only counts as deactivation when
					// it comes from the Escape key.
					if (event.type == SWT.Deactivate
							|| event.keyCode == SWT.ESC) {
						windowDeactivated();
					}
				}
			};

			this.shell.addListener(SWT.Deactivate, deactiveListener);
			this.shell.addListener(SWT.Traverse, deactiveListener);

			this.shell.setLayout(getShellLayout());
			createControls(this.shell);
			this.toolkit.adapt(shell);
		}

		// The order matters: content first, then sizing from that content, then clamping onto the
		// screen, and only then showing.
		updateContent();
		adaptSize(this.shell, screenLocation);
		moveIntoViewPort();
		shell.setVisible(true);
		setFocus();
	}

	private void moveIntoViewPort() {
		// The bounds may start at negative coordinates, so their origin is added to reach the
		// right and bottom edges the shell is measured against.
		Rectangle displayBounds = this.shell.getDisplay().getBounds();
		int screenWidth = displayBounds.x + displayBounds.width;
		int screenHeight = displayBounds.y + displayBounds.height;

		Point shellLoc = this.shell.getLocation();
		Rectangle shellBounds = this.shell.getBounds();
		// Example: screen width 1920, shell at x=1800 with width 300 gives deltaX=-180, so newX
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

		// Clamping to the display origin keeps the top-left corner on screen when the shell is
		// larger than the display.
		this.shell.setLocation(new Point(Math.max(newX, displayBounds.x), Math.max(newY, displayBounds.y)));
	}

	/**
	 * Hides the dialog
	 */
	public void hide() {
		setVisible(false);
	}

	/**
	 * @return the layout that is applied on the shell
	 */
	protected GridLayout getShellLayout() {
		// A single column with no margins or vertical spacing, so the content fills the shell edge
		// to edge.
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		return gridLayout;
	}

	/**
	 * Hook to adapt the size of the shell
	 *
	 * @param shell
	 *            the shell of this window
	 * @param screenLocation
	 *            the location where the shell is supposed to be located
	 */
	protected void adaptSize(Composite shell, Point screenLocation) {
		// Do nothing by default.
	}

	/**
	 * This method is called when the window becomes deactivated e.g. by
	 * clicking outside the content assist
	 */
	protected abstract void windowDeactivated();

	/**
	 * Implementors have to update the content displayed in this control
	 */
	protected abstract void updateContent();

	/**
	 * Implementors have to set the focus by implementing this method
	 */
	protected abstract void setFocus();

	/**
	 * Implementors have to create the control content by overriding this method
	 *
	 * @param pShell
	 *            the shell of this window
	 */
	protected abstract void createControls(Composite pShell);
}
