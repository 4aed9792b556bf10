package com.vector.ctrl.grid.message;

import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionLayerConfiguration;

/**
 * Custom selection layer configuration which is using the custom {@link MessageSelectionStyleConfiguration}.
 */
public class MessageSelectionLayerConfiguration extends DefaultSelectionLayerConfiguration {

  private MessageSelectionStyleConfiguration selectionStyleConfiguration;

  @Override
  protected void addSelectionStyleConfig() {
    // Replaces the default selection style. The instance is kept so MessageControl can pass it the
    // table's registry.
    selectionStyleConfiguration = new MessageSelectionStyleConfiguration();
    this.addConfiguration(selectionStyleConfiguration);
  }

  /**
   * @return the custom created {@link MessageSelectionStyleConfiguration}
   */
  public MessageSelectionStyleConfiguration getConfiguration() {
    // Returns null until addSelectionStyleConfig has run.
    return selectionStyleConfiguration;
  }
}
