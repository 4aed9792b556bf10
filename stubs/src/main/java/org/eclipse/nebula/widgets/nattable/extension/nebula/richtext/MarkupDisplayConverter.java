// Stand-in for NatTable's Nebula-RichText extension (no version of it is served by any registry): the
// display converter that adds the registered markups to the display value of another converter.
package org.eclipse.nebula.widgets.nattable.extension.nebula.richtext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.ContextualDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

/**
 * Wraps a display converter: the wrapped converter's display value gets each registered markup, in
 * the order of registration; on the way back the markups are taken away (in reverse order) before
 * the wrapped converter gets the value.
 */
public class MarkupDisplayConverter extends ContextualDisplayConverter {

    /** The converter whose display values get the markups. */
    protected IDisplayConverter wrappedConverter;

    /** The registered markups by their keys, in the order of registration. */
    protected Map<String, MarkupProcessor> markups = new LinkedHashMap<>();

    /**
     * Wraps a {@link DefaultDisplayConverter}; subclasses may set another {@link #wrappedConverter}.
     */
    public MarkupDisplayConverter() {
        this.wrappedConverter = new DefaultDisplayConverter();
    }

    /**
     * Registers (or replaces) a markup under the key.
     */
    public void registerMarkup(String markupKey, MarkupProcessor markup) {
        markups.put(markupKey, markup);
    }

    /**
     * Registers a markup that puts the prefix and the suffix around each occurrence of the value;
     * the value is the key.
     */
    public void registerMarkup(String value, String markupPrefix, String markupSuffix) {
        markups.put(value, new MarkupProcessor() {

            @Override
            public String applyMarkup(String displayValue) {
                if (value == null || value.isEmpty()) {
                    return displayValue;
                }
                return displayValue.replace(value, markupPrefix + value + markupSuffix);
            }

            @Override
            public String removeMarkup(String markedValue) {
                if (value == null || value.isEmpty()) {
                    return markedValue;
                }
                return markedValue.replace(markupPrefix + value + markupSuffix, value);
            }
        });
    }

    /**
     * Removes the markup registered under the key; an unknown key does nothing.
     */
    public void unregisterMarkup(String markupKey) {
        markups.remove(markupKey);
    }

    @Override
    public Object canonicalToDisplayValue(ILayerCell cell, IConfigRegistry configRegistry, Object canonicalValue) {
        Object displayValue = wrappedConverter.canonicalToDisplayValue(cell, configRegistry, canonicalValue);
        if (displayValue == null) {
            return null;
        }
        String result = displayValue.toString();
        for (MarkupProcessor markup : markups.values()) {
            result = markup.applyMarkup(result);
        }
        return result;
    }

    @Override
    public Object displayToCanonicalValue(ILayerCell cell, IConfigRegistry configRegistry, Object displayValue) {
        Object value = displayValue;
        if (value instanceof String) {
            List<MarkupProcessor> reversed = new ArrayList<>(markups.values());
            Collections.reverse(reversed);
            String result = (String) value;
            for (MarkupProcessor markup : reversed) {
                result = markup.removeMarkup(result);
            }
            value = result;
        }
        return wrappedConverter.displayToCanonicalValue(cell, configRegistry, value);
    }
}
