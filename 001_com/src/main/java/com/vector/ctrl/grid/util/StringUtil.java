package com.vector.ctrl.grid.util;

import java.util.Comparator;

/** Utility for comparing strings. */
public final class StringUtil {

  /**
   * Stateless, so one instance serves every grid.
   */
  private static final Comparator<String> NATURAL_IGNORE_CASE_ASCII = StringUtil::compareNaturalIgnoreCaseAscii;

  /**
   * Constructor.
   */
  private StringUtil() {
    super();
  }

  /**
   * Comparator for the labels a grid column is sorted by. Runs of the digits 0 to 9 compare by
   * their numeric value, so "a2" comes before "a10" and "a02" equals "a2"; any other characters
   * compare one by one with the letters A to Z folded to a to z, so "Ab" equals "aB". A text that
   * is the beginning of another comes first, and null (a column without labels) comes before any
   * text.
   *
   * @return the comparator
   */
  public static Comparator<String> getNaturalComparatorIgnoreCaseAscii() {
    return NATURAL_IGNORE_CASE_ASCII;
  }

  private static int compareNaturalIgnoreCaseAscii(String first, String second) {
    if (first == null || second == null) {
      return first == null ? (second == null ? 0 : -1) : 1;
    }
    int i = 0;
    int j = 0;
    while (i < first.length() && j < second.length()) {
      char c1 = first.charAt(i);
      char c2 = second.charAt(j);
      if (isDigit(c1) && isDigit(c2)) {
        // Leading zeros are skipped; then the longer run is the larger number, and runs of equal
        // length compare digit by digit.
        int start1 = skipZeros(first, i);
        int start2 = skipZeros(second, j);
        int end1 = endOfDigits(first, start1);
        int end2 = endOfDigits(second, start2);
        if (end1 - start1 != end2 - start2) {
          return (end1 - start1) - (end2 - start2);
        }
        for (int k = 0; k < end1 - start1; k++) {
          int diff = first.charAt(start1 + k) - second.charAt(start2 + k);
          if (diff != 0) {
            return diff;
          }
        }
        i = end1;
        j = end2;
      } else {
        int diff = toLowerAscii(c1) - toLowerAscii(c2);
        if (diff != 0) {
          return diff;
        }
        i++;
        j++;
      }
    }
    return (first.length() - i) - (second.length() - j);
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private static int skipZeros(String text, int start) {
    int i = start;
    while (i < text.length() && text.charAt(i) == '0') {
      i++;
    }
    return i;
  }

  private static int endOfDigits(String text, int start) {
    int i = start;
    while (i < text.length() && isDigit(text.charAt(i))) {
      i++;
    }
    return i;
  }

  private static char toLowerAscii(char c) {
    return (c >= 'A' && c <= 'Z') ? (char) (c + ('a' - 'A')) : c;
  }
}
