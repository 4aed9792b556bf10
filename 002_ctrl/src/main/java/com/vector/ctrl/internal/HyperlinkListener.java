/*
 * Styles lines of a StyledText. A line whose start offset lies in one of the given header ranges
 * gets that header style; every other line gets a link underline on each URL found in it. URL
 * finders accumulate across all styled lines with document offsets, so isHyperlink can map any
 * character offset of a line styled so far to its URL.
 */
package com.vector.ctrl.internal;

import com.vector.cfg.util.string.UrlStringFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;

public class HyperlinkListener implements LineStyleListener
{
    /**
     * Finders for URLs of the lines styled so far, with document offsets; lineGetStyle replaces
     * only the entries of the line it is styling.
     */
    private List<UrlStringFinder> finders = new ArrayList<>();
    private List<StyleRange> headerStyles;
    
    public void setHeaderStyles(List<StyleRange> headerStyles)
    {
        this.headerStyles = headerStyles;
    }
    
    /**
     * Returns the first header range that contains the offset, with the end exclusive: a range at
     * start 10 with length 5 matches offsets 10 through 14. headerStyles must not be null here, or
     * the loop throws.
     */
    public Optional<StyleRange> isHeader(int start)
    {
        for (StyleRange styleRange : headerStyles)
        {
            if (styleRange.start <= start
                && styleRange.start + styleRange.length > start)
            {
                return Optional.of(styleRange);
            }
        }
        return Optional.empty();
    }
    
    /**
     * Sees the URLs of every line styled so far, because lineGetStyle replaces only the finders of
     * the line it styles.
     */
    public Optional<String> isHyperlink(int start)
    {
        for (UrlStringFinder urlStringFinder : finders)
        {
            // Finders without a URL are skipped, and the end is exclusive, as in isHeader.
            if (urlStringFinder.getUrlProvider().isPresent() && urlStringFinder.getStart() <= start && urlStringFinder.getEnd() > start)
            {
                return Optional.of(urlStringFinder.getUrlProvider().get());
            }
        }
        return Optional.empty();
    }
    
    public HyperlinkListener(List<StyleRange> headerStyles)
    {
        this.headerStyles = headerStyles;
    }
    
    @Override
    public void lineGetStyle(LineStyleEvent event)
    {
        int offset = event.lineOffset;
        List<StyleRange> styles = new ArrayList<>();
        
        // Only the line's first offset is checked, so a header range must cover the start of the
        // line; the whole header range is then returned as the line's style.
        Optional<StyleRange> headerRangeOp = isHeader(offset);
        
        if (!headerRangeOp.isPresent())
        {
            String text = event.lineText;
            int textOffset = offset;
            boolean foundUrls = true;
            // Removes finders that start within this line, including one starting just past its
            // last character, so restyling a line does not duplicate entries; for a 20-character
            // line at offset 100, finders starting from 100 to 120 are removed.
            finders.removeIf(f -> f.getStart() >= offset && f.getStart() <= offset + event.lineText.length());
            while (text.length() > 0 && foundUrls)
            {
                try
                {
                    // textOffset is the document offset of the first character of text, so the
                    // finder's start and end are document offsets, which is what StyleRange in a
                    // LineStyleEvent expects.
                    UrlStringFinder finder = new UrlStringFinder(text, textOffset);
                    if (finder.getUrlProvider().isPresent())
                    {
                        int start = finder.getStart();
                        int end = finder.getEnd();
                        int length = end - start;
                        StyleRange styleRange = new StyleRange(start, length, null, null);
                        styleRange.underline = true;
                        styleRange.underlineStyle = SWT.UNDERLINE_LINK;
                        styles.add(styleRange);
                        
                        // start becomes the match end as an index into the line: for a line at 100
                        // with a URL from 105 to 120, start is 5 + 15 = 20, and scanning resumes
                        // at index 20 with textOffset 120 if the line is longer than that;
                        // otherwise the line is finished.
                        start = start - offset + length;
                        if (0 <= start && event.lineText.length() > start)
                        {
                            text = event.lineText.substring(start);
                            textOffset = end;
                        }
                        else
                        {
                            text = "";
                        }
                        finders.add(finder);
                    }
                    else
                    {
                        foundUrls = false;
                    }
                }
                catch (PatternSyntaxException e)
                {
                    // stop searching for further links in this line
                    break;
                }
            }
        }
        else
        {
            styles.add(headerRangeOp.get());
        }
        
        // An empty array leaves the line without styling.
        event.styles = styles.toArray(new StyleRange[0]);
    }
    
}
