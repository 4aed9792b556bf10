/*
 * Tests StyledStringLabelProvider and StyledStringBuilder in a JFace TreeViewer, checking both the
 * plain item text and the StyleRange array JFace keeps on each TreeItem. Counts builds "name (3)"
 * with the count in red, or builds nothing when its flag is off or the element starts with
 * "plain"; in that case getText supplies the label. The static getLabelFromLabelProvider is also
 * checked against a styled provider, a table provider and a plain one.
 */
package com.vector.ctrl.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridTestSupport;

class StyledLabelTest extends GridTestSupport {

    /** Styles "name (count)" with the count in red; elements starting with "plain" get no styled text. */
    static final class Counts extends StyledStringLabelProvider {
        /**
         * Turned off in c18LabelRules to check that a refresh without styled text drops the
         * earlier ranges.
         */
        boolean styled = true;

        @Override
        public void getStyledText(Object element, int columnIndex, IStyledStringBuilder builder) {
            if (styled && !element.toString().startsWith("plain")) {
                // The styler callback sets the foreground on the range of " (3)" alone.
                builder.append(element).append(" (3)", style -> style.foreground = red());
            }
        }

        @Override
        public String getText(Object element) {
            return "text:" + element;
        }
    }

    static Color red() {
        return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
    }

    /** The style ranges JFace keeps on the item for column 0, which its painter draws. */
    private static StyleRange[] ranges(TreeItem item) {
        // JFace's data key for styled ranges plus column index 0; it holds null when the item has
        // no styles.
        return (StyleRange[]) item.getData("org.eclipse.jfacestyled_label_key_0");
    }

    private TreeViewer tree(StyledStringLabelProvider labels, Object... elements) {
        TreeViewer viewer = new TreeViewer(shell, SWT.BORDER);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return (Object[]) input;
            }

            @Override
            public Object[] getChildren(Object parent) {
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return false;
            }
        });
        viewer.setLabelProvider(labels);
        viewer.setInput(elements);
        return viewer;
    }

    /** C18: a tree viewer shows the built styled string with its styles, and plain text where nothing is appended; also in a second column. */
    @Test
    void c18StyledStringLabelsInViewer() {
        TreeViewer viewer = tree(new Counts(), "Alpha", "plainBeta");
        shell.open();

        TreeItem styled = viewer.getTree().getItem(0);
        assertEquals("Alpha (3)", styled.getText());
        // Trace: "Alpha" has five characters, so the single range, for " (3)", starts at 5 with
        // length 4; the unstyled "Alpha" gets none.
        StyleRange[] ranges = ranges(styled);
        assertEquals(1, ranges.length);
        assertEquals(5, ranges[0].start);
        assertEquals(4, ranges[0].length);
        assertEquals(red(), ranges[0].foreground);
        assertEquals("text:plainBeta", viewer.getTree().getItem(1).getText());
        assertNull(ranges(viewer.getTree().getItem(1)));

        // Built with no elements; the columns are added before the input is set, and the second
        // column's text comes from its own provider.
        TreeViewer columns = tree(new Counts());
        new TreeViewerColumn(columns, SWT.NONE).setLabelProvider(new Counts());
        new TreeViewerColumn(columns, SWT.NONE).setLabelProvider(new Counts());
        columns.setInput(new Object[] { "Alpha" });
        assertEquals("Alpha (3)", columns.getTree().getItem(0).getText(1));
    }

    /** C18: styles dropped on a plain update; labels read from any provider kind; a null style refused. */
    @Test
    void c18LabelRules() {
        Counts counts = new Counts();
        TreeViewer viewer = tree(counts, "Alpha");
        counts.styled = false;
        viewer.refresh();
        assertEquals("text:Alpha", viewer.getTree().getItem(0).getText());
        assertNull(ranges(viewer.getTree().getItem(0)));

        counts.styled = true;
        // A styled provider returns the built string, or its getText when nothing is built; a
        // table provider answers with getColumnText for the index; a plain LabelProvider ignores
        // the index 3.
        assertEquals("Alpha (3)", StyledStringLabelProvider.getLabelFromLabelProvider(counts, "Alpha", 0));
        assertEquals("text:plain", StyledStringLabelProvider.getLabelFromLabelProvider(counts, "plain", 0));
        assertEquals("cell 1", StyledStringLabelProvider.getLabelFromLabelProvider(new Table(), "x", 1));
        assertEquals("x!", StyledStringLabelProvider.getLabelFromLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element + "!";
            }
        }, "x", 3));

        StyledStringBuilder builder = new StyledStringBuilder();
        // An empty builder builds null rather than an empty string, and append refuses a null
        // style.
        assertNull(builder.build());
        assertThrows(NullPointerException.class, () -> builder.append("a", null));
    }

    static final class Table extends LabelProvider implements ITableLabelProvider {
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            return "cell " + columnIndex;
        }
    }
}
