package com.vector.ctrl.grid.message;

import com.vector.ctrl.grid.GridColors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionStyleConfiguration;

/**
 * Custom {@link DefaultSelectionStyleConfiguration} which allows to toggle the colors depending on whether the grid has focus or not.
 */
public class MessageSelectionStyleConfiguration extends DefaultSelectionStyleConfiguration {

  /**
   * Set through setConfigRegistry; switchFocus needs it before its first call.
   */
  private IConfigRegistry configRegistry;

  /**
   * Default constructor using {@link GridColors} for default configuration.
   */
  public MessageSelectionStyleConfiguration() {
    super();
    selectionFont = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);

    selectionBgColor = GridColors.COLOR_BACKGROUND_HIGHLIGHT;
    selectionFgColor = GridColors.COLOR_FOREGROUND;

    anchorBgColor = GridColors.COLOR_BACKGROUND_HIGHLIGHT;
    anchorFgColor = GridColors.COLOR_FOREGROUND;
  }

  /**
   * Allows to switch the selection style colors when the focus of the grid changes.
   * @param hasFocus <code>true</code> if the grid gained focus, <code>false</code> if the focus is lost
   */
  public void switchFocus(boolean hasFocus) {
    // Only background colors change with focus; foreground colors stay as set in the constructor.
    if (hasFocus) {
      selectionBgColor = GridColors.COLOR_BACKGROUND_HIGHLIGHT;
      anchorBgColor = GridColors.COLOR_BACKGROUND_HIGHLIGHT;
    } else {
      selectionBgColor = GridColors.COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS;
      anchorBgColor = GridColors.COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS;
    }

    // Re-registers the selection and anchor styles in the registry; changing the fields alone
    // would not affect painting.
    super.configureSelectionStyle(configRegistry);
    super.configureSelectionAnchorStyle(configRegistry);
  }

  /**
   * Needed to be able to trigger a reconfiguration of the registry.
   * @param configRegistry the registry used within a NatTable
   */
  public void setConfigRegistry(IConfigRegistry configRegistry) {
    this.configRegistry = configRegistry;
  }

}
