package com.vector.ctrl.grid.painter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Text painter for body cells while the quick filter is on. The display converter then delivers
 * the cell text with every filter match wrapped in a span whose style names the match's colours
 * (RegexMarkupValue, e.g. {@code <span style="background-color:rgb(255, 255, 0); color:rgb(0,0,0);">ab</span>}).
 * The text is laid out and wrapped as by AutoResizingTextPainter but without the markup, the
 * matches are painted in their colours, and the markup itself is never shown.
 */
public class HighlightingRichTextCellPainter extends AutoResizingTextPainter {
  /**
   * During layout a span's end tag becomes this character and its start tag one of the characters
   * after it, the n-th span of the cell the n-th one. They lie in Unicode's private use area, so no
   * cell text holds them, whitespace handling leaves them alone, and they are measured with zero
   * width.
   */
  private static final char HIGHLIGHT_END = '\uE000';
  private static final char HIGHLIGHT_START = '\uE001';
  private static final char HIGHLIGHT_LAST = '\uF8FF';

  private static final Pattern START_TAG = Pattern.compile("<span(\\s[^>]*)?>");
  private static final String END_TAG = "</span>";
  private static final Pattern COLOR = Pattern.compile(
      "(?<![\\w-])(background-color|color)\\s*:\\s*rgb\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)");

  /**
   * Colours of one span; a null colour keeps the cell's own.
   */
  private static final class Highlight {
    private final Color foreground;
    private final Color background;

    private Highlight(Color foreground, Color background) {
      this.foreground = foreground;
      this.background = background;
    }
  }

  /**
   * The text with the spans replaced by the layout characters, so the measuring and wrapping of
   * the base classes work on what is shown.
   */
  @Override
  protected String convertDataType(ILayerCell cell, IConfigRegistry configRegistry) {
    return toLayoutText(super.convertDataType(cell, configRegistry), new ArrayList<Highlight>());
  }

  @Override
  protected int getLengthFromCache(GC gc, String text) {
    return super.getLengthFromCache(gc, withoutLayoutCharacters(text));
  }

  /**
   * Paints like TextPainter (background, alignment, line by line, underline and strikethrough of
   * the cell style), with each match's background filled behind it and its text in its own colour.
   */
  @Override
  public void paintCell(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
    if (paintBg) {
      Color cellBackground = getBackgroundColour(cell, configRegistry);
      if (cellBackground != null) {
        Color originalBackground = gc.getBackground();
        gc.setBackground(cellBackground);
        gc.fillRectangle(rectangle);
        gc.setBackground(originalBackground);
      }
    }
    if (!paintFg) {
      return;
    }

    Rectangle originalClipping = gc.getClipping();
    gc.setClipping(rectangle.intersection(originalClipping));

    IStyle cellStyle = CellStyleUtil.getCellStyle(cell, configRegistry);
    setupGCFromConfig(gc, cellStyle);
    int fontHeight = gc.getFontMetrics().getHeight();

    List<Highlight> highlights = new ArrayList<Highlight>();
    String text = toLayoutText(super.convertDataType(cell, configRegistry), highlights);
    String[] lines = NEW_LINE_PATTERN.split(getTextToDisplay(cell, gc, rectangle.width, text));

    int contentHeight = (fontHeight * lines.length) + (lineSpacing * (lines.length - 1)) + (spacing * 2);
    int y = rectangle.y + CellStyleUtil.getVerticalAlignmentPadding(cellStyle, rectangle, contentHeight) + spacing;
    for (String line : lines) {
      int lineContentWidth = Math.min(getLengthFromCache(gc, line), rectangle.width);
      int startX = rectangle.x + CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, rectangle, lineContentWidth) + spacing;
      int x = startX;
      // A match holds no whitespace (the filter terms are split at blanks) and lines break only
      // at whitespace, so no match goes on over a line break. Each line starts unhighlighted, also
      // when the end of a match was cut off with "...".
      Highlight current = null;
      StringBuilder segment = new StringBuilder();
      for (int i = 0; i < line.length(); i++) {
        char c = line.charAt(i);
        if (c >= HIGHLIGHT_END && c <= HIGHLIGHT_LAST) {
          x = drawSegment(gc, segment.toString(), x, y, fontHeight, current);
          segment.setLength(0);
          current = (c == HIGHLIGHT_END) ? null : highlights.get(c - HIGHLIGHT_START);
        } else {
          segment.append(c);
        }
      }
      x = drawSegment(gc, segment.toString(), x, y, fontHeight, current);
      paintDecoration(cellStyle, gc, startX, y, x - startX, fontHeight);

      y += fontHeight + lineSpacing;
    }

    gc.setClipping(originalClipping);
    resetGC(gc);
  }

  /**
   * Draws the text at x and returns the x where the next text starts.
   */
  private int drawSegment(GC gc, String segment, int x, int y, int fontHeight, Highlight highlight) {
    if (segment.isEmpty()) {
      return x;
    }
    int width = gc.textExtent(segment, SWT.DRAW_TAB).x;
    Color originalForeground = gc.getForeground();
    if (highlight != null && highlight.background != null) {
      Color originalBackground = gc.getBackground();
      gc.setBackground(highlight.background);
      gc.fillRectangle(x, y, width, fontHeight);
      gc.setBackground(originalBackground);
    }
    if (highlight != null && highlight.foreground != null) {
      gc.setForeground(highlight.foreground);
    }
    gc.drawText(segment, x, y, SWT.DRAW_TRANSPARENT | SWT.DRAW_TAB);
    gc.setForeground(originalForeground);
    return x + width;
  }

  /**
   * Replaces each span start tag by a start character and adds its colours to highlights, and
   * each span end tag by the end character. Any other text, '<' included, stays as it is. From
   * the last start character on, further spans share it and its colours.
   */
  private static String toLayoutText(String markup, List<Highlight> highlights) {
    StringBuilder text = new StringBuilder();
    Matcher startTag = START_TAG.matcher(markup);
    int i = 0;
    while (i < markup.length()) {
      if (markup.startsWith(END_TAG, i)) {
        text.append(HIGHLIGHT_END);
        i += END_TAG.length();
      } else if (markup.charAt(i) == '<' && startTag.region(i, markup.length()).lookingAt()) {
        if (HIGHLIGHT_START + highlights.size() <= HIGHLIGHT_LAST) {
          highlights.add(toHighlight(startTag.group()));
        }
        text.append((char) (HIGHLIGHT_START + highlights.size() - 1));
        i = startTag.end();
      } else {
        text.append(markup.charAt(i));
        i++;
      }
    }
    return text.toString();
  }

  private static Highlight toHighlight(String tag) {
    Color foreground = null;
    Color background = null;
    Matcher color = COLOR.matcher(tag);
    while (color.find()) {
      Color value = GUIHelper.getColor(Math.min(255, Integer.parseInt(color.group(2))),
          Math.min(255, Integer.parseInt(color.group(3))), Math.min(255, Integer.parseInt(color.group(4))));
      if ("background-color".equals(color.group(1))) {
        background = value;
      } else {
        foreground = value;
      }
    }
    return new Highlight(foreground, background);
  }

  private static String withoutLayoutCharacters(String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c < HIGHLIGHT_END || c > HIGHLIGHT_LAST) {
        result.append(c);
      }
    }
    return result.toString();
  }
}
