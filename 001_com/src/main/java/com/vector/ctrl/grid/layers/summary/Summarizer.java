package com.vector.ctrl.grid.layers.summary;

import com.vector.ctrl.grid.schema.IColumn;

import java.util.function.Function;

/**
 * Standard implementation for an {@link ISummarizer}.
 * <p>
 * Creates an ISummarizer which returns strings for columns by executing the given {@link Function}.
 * <p>
 *
 */
public class Summarizer implements ISummarizer {
    /**
     * This flag is also what provideHyperlink returns. True both underlines the summary cell and
     * registers the alt-click bindings, but a click does nothing here.
     */
    private final boolean underline;
    private final Function<IColumn<?>, String> summaryFunction;
    
    /**
     * @param summaryFunction {@link Function} which returns a String for an {@link IColumn}. Never <code>null</code>.
     * @param underline Determines whether the summary cell shall be underlined. See
     *         {@link ISummarizer#hyperlinkClicked(IColumn)} for further details. 
     */
    public Summarizer(Function<IColumn<?>, String> summaryFunction, boolean underline) {
        this.summaryFunction = summaryFunction;
        this.underline = underline;
    }

    /** {@inheritDoc} */
    @Override
    public String getSummary(IColumn<?> column) {
        // A null result is returned unchanged and shows as an empty cell.
        return summaryFunction.apply(column);
    }

    /** {@inheritDoc} */
    @Override
    public boolean provideHyperlink() {
        return underline;
    }

    /** {@inheritDoc} */
    @Override
    public void hyperlinkClicked(IColumn<?> column) {
        // do nothing
    }

}
