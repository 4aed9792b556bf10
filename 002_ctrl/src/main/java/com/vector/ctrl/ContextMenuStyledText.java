package com.vector.ctrl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Extension of {@link StyledText} providing a context menu.
 *
 */
public class ContextMenuStyledText extends StyledText {

	/**
	 * Creates a new Styled Text control with the given parent control, style and initialized context menu.
	 *
	 * @param parent
	 *            the parent control
	 * @param style
	 *            the custom style for the styled text
	 */
	public ContextMenuStyledText(final Composite parent, final int style) {
		super(parent, style);
		initContextMenu();
	}

	private Listener contextMenuListener = null;

	private void initContextMenu() {
		// Bind Ctrl+A to the select all action
		setKeyBinding(SWT.MOD1 + 'A', ST.SELECT_ALL);

		contextMenuListener = new Listener()

		{
			@Override
			public void handleEvent(final Event event) {
				// Only the mouse (right button) opens the menu. A new menu is built on every press, so
				// each item's enabled state matches the current selection and editability.
				if (event.detail == SWT.MENU_MOUSE) {
					final StyledText styledText = (StyledText) event.widget;
					final Point selection = styledText.getSelection();

					// Disable actions depending on text/selection
					final boolean hasSelection = (selection.x != selection.y);
					// Full selection means the selected span equals the text length, e.g. (0,12)
					// on a 12-character text disables Select All. Empty text with selection (0,0)
					// also counts as full.
					final boolean fullSelection = ((selection.y - selection.x) == styledText.getText().length());

					final Menu menu = new Menu(styledText.getShell(), SWT.POP_UP);

					MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
					menuItem.setText("Cut\tCtrl+X");
					menuItem.setAccelerator(SWT.MOD1 + 'X');
					// Cut and Delete need both a selection and an editable control. Copy needs
					// only a selection, and Paste only editability.
					menuItem.setEnabled(hasSelection && getEditable());
					menuItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent event) {
							styledText.invokeAction(ST.CUT);
						}
					});

					menuItem = new MenuItem(menu, SWT.PUSH);
					menuItem.setText("Copy\tCtrl+C");
					menuItem.setAccelerator(SWT.MOD1 + 'C');
					menuItem.setEnabled(hasSelection);
					menuItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent event) {
							styledText.invokeAction(ST.COPY);
						}
					});

					menuItem = new MenuItem(menu, SWT.PUSH);
					menuItem.setText("Paste\tCtrl+V");
					menuItem.setAccelerator(SWT.MOD1 + 'V');
					menuItem.setEnabled(getEditable());
					menuItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent event) {
							styledText.invokeAction(ST.PASTE);
						}
					});

					menuItem = new MenuItem(menu, SWT.PUSH);
					menuItem.setText("Delete\tDEL");
					menuItem.setAccelerator(SWT.DEL);
					menuItem.setEnabled(hasSelection && getEditable());
					menuItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent event) {
							styledText.invokeAction(ST.DELETE_NEXT);
						}
					});

					new MenuItem(menu, SWT.SEPARATOR);

					menuItem = new MenuItem(menu, SWT.PUSH);
					menuItem.setText("Select All\tCtrl+A");
					menuItem.setAccelerator(SWT.MOD1 + 'A');
					menuItem.setEnabled(!fullSelection);
					menuItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent event) {
							styledText.invokeAction(ST.SELECT_ALL);
						}
					});

					// The menu becomes the control's menu, which SWT shows after this event. The
					// next right press builds and sets a new one and disposes this one.
					final Menu oldMenu = styledText.getMenu();
					styledText.setMenu(menu);
					if (oldMenu != null) {
						oldMenu.dispose();
					}
					event.doit = true;
				}
			}
		};
		// Registered on MenuDetect, which SWT sends just before it shows the control's menu (on GTK
		// before the MouseDown of the press), so the menu shown is the one built here.
		this.addListener(SWT.MenuDetect, contextMenuListener);
	}

}
