package org.eclipse.nebula.widgets.nattable.extension.nebula.richtext;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.search.command.SearchCommand;

/**
 * Handles a Search command by adding markup tags to the display value of each cell
 */
public class SearchMarkupCommandHandler implements ILayerCommandHandler<SearchCommand> {

  /** Registered {@link MarkupDisplayConverter}s. */
  protected Collection<MarkupDisplayConverter> converters = new ArrayList<>();
  /**
   * Holds the last registered search text, which is unregistered on the next search; it is null
   * before the first search.
   */
  protected String searchText;

  @Override
  public boolean doCommand(ILayer targetLayer, SearchCommand command) {
    // Unregister the old search pattern and register new search pattern for
    // each converter
    String oldSearchText = searchText;
    // Each converter drops the old pattern and gets the new one, wrapped in a span with a yellow
    // background. With no converters registered, searchText is never updated.
    for (MarkupDisplayConverter converter : converters) {
      converter.unregisterMarkup(oldSearchText);
      searchText = command.getSearchText();
      converter.registerMarkup(searchText, "<span style=\"color:rgb(0, 0, 0);background-color:rgb(255, 255, 0)\">",
          "</span>");
    }
    // false so the command is passed on to other handlers
    return false;
  }

  public void addConverter(MarkupDisplayConverter converter) {
    converters.add(converter);
  }

  public void removeConverter(MarkupDisplayConverter converter) {
    converters.remove(converter);
  }

  @Override
  public Class<SearchCommand> getCommandClass() {
    return SearchCommand.class;
  }
}
