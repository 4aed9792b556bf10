// Stand-in for the maker's severities library (not served by any registry): the severities of
// messages, most severe first.
package com.vector.severities.types;

/**
 * Message severities, declared from the most to the least severe.
 */
public enum ESeverityType {

    ERROR("Error"),
    WARNING("Warning"),
    INFO("Info");

    private final String label;

    ESeverityType(String label) {
        this.label = label;
    }

    /** @return the display name, also used as a configuration label for the severity */
    public String getLabel() {
        return label;
    }
}
