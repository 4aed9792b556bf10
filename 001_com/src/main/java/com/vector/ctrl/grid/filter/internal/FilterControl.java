/*
 * Builds a bordered filter field as a row of three widgets: a magnifying-glass label, a
 * single-line text box and a twistie that opens a pop-up menu with a Clear action. A Modify
 * listener copies the text into currentFilterString, which getFilterString and the Clear action
 * read. create must run before the other methods, because it assigns the widgets and the menu
 * manager that they use. Disposing the twistie disposes the menu manager and sets it to null.
 */
package com.vector.ctrl.grid.filter.internal;

import com.vector.ctrl.grid.style.Util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Twistie;

public class FilterControl {
	
	/**
	 * Hint text handed to the gray-text behavior when it is attached to the text box.
	 */
	public static final String EMPTY_FILTER_GRAY_TEXT = "<Filter>";
	
	private Twistie twistyControl;
	private Label icon;
	private Text text;
	private TextControlUnfocusedGrayText grayTextBehavior;

	/**
	 * Written only by the Modify listener. It is volatile so that a read from another thread sees
	 * the latest value.
	 */
	private volatile String currentFilterString = ""; //$NON-NLS-1$

	/**
	 * Static, so the image is loaded once and shared by all filter controls.
	 */
	private static Image magGlass;
	private MenuManager menuManager;

	/**
	 * @return The icon label i.e the magnifying glass
	 */
	public Label getIcon() {
		return this.icon;
	}

	/**
	 * @return The text for this filter
	 */
	public Text getText() {
		return this.text;
	}

	/**
	 * @return The current filter string
	 */
	public String getFilterString() {
		return this.currentFilterString;
	}

	/**
	 * Clear the current text and remove the filter
	 */
	public void clear() {
		// currentFilterString is reset by the Modify listener that setText triggers, not here. An
		// empty filter is left untouched.
		if (!getFilterString().isEmpty()) {
			this.text.setText(""); //$NON-NLS-1$
		}
	}

	private Image getMagGlassIcon() {
		if (magGlass == null) {
			magGlass = Util.loadImage("Search");
		}

		return magGlass;
	}

	/**
	 * Enables or disables the menu toggle of the filter
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.twistyControl.setEnabled(enabled);
		if (enabled) {
			this.twistyControl.redraw();
		}
	}

	/**
	 * @return The interface for adding and removing the alternative text
	 */
	public TextControlUnfocusedGrayText getGrayTextBehavior() {
		return this.grayTextBehavior;
	}

	
	protected Composite create(FormToolkit toolkit, Composite parent) {
		// Three columns hold the icon, the text and the twistie. Only the text column takes extra
		// width, through its GridData.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;

		Composite container = toolkit.createComposite(parent, SWT.BORDER);
		container.setLayout(layout);
		toolkit.adapt(container);

		this.icon = toolkit.createLabel(container, null);
		this.icon.setImage(getMagGlassIcon());

		this.text = new Text(container, SWT.SINGLE);
		toolkit.adapt(this.text, true, true);
		this.text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		this.twistyControl = new Twistie(container, 0);

		this.menuManager = new MenuManager();
		// After clearing, focus moves into the text and then tabs onward, so it ends on the next
		// control.
		this.menuManager.add(new Action("Clear") { //$NON-NLS-1$

				@Override
				public void run() {
					clear();
					text.setFocus();
					text.traverse(SWT.TRAVERSE_TAB_NEXT);
				}

				@Override
				public boolean isEnabled() {
					// Queried again by menuManager.update(true) before each pop-up, so Clear is
					// disabled while the filter is empty.
					return !getFilterString().isEmpty();
				}
			});

		this.twistyControl.addHyperlinkListener(new HyperlinkAdapter() {

				@Override
				public void linkActivated(HyperlinkEvent e) {
					// menuManager is null once the twistie's dispose listener has called
					// resetMenu.
					if (menuManager != null) {
						// A menu is built on each click. Its hidden listener removes itself and
						// collapses the twistie, so the arrow resets each time the menu closes.
						Menu menu = menuManager.createContextMenu(twistyControl);
						menuManager.update(true);

						menu.addMenuListener(new MenuListener() {

								@Override
								public void menuHidden(MenuEvent e) {
									((Menu) e.widget).removeMenuListener(this);
									twistyControl.setExpanded(false);
								}

								@Override
								public void menuShown(MenuEvent e) {
									// Don't care.
								}
							});

						// Opens the menu at the twistie's top-right corner, converted to display
						// coordinates.
						PopupMenu.popup(menu, twistyControl.toDisplay(twistyControl.getSize().x, 0));
					}
				}
			});

		this.twistyControl.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					resetMenu();
				}
			});

		toolkit.adapt(this.twistyControl);

		// Make sure filter string is always up to date
		this.text.addListener(SWT.Modify, new Listener() {

				@Override
				public void handleEvent(Event event) {
					FilterControl.this.currentFilterString = FilterControl.this.text.getText();
				}
			});

		this.grayTextBehavior = new TextControlUnfocusedGrayText();
		this.grayTextBehavior.attach(this.text, EMPTY_FILTER_GRAY_TEXT);
		return container;
	}

	/**
	 * The null check makes a second call do nothing.
	 */
	private void resetMenu() {
		if (menuManager != null) {
			this.menuManager.dispose();
			this.menuManager = null;
		}
	}
}
