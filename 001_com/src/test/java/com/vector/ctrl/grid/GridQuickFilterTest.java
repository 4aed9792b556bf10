/*
 * Checks the quick-filter text field above the table: typed words filter rows across all columns,
 * and the display converter wraps each match in a yellow-background span. shownText reads a cell's
 * string through its display converter, shownTextBack converts that string back, and yellowPixels
 * paints a cell into an image and counts pure-yellow pixels. Each test gets a fresh grid from
 * createFilteredTable, which waits until the field is enabled.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class GridQuickFilterTest extends GridTestSupport {

    /**
     * The markup expected around each match; marked wraps a text in it.
     */
    private static final String START = "<span style=\"background-color:rgb(255, 255, 0); color:rgb(0,0,0);\">";
    private static final String END = "</span>";

    private GridControl<Row> grid;

    private Text createFilteredTable(Row... rows) {
        grid = createTable(rows);
        Text text = grid.getFilterControl().getText();
        // Fails when the field never becomes enabled.
        assertTrue(pumpUntil(text::isEnabled));
        return text;
    }

    private String shownText(int column, int row) {
        NatTable natTable = natTable(grid);
        // Header rows are total rows minus data rows, e.g. 4 - 3 = 1, so the row argument counts
        // data rows only.
        int headerRows = natTable.getRowCount() - grid.getTransformedDataSourceList().size();
        ILayerCell cell = natTable.getCellByPosition(column, row + headerRows);
        IConfigRegistry registry = natTable.getConfigRegistry();
        // The converter is looked up by the cell's labels in NORMAL mode.
        IDisplayConverter converter = registry.getConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER,
                DisplayMode.NORMAL, cell.getConfigLabels().getLabels());
        // String.valueOf turns a null display value into "null" rather than throwing.
        return String.valueOf(converter.canonicalToDisplayValue(cell, registry, cell.getDataValue()));
    }

    /** Turns the shown text back with the cell's converter, as an editor's value is. */
    private Object shownTextBack(int column, int row) {
        // Same header offset as shownText; the round trip must drop the markup, as the "Gamma"
        // check shows.
        NatTable natTable = natTable(grid);
        ILayerCell cell = natTable.getCellByPosition(column, row + natTable.getRowCount() - grid.getTransformedDataSourceList().size());
        IConfigRegistry registry = natTable.getConfigRegistry();
        return registry.getConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, DisplayMode.NORMAL, cell.getConfigLabels().getLabels())
                .displayToCanonicalValue(cell, registry, shownText(column, row));
    }

    private static String marked(String text) {
        return START + text + END;
    }

    /** G19: the quick filter keeps the rows matching in any column and highlights the matches. */
    @Test
    void g19QuickFilterHighlightsMatches() {
        Text text = createFilteredTable(new Row("alpha", 12), new Row("beta", 1), new Row("gamma", 312));
        text.setText("12");
        // "12" matches values 12 and 312, and only the matching part is marked: "3" then marked
        // "12"; alpha's name has no match.
        assertEquals(List.of("alpha", "gamma"), shownNames(grid));
        assertEquals("3" + marked("12"), shownText(1, 1));
        assertEquals("alpha", shownText(0, 0));

        text.setText("");
        assertEquals(List.of("alpha", "beta", "gamma"), shownNames(grid));
        assertEquals("312", shownText(1, 2));
    }

    /** G19: fewer than two characters (blanks trimmed) filter nothing; letters match in any case; every word must match; the highlight is removed again. */
    @Test
    void g19MinimumLengthCaseAndWords() {
        Text text = createFilteredTable(new Row("alpha", 12), new Row("beta", 1), new Row("Gamma", 312));
        // " a " trims to one character, below the two needed, so nothing is filtered or marked.
        text.setText(" a ");
        assertEquals(List.of("alpha", "beta", "Gamma"), shownNames(grid));
        assertEquals("alpha", shownText(0, 0));

        text.setText("GAM");
        assertEquals(List.of("Gamma"), shownNames(grid));
        // The mark keeps the cell's own case: "Gam", not "GAM".
        assertEquals(marked("Gam") + "ma", shownText(0, 0));
        assertEquals("Gamma", shownTextBack(0, 0));

        // "ma" and "31" match in different columns of the same row; with "ta 31" beta has "ta" but
        // no "31", so no row stays.
        text.setText("ma 31");
        assertEquals(List.of("Gamma"), shownNames(grid));
        text.setText("ta 31");
        assertEquals(List.of(), shownNames(grid));
    }

    /** G19: with several words (also two blanks apart) every word's matches are highlighted. */
    @Test
    void g19EveryWordHighlighted() {
        Text text = createFilteredTable(new Row("alpha", 12), new Row("beta", 1));
        text.setText("ph 12");
        assertEquals(List.of("alpha"), shownNames(grid));
        assertEquals("al" + marked("ph") + "a", shownText(0, 0));
        assertEquals(marked("12"), shownText(1, 0));
        // Two blanks make no empty word, so the highlighting does not change.
        text.setText("ph  12");
        assertEquals("al" + marked("ph") + "a", shownText(0, 0));
    }

    /** G19: filter text is taken literally, not as a pattern. */
    @Test
    void g19FilterTextIsLiteral() {
        Text text = createFilteredTable(new Row("a.b", 1), new Row("axb", 2));
        // The dot is literal, so axb does not match.
        text.setText("a.");
        assertEquals(List.of("a.b"), shownNames(grid));
        assertEquals(marked("a.") + "b", shownText(0, 0));
    }

    /** G19: rows added or changed while the quick filter is on are filtered by their new content. */
    @Test
    void g19FilterFollowsDataChanges() {
        Text text = createFilteredTable(new Row("alpha", 1), new Row("beta", 2));
        text.setText("al");
        assertEquals(List.of("alpha"), shownNames(grid));
        grid.getDataSource().add(new Row("alto", 3));
        grid.getDataSource().add(new Row("gamma", 4));
        // The new rows are filtered by content: alto stays, gamma is dropped.
        assertTrue(pumpUntil(() -> shownNames(grid).equals(List.of("alpha", "alto"))), shownNames(grid).toString());
    }

    private int yellowPixels(int column, int row) {
        NatTable natTable = natTable(grid);
        int headerRows = natTable.getRowCount() - grid.getTransformedDataSourceList().size();
        ILayerCell cell = natTable.getCellByPosition(column, row + headerRows);
        IConfigRegistry registry = natTable.getConfigRegistry();
        ICellPainter painter = natTable.getCellPainter(column, row + headerRows, cell, registry);
        // A 200 by 30 image; the GC is disposed before the pixels are read and the image right
        // after.
        Image image = new Image(display, 200, 30);
        GC gc = new GC(image);
        try {
            painter.paintCell(cell, gc, new Rectangle(0, 0, 200, 30), registry);
        } finally {
            gc.dispose();
        }
        ImageData data = image.getImageData();
        image.dispose();
        int count = 0;
        for (int x = 0; x < data.width; x++) {
            for (int y = 0; y < data.height; y++) {
                // The palette lookup works for both direct and indexed image data; only exact
                // (255, 255, 0) counts.
                RGB rgb = data.palette.getRGB(data.getPixel(x, y));
                if (rgb.red == 255 && rgb.green == 255 && rgb.blue == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /** G19: the painted cell shows the matches on yellow, and nothing yellow without a filter. */
    @Test
    void g19MatchesPaintedYellow() {
        Text text = createFilteredTable(new Row("alpha", 1), new Row("beta", 2));
        assertEquals(0, yellowPixels(0, 0));
        text.setText("ph");
        assertTrue(yellowPixels(0, 0) > 20);
        // Value "1" holds no "ph", so it stays free of yellow.
        assertEquals(0, yellowPixels(1, 0));
    }
}
