/*
 * Paints one run of rich text on an SWT GC, then moves the x of the Point from state.Tu() past the
 * drawn width so the next instruction starts there. The constructor splits the text into non-blank
 * words. paint draws either those words one at a time with an extra gap (justified alignment) or
 * the whole text at once, and may then draw a line under or through it.
 */
package com.vector.ctrl.grid.painter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.richtext.painter.LinePainter;
import org.eclipse.nebula.widgets.richtext.painter.TagProcessingState;
import org.eclipse.nebula.widgets.richtext.painter.instructions.PaintInstruction;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TextPaintInstruction implements PaintInstruction
{
   private static final int SPACING = 1;
   
   private final TagProcessingState state;
   
   private final String text;
   
   /**
    * Non-blank pieces of the text, in order; empty when the text is blank.
    */
   private final List<String> words = new ArrayList<String>();

   public TextPaintInstruction(TagProcessingState state, String text)
   {
      this.state = state;
      this.text = text;
      
      String trimmed = text.trim();
      if (trimmed.length() > 0)
      {
         // Splitting at each single whitespace character gives empty strings for runs of
         // whitespace, e.g. "a  b" gives "a", "", "b"; the length check below drops them.
         String[] trim = trimmed.split("\\s");
         for (String str : trim)
         {
            String str2 = str.trim();
            if (str2.length() > 0)
            {
               words.add(str2);
            }
         }
      }
   }

   @Override
   public void paint(GC gc, Rectangle clippingRectangle)
   {
      // When state.TC() is false, nothing is drawn and the point does not move.
      if(!state.TC())
         return;
      
      FontMetrics textAlignFontMetrics = gc.getFontMetrics();
      FontMetrics selectedAlignment = textAlignFontMetrics;
      int baseHeight = textAlignFontMetrics.getAscent() + textAlignFontMetrics.getLeading();
      int offset = 0;
      // The text is shifted only when state.TA() exceeds the GC font height; e.g. GC ascent 10 +
      // leading 2 = 12 and TB ascent 14 + leading 2 = 16 give offset 4, so the text is drawn 4 px
      // lower.
      if(state.TA() > textAlignFontMetrics.getHeight())
      {
         offset = state.TB().getAscent() + state.TB().getLeading() - baseHeight;
         selectedAlignment = state.TB();
      }
      
      Point point = state.Tu();
      int textWidth = 0;
      int startX = point.x;
      if(TagProcessingState.TextAlignment.JUSTIFY.equals(state.Tx()))
      {
         LinePainter linePainter = state.Ty();
         for(String word : words)
         {
            // The last argument is the isTransparent flag of drawText, so the background is filled
            // only when state.Tq() is true.
            gc.drawText(word, point.x, point.y + offset, !state.Tq());
            // Each word adds its width plus linePainter.Tn(), so textWidth also counts the gap
            // after the last word.
            int singleExtend = gc.textExtent(word).x + linePainter.Tn();
            point.x += singleExtend;
            textWidth += singleExtend;
         }
      }
      else
      {
         textWidth = getTextLength(gc);
         gc.drawText(text, point.x, point.y + offset, !state.Tq());
      }
      
      if(state.Ts())
      {
         int x1 = startX;
         // Placed below the baseline by half the selected metrics' descent plus one pixel,
         // spanning from the start x over textWidth.
         int y1 = point.y + baseHeight + offset + selectedAlignment.getDescent() / 2 + 1;
         int x2 = startX + textWidth;
         int y2 = y1;
         gc.drawLine(x1, y1, x2, y2);
      }
      
      if(state.Tt())
      {
         int x1 = startX;
         // Runs through the middle of the GC font height, lowered by the same offset as the text.
         int y1 = point.y + offset + textAlignFontMetrics.getHeight() / 2 + 
                  textAlignFontMetrics.getLeading() / 2 + 1;
         int x2 = startX + textWidth;
         int y2 = y1;
         gc.drawLine(x1, y1, x2, y2);
      }
      
      // The justify branch has already moved point.x word by word, so only the other branch
      // advances here.
      if(!TagProcessingState.TextAlignment.JUSTIFY.equals(state.Tx()))
         point.x += textWidth;
   }

   public int getTextLength(GC gc)
   {
      return gc.textExtent(text).x;
   }

   /**
    * Sums only the word widths and leaves out the whitespace between them; returns 0 for blank
    * text.
    */
   public int getTrimmedTextLength(GC gc)
   {
      int length = 0;

      for (String str : words)
      {
         length += gc.textExtent(str).x;
      }

      return length;
   }

   public String getText()
   {
      return text;
   }

   /**
    * Returns the internal list itself, not a copy.
    */
   public List<String> getWords()
   {
      return words;
   }

}
