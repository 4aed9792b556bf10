package com.vector.ctrl.grid.layers.summary;

import com.vector.ctrl.grid.schema.IColumn;

/**
 * Defines a {@link java.util.function.Function} from {@link IColumn} to a {@link String} which shall summarize the values of
 * elements in the column.
 * <p>
 * Additionally this summarizer may provide a hyperlink. 
 * <p>
 */
public interface ISummarizer {
    
    /**
     * Determines the summary for the given column.
     * @param column The {@link IColumn}. Never <code>null</code>.
     * @return String containing the summary of the column. May be <code>null</code> to display empty cell.
     */
    public String getSummary(IColumn<?> column);
    
    /**
     * @return Determines whether the summary is displayed as hyperlink.
     */
    public boolean provideHyperlink();

    /**
     * Is called when the hyperlink is clicked (if provided by the summarizer).
     * @param column The according column which is passed for better reusing of same Summarizer for multiple columns.
     *         Never <code>null</code>.
     */
    public void hyperlinkClicked(IColumn<?> column);
}
