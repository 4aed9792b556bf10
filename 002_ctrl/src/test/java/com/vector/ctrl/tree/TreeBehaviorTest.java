/*
 * Tests ITreeBehavior, built by ITreeBehaviorBuilder on a TreeViewer over Node objects, for three
 * features: a quick-type filter tied to a FilterControl, auto-selection of new elements, and
 * StructuredViewerUtil.revealAndSetSelection. Before each test a fresh tree and a FilterControl
 * above the viewer are made. The root Node is the input, so its children are the top-level items.
 * Filtering and selection take effect later, so tests poll with pumpUntil and compare shown(), the
 * labels of the visible items.
 */
package com.vector.ctrl.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.StructuredViewerUtil;
import com.vector.ctrl.grid.GridTestSupport;
import com.vector.ctrl.grid.filter.FilterControl;

class TreeBehaviorTest extends GridTestSupport {

    static final class Node {
        final String name;
        final Node parent;
        final List<Node> children = new CopyOnWriteArrayList<>();

        /**
         * Adding itself to the parent's children means creating a node is enough to put it in the
         * tree.
         */
        Node(Node parent, String name) {
            this.name = name;
            this.parent = parent;
            if (parent != null) {
                parent.children.add(this);
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final class Provider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return ((Node) input).children.toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            return ((Node) parent).children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            Node parent = ((Node) element).parent;
            // Top-level nodes report no parent, because root is the input rather than a shown
            // element.
            return parent == null || parent.parent == null ? null : parent;
        }

        @Override
        public boolean hasChildren(Object element) {
            return !((Node) element).children.isEmpty();
        }
    }

    private Node root;
    private Node alpha;
    private Node alphaOne;
    private Node beta;
    private Node gamma;
    private Node epsilon;
    private FilterControl filter;
    private TreeViewer viewer;

    @BeforeEach
    void createTree() {
        // Shape: root holds Alpha (AlphaOne, Beta with BetaKid), Gamma (Delta with Epsilon),
        // TreeBehaviorBuilder and Many, in that order. Many's 150 children pass the 100-match
        // limit tested by c15RevealLinkOverHundredMatches.
        root = new Node(null, "root");
        alpha = new Node(root, "Alpha");
        alphaOne = new Node(alpha, "AlphaOne");
        beta = new Node(alpha, "Beta");
        new Node(beta, "BetaKid");
        gamma = new Node(root, "Gamma");
        epsilon = new Node(new Node(gamma, "Delta"), "Epsilon");
        new Node(root, "TreeBehaviorBuilder");
        Node many = new Node(root, "Many");
        for (int i = 0; i < 150; i++) {
            new Node(many, String.format("item%03d", i));
        }
        Composite area = new Composite(shell, SWT.NONE);
        area.setLayout(new GridLayout());
        filter = new FilterControl();
        filter.create(area, true).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        viewer = new TreeViewer(area, SWT.BORDER | SWT.MULTI);
        viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.setContentProvider(new Provider());
        viewer.setLabelProvider(new LabelProvider());
        viewer.setInput(root);
        shell.open();
    }

    private ITreeBehavior quicktype() {
        ITreeBehavior behavior = ITreeBehaviorBuilder.builder(viewer).quicktypeFilter(filter).build();
        // The filter is installed and the field enabled only later, so this waits for exactly one
        // viewer filter and an enabled field.
        assertTrue(pumpUntil(() -> viewer.getFilters().length == 1 && filter.getText().isEnabled()));
        return behavior;
    }

    private void type(String text, String... expected) {
        filter.getText().setText(text);
        List<String> want = Arrays.asList(expected);
        assertTrue(pumpUntil(() -> shown().equals(want)), () -> text + " shows " + shown());
    }

    /** Types the text and waits until the tree, fully expanded, shows the expected elements. */
    private void typeAll(String text, String... expected) {
        filter.getText().setText(text);
        List<String> want = Arrays.asList(expected);
        assertTrue(pumpUntil(() -> {
            // Expanding inside the poll shows again any matches that a refilter left collapsed.
            viewer.expandAll();
            return shown().equals(want);
        }), () -> text + " shows " + shown());
    }

    private ITreeBehavior autoSelecting() {
        ITreeBehavior behavior = ITreeBehaviorBuilder.builder(viewer).autoSelectNewElements().build();
        // Waits until no job of the viewer's family remains, so start-up work is done before the
        // test changes the tree.
        assertTrue(pumpUntil(() -> Job.getJobManager().find(viewer).length == 0));
        return behavior;
    }

    /** The labels of the items the tree shows, in order, below expanded items only. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        collect(viewer.getTree().getItems(), names);
        return names;
    }

    private static void collect(TreeItem[] items, List<String> names) {
        for (TreeItem item : items) {
            if (item.getData() != null) {
                names.add(item.getText());
                if (item.getExpanded()) {
                    collect(item.getItems(), names);
                }
            }
        }
    }

    private void key(Control control, int type, int keyCode, char character) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.character = character;
        control.notifyListeners(type, event);
    }

    private List<?> selection() {
        return viewer.getStructuredSelection().toList();
    }

    /**
     * C15: typed text filters the tree to the matches and their ancestors; Enter opens the single match, also a
     * collapsed one with children.
     */
    @Test
    void c15QuickTypeFilterAndEnterOpensSingleMatch() {
        quicktype();
        List<Object> opened = new ArrayList<>();
        viewer.addDoubleClickListener(e -> opened.addAll(((IStructuredSelection) e.getSelection()).toList()));

        // Only Epsilon matches "eps"; Gamma and Delta show as its ancestors. Enter, sent as a
        // KeyUp of CR to the field, selects the one match and fires the double-click listener.
        type("eps", "Gamma", "Delta", "Epsilon");
        key(filter.getText(), SWT.KeyUp, SWT.CR, '\r');

        assertEquals(List.of(epsilon), opened);
        assertEquals(List.of(epsilon), selection());

        Node many = root.children.get(3); // a collapsed match with children
        // Many matches alone and stays collapsed with its children, yet Enter still opens it.
        type("many", "Many");
        key(filter.getText(), SWT.KeyUp, SWT.CR, '\r');
        assertEquals(List.of(epsilon, many), opened);
    }

    /** C15: pattern rules: wildcards, initials, case, paths with completion, several paths, invalid and blank text. */
    @Test
    void c15PatternRules() {
        ITreeBehavior behavior = quicktype();

        // "?" stands for one character; "AO" and "TBB" match capitals of AlphaOne and
        // TreeBehaviorBuilder; "aLPHAo" matches ignoring case, but "ALPHAO" matches nothing. A
        // leading "/" matches by path segment, "/al/" completes to "/Alpha/", "|" joins two paths,
        // an empty segment matches nothing, and blank text shows the unfiltered top level.
        typeAll("g?mma", "Gamma", "Delta", "Epsilon");
        typeAll("AO", "Alpha", "AlphaOne");
        typeAll("TBB", "TreeBehaviorBuilder");
        typeAll("aLPHAo", "Alpha", "AlphaOne");
        typeAll("ALPHAO");
        typeAll("/Alpha/Be", "Alpha", "Beta", "BetaKid");
        typeAll("/al/", "Alpha", "AlphaOne", "Beta", "BetaKid");
        assertEquals("/Alpha/", filter.getText().getText());
        typeAll("/Alpha/B | /Gamma/D", "Alpha", "Beta", "BetaKid", "Gamma", "Delta", "Epsilon");
        typeAll("a//b");
        type("  ", "Alpha", "Gamma", "TreeBehaviorBuilder", "Many");

        filter.getText().setText("eps");
        assertTrue(pumpUntil(() -> shown().size() == 3));
        // Clearing takes effect at once: the top level is checked without pumping, and the control
        // reports no filtering.
        behavior.clearQuicktypeFilter();
        assertTrue(shown().containsAll(List.of("Alpha", "Gamma", "TreeBehaviorBuilder", "Many")));
        assertFalse(filter.isCurrentlyFiltering());
    }

    /** C15: Enter with several matches opens nothing, Down selects the first item, Up on it returns to the filter. */
    @Test
    void c15Keys() {
        quicktype();
        List<Object> opened = new ArrayList<>();
        viewer.addDoubleClickListener(e -> opened.add(e));

        // Alpha and AlphaOne both match, so Enter opens nothing.
        type("alpha", "Alpha", "AlphaOne", "Beta");
        key(filter.getText(), SWT.KeyUp, SWT.CR, '\r');
        assertTrue(opened.isEmpty());

        // Down is sent as KeyUp to the field and Up as KeyDown to the tree; Down selects the first
        // item and focuses the tree, and Up on that item returns focus to the field.
        key(filter.getText(), SWT.KeyUp, SWT.ARROW_DOWN, '\0');
        assertEquals(List.of(alpha), selection());
        assertTrue(viewer.getTree().isFocusControl());
        key(viewer.getTree(), SWT.KeyDown, SWT.ARROW_UP, '\0');
        assertTrue(filter.getText().isFocusControl());
    }

    /** C15: over 100 matches the tree waits and a message offers a "reveal" link that shows them. */
    @Test
    void c15RevealLinkOverHundredMatches() {
        quicktype();
        // With 150 matches, over the limit, a FormText message appears beside the field and the
        // tree keeps its unfiltered top level. Tab moves into the message and Enter follows its
        // link, after which Many and its 150 items are shown and the message is gone.
        filter.getText().setText("item");
        assertTrue(pumpUntil(() -> formText() != null));
        pump(100);
        assertEquals(List.of("Alpha", "Gamma", "TreeBehaviorBuilder", "Many"), shown());

        Event tab = new Event();
        tab.detail = SWT.TRAVERSE_TAB_NEXT;
        formText().notifyListeners(SWT.Traverse, tab);
        key(formText(), SWT.KeyDown, 0, '\r');

        assertTrue(pumpUntil(() -> shown().size() == 151), () -> shown().toString());
        assertEquals("Many", shown().get(0));
        assertNull(formText());
    }

    private FormText formText() {
        for (Control child : filter.getText().getParent().getChildren()) {
            if (child instanceof FormText) {
                return (FormText) child;
            }
        }
        return null;
    }

    /** C16: an element created after the tree had focus is selected and expanded one level on refresh. */
    @Test
    void c16AutoSelectNewElement() {
        ITreeBehavior behavior = autoSelecting();
        viewer.getTree().notifyListeners(SWT.FocusIn, new Event());

        Node zeta = new Node(gamma, "Zeta");
        new Node(zeta, "ZetaKid");
        // Zeta is selected and expanded one level, which shows ZetaKid.
        behavior.refresh(null);

        assertTrue(pumpUntil(() -> selection().equals(List.of(zeta))));
        assertTrue(pumpUntil(() -> viewer.getExpandedState(zeta)));
        assertTrue(shown().containsAll(List.of("Gamma", "Zeta", "ZetaKid")));
    }

    /** C16: no focus recorded, the predicate, a removal, a new input, and a predicate without auto-select. */
    @Test
    void c16AutoSelectRules() {
        ITreeBehavior behavior = autoSelecting();
        new Node(alpha, "Unseen");
        // No FocusIn has been recorded yet, so the new Unseen stays unselected even after waiting.
        behavior.refresh(null);
        pump(500);
        assertTrue(selection().isEmpty());

        viewer.getTree().notifyListeners(SWT.FocusIn, new Event());
        Node kept = new Node(alpha, "Kept");
        Node dropped = new Node(root, "Dropped");
        // The predicate excludes Dropped, so Kept alone is selected.
        behavior.refresh((Predicate<Node>) n -> n != dropped);
        assertTrue(pumpUntil(() -> selection().equals(List.of(kept))));

        // With Dropped removed in the same refresh, the new Swapped is not selected and the
        // selection stays on Kept.
        root.children.remove(dropped);
        new Node(gamma, "Swapped");
        behavior.refresh(null);
        pump(500);
        assertEquals(List.of(kept), selection());

        Node newRoot = new Node(null, "root2");
        // The new input reuses the old children and adds Fresh. setNewInput selects Fresh, and
        // Alpha, parent of the earlier selection Kept, is expanded.
        newRoot.children.addAll(root.children);
        Node fresh = new Node(newRoot, "Fresh");
        behavior.setNewInput(newRoot, null);
        assertTrue(pumpUntil(() -> selection().equals(List.of(fresh))));
        assertTrue(viewer.getExpandedState(alpha));

        ITreeBehavior plain = ITreeBehaviorBuilder.builder(viewer).build();
        // A behaviour built without auto-select refuses a predicate.
        assertThrows(IllegalArgumentException.class, () -> plain.refresh(x -> true));
    }

    /** C17: revealAndSetSelection shows and selects an element the quick-type filter hides. */
    @Test
    void c17RevealAndSetSelectionPastFilter() {
        quicktype();
        type("/Gamma/", "Gamma", "Delta");

        // Beta is hidden by the filter, yet with filter awareness it is revealed and selected;
        // Alpha, Beta and BetaKid join the filtered Gamma and Delta.
        assertEquals(List.of(beta),
                StructuredViewerUtil.revealAndSetSelection(viewer, new StructuredSelection(beta), true).toList());
        assertEquals(List.of("Alpha", "Beta", "BetaKid", "Gamma", "Delta"), shown());
    }

    /** C17: without filter awareness a hidden element stays unselected; a tree path is revealed along its segments. */
    @Test
    void c17RevealRules() {
        quicktype();
        type("eps", "Gamma", "Delta", "Epsilon");

        // Without filter awareness the hidden AlphaOne is not selected and the returned selection
        // is empty.
        assertTrue(StructuredViewerUtil.revealAndSetSelection(viewer, new StructuredSelection(alphaOne), false).isEmpty());

        // The path reveals Alpha, then AlphaOne, while the filtered matches stay shown.
        TreeSelection path = new TreeSelection(new TreePath(new Object[] { alpha, alphaOne }));
        assertEquals(List.of(alphaOne), StructuredViewerUtil.revealAndSetSelection(viewer, path, true).toList());
        assertEquals(List.of("Alpha", "AlphaOne", "Gamma", "Delta", "Epsilon"), shown());
    }
}
