package com.vector.ctrl.grid.message;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.severities.types.ESeverityType;

import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.RectangleGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.SimpleGroupStrategy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A PGroup header wrapping a MessageControl. The header image follows the severity of the current
 * content.
 */
public class ExpandableMessageControl extends Composite {

  private static final int BACKGROUND_PERCENT = 100;

  /**
   * The messages displayed by this control.
   */
  private MessageControl messageControl;

  /**
   * The parent composite of <code>messageControl</code>. More speaking, the
   * outmost group of the group composite.<br>
   * This composite displays, after some simple gradient background settings,
   * also the background of the messages table. So be careful for your color
   * settings!
   */
  private PGroup group;

  /**
   * Fixed at construction. ExpandableMessageControlExpandListener reads it through getHeaderStyle
   * to decide whether to relayout.
   */
  private final EExpandableControlStyle style;

  /**
   * Creates a new messages control.
   * @param parent the parent composite
   * @param messageStyle the messages style how they will be displayed
   */
  public ExpandableMessageControl(Composite parent, EExpandableControlStyle messageStyle) {
    super(parent, SWT.NONE);
    // Must be assigned before createControls, because configureGroup switches on it. A null style
    // throws NullPointerException in that switch.
    style = messageStyle;
    createControls();
  }

  /**
   * Creates the table control.
   */
  private void createControls() {
    setLayout(new FillLayout());

    // PGroup style bits
    group = new PGroup(this, 8388608);
    configureGroup();
    group.setBackgroundMode(SWT.INHERIT_NONE);
    group.setBackground(GUIHelper.COLOR_LIST_BACKGROUND);
    group.setForeground(GUIHelper.COLOR_LIST_FOREGROUND);
    // The header starts without an image until setContent supplies one.
    group.setImage(null);

    messageControl = new MessageControl(group, SWT.NONE);
    // Matches the GridLayout installed by configureGroup, so the table fills the group's client
    // area.
    messageControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    group.setVisible(true);
  }

  private void configureGroup() {
    SimpleGroupStrategy groupStrategy = null;
    GridLayout groupLayout = new GridLayout();

    switch (style) {
      case DIALOG:
        groupLayout.marginHeight = 3;
        groupLayout.marginWidth = 3;
        groupStrategy = new SimpleGroupStrategy();
        group.setStrategy(groupStrategy);
        break;

      case FORM:
        groupLayout.marginHeight = 0;
        groupLayout.marginWidth = 0;
        RectangleGroupStrategy strategy = new RectangleGroupStrategy();
        group.setStrategy(strategy);
        // Two equal colors with a single 100 percent stop give a flat background instead of a
        // gradient.
        strategy.setBackground(new Color[] { GUIHelper.COLOR_LIST_BACKGROUND,
            GUIHelper.COLOR_LIST_BACKGROUND }, new int[] { BACKGROUND_PERCENT });
        // The border uses the system list background color so that it matches the list-coloured
        // group background.
        strategy.setBorderColor(group.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        break;

      // Any other style keeps the default GridLayout margins and leaves the group strategy
      // unchanged.
      default:
        // Nothing to do here.
    }

    group.setLayout(groupLayout);
  }

  /**
   * Sets the content. The whole previous contents will be removed.
   * @param severity the severity
   * @param content the content objects
   */
  public void setContent(ESeverityType severity, Object... content) {
    messageControl.setContent(severity, content);
    group.setImage(IImageService.getInstance().getImage(severity, false));
  }

  /**
   * Sets the content.
   * @param messages the message items
   */
  public void setContent(IMessageItem... messages) {
    messageControl.setContent(messages);

    // Collects every message's severity so the header shows the highest one. No messages give an
    // empty array.
    final ESeverityType[] severities = new ESeverityType[messages.length];
    for (int i = 0; i < messages.length; i++) {
      severities[i] = messages[i].getSeverity();
    }

    group.setImage(IImageService.getInstance().getHighestSeverityImage(severities));
  }

  /**
   * Sets the title.
   * @param title the title
   */
  public void setTitle(String title) {
    group.setText(title);
  }

  @Override
  public void layout() {
    // Always does a deep layout with changed=true, so all descendants are recomputed, not only
    // direct children.
    super.layout(true, true);
  }

  /**
   * Adds the given listener to the underlying group.
   * @param listener the listener
   */
  public void addExpandListener(ExpandListener listener) {
    group.addExpandListener(listener);
  }

  /**
   * Calculates the height of the header.
   * @return the height of the header
   */
  public int getHeaderHeight() {
    // The header height is the y of the strategy's client area plus 4. For example, a client area
    // starting at y=20 gives 24. The expand listener uses this as the collapsed sash size.
    return 4 + group.getStrategy().getClientArea().y;
  }

  /**
   * Expands or collapes the widget.
   * @param expanded indicates whether the widget should be expanded or not
   */
  public void setExpanded(boolean expanded) {
    group.setExpanded(expanded);
  }

  /**
   * Returns true if the receiver is expanded, and false otherwise.
   * @return the expanded state
   */
  public boolean isExpanded() {
    return group.getExpanded();
  }

  /**
   * Returns the style how this messages control is displayed.
   * @return the style how this messages control is displayed
   */
  public EExpandableControlStyle getHeaderStyle() {
    return style;
  }

}
