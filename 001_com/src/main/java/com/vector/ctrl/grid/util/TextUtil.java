package com.vector.ctrl.grid.util;

import com.vector.davinci.util.base.VStringUtil;
import com.vector.davinci.util.base.VUtil;

import org.eclipse.swt.graphics.GC;

/** Utility for text handling. */
public final class TextUtil {

  /**  constant for an empty string. */
  public static final String EMPTY = "";
  /**  constant for '...'. */
  public static final String DOT = "...";

  /**
   * Constructor.
   */
  private TextUtil() {
    super();
  }

  /** Provider to return the length of string. */
  public interface ILengthProvider {

    /**
     * Get the length of string.
     *
     *
     * @param gc
     *            gc
     * @param string
     *            string
     * @return length
     */
    int getLength(GC gc, String string);
  }

  /**
   * Selects the text, that fits in a cell of a table with width <code>maxWidth</code>.
   *
   * @param gc
   *            GC
   * @param maxWidth
   *            max width of string to display
   * @param data
   *            origin data
   * @param maxLines
   *            max number of line
   *
   * @param lengthProvider
   *            length Provider
   * @return displayed text
   */
  public static String getTextToDisplay(
      GC gc, int maxWidth, String data, int maxLines, ILengthProvider lengthProvider) {
    StringBuilder txt = new StringBuilder();
    // curSize counts the output lines used so far, starting at 1.
    int curSize = 1;
    // The data is trimmed first; a null value throws.
    String[] lines = VStringUtil.splitNl(data.trim());
    // Once maxLines output lines are used, the remaining source lines are dropped.
    for (int i = 0; i < lines.length && curSize <= maxLines; i++) {
      // The newline between source lines starts a new output line and counts against maxLines.
      if (txt.length() > 0) {
        txt.append(VUtil.NL);
        curSize++;
      }
      String str = lines[i];
      // A line that fits is kept unchanged; only a line that is too wide is wrapped word by word.
      if (maxWidth < lengthProvider.getLength(gc, str)) {
        // The line is split on single whitespace characters, so runs of spaces produce empty
        // words.
        String[] splitTxt = str.split("\\s");
        String newTxt = EMPTY;
        for (String word : splitTxt) {
          String lookTxt = newTxt.length() == 0 ? word : newTxt + " " + word;
          if (getLastLineLength(gc, lookTxt, lengthProvider) < maxWidth) {
            newTxt = lookTxt;
          } else if (newTxt.length() == 0 || newTxt.endsWith(VUtil.NL)) {
            newTxt = truncateLastLine(lookTxt, gc, maxWidth, lengthProvider);
          } else if (curSize >= maxLines) {
            newTxt = truncateLastLine(lookTxt, gc, maxWidth, lengthProvider);
            break;
          } else {
            newTxt = newTxt + VUtil.NL + word;
            curSize++;
            // truncateLastLine leaves the new line unchanged unless the word alone is wider than
            // maxWidth.
            if (lengthProvider.getLength(gc, str) > maxWidth) {
              newTxt = truncateLastLine(newTxt, gc, maxWidth, lengthProvider);
            }
          }
        }
        txt.append(newTxt);
      } else {
        txt.append(str);
      }
    }

    return txt.toString();
  }

  /**
   * get the length of the last line in string.
   *
   * @param gc
   *            gc
   * @param txt
   *            txt
   * @param lengthProvider
   *            length Provider
   * @return length
   */
  private static int getLastLineLength(GC gc, String txt, ILengthProvider lengthProvider) {
    String[] lines = VStringUtil.splitNl(txt);
    String line = lines[lines.length - 1];
    return lengthProvider.getLength(gc, line);
  }

  /**
   * Display the last line of a multi-line string with an ellipsis, to fit into a cell of a grid.
   *
   * @param txt
   *            original text (last line)
   * @param gc
   *            GC object
   * @param maxWidth
   *            max width
   * @param lengthProvider
   *            length Provider
   * @return split text
   */
  private static String truncateLastLine(
      String txt, GC gc, int maxWidth, ILengthProvider lengthProvider) {
    StringBuilder strBuf = new StringBuilder();
    String[] lines = VStringUtil.splitNl(txt);
    String str = lines[lines.length - 1];
    // A last line that fits is returned unchanged, together with the lines before it.
    if (maxWidth < lengthProvider.getLength(gc, str)) {
      // reuse previous lines
      for (int i = 0; i < lines.length - 1; i++) {
        strBuf.append(lines[i]);
        strBuf.append(VUtil.NL);
      }
      int delta = 0, oldSize = str.length();
      String txt1 = str + DOT;
      int expectedSize = lengthProvider.getLength(gc, txt1);
      // Coarse pass: the number of characters to drop is estimated from the average character
      // width, with one pixel of tolerance. For example, a width of 130 for 13 characters with
      // maxWidth 100 gives 30/10 = 3, so delta grows by 4.
      while (expectedSize > maxWidth + 1 && oldSize > 0) {
        int scale = (int) ((expectedSize - maxWidth) / (expectedSize / (double) txt1.length()));
        delta += 1 + scale;
        oldSize = str.length() - delta;

        if (oldSize > 0) {
          txt1 = str.substring(0, oldSize) + DOT;
          expectedSize = lengthProvider.getLength(gc, txt1);
        }
      }
      // delta is clamped so the substring end below never goes negative.
      if (delta > str.length()) {
        delta = str.length();
      }
      String line = str;
      int k = 0;
      // Fine pass: characters are added back while the text plus the ellipsis stays strictly
      // narrower than maxWidth. At the first width that does not fit, one character fewer is kept.
      while (k < str.length()) {
        String substring = str.substring(0, str.length() + k - delta);
        txt1 = substring + DOT;
        expectedSize = lengthProvider.getLength(gc, txt1);
        if (expectedSize < maxWidth) {
          k++;
        } else {
          // If no character is left, the line becomes empty and gets no ellipsis.
          if (str.length() + k - delta < 1) {
            line = EMPTY;
          } else {
            substring = str.substring(0, str.length() + k - delta - 1);
            line = substring + DOT;
          }
          break;
        }
      }
      strBuf.append(line);
    } else {
      strBuf.append(txt);
    }
    return strBuf.toString();
  }
}
