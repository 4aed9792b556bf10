// Stand-in for NatTable's Nebula-RichText extension (no version of it is served by any registry): the
// contract of a markup that the display converter applies to display values.
package org.eclipse.nebula.widgets.nattable.extension.nebula.richtext;

/**
 * Adds markup (tags around parts of a text) to a display value, and takes it away again.
 */
public interface MarkupProcessor {

    /** @return the display value with this markup added */
    String applyMarkup(String displayValue);

    /** @return the value with the markup of this processor taken away */
    String removeMarkup(String value);
}
