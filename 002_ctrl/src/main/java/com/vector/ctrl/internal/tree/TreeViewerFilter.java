/*
 * Filters a JFace tree by the text typed into a filter control, using the index held by a
 * TreeCtrlState. Each text change cancels the pending FilterJob and schedules a new one after a
 * delay. The job parses the text into a FilterState (a wildcard pattern or slash paths), fills its
 * matched-element and ancestor sets from the index, and hands the result to the display thread.
 * There, finish installs the state only if its job is still the current one, then refreshes the
 * viewer or first shows a message when there are too many matches. select shows matches, their
 * ancestors and everything beneath a match.
 */
package com.vector.ctrl.internal.tree;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.cfg.util.Pair;
import com.vector.cfg.util.collections.CompactHashSet;
import com.vector.cfg.util.collections.PatternMultiMap;
import com.vector.cfg.util.string.StringUtil;
import com.vector.ctrl.grid.filter.AbstractStructuredViewerFilter;
import com.vector.ctrl.tree.StyledStringLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

public class
    TreeViewerFilter
  extends AbstractStructuredViewerFilter<TreeViewer>
{
  /**
   * Milliseconds the job waits before running; a change within that time cancels it, so in a burst
   * of typing usually only the last text is searched.
   */
  private static final long FILTER_DELAY = 400;
  /**
   * Above this many matches the tree is not refreshed automatically; the user gets a link instead.
   */
  static final int MAX_NUMBER_OF_AUTO_EXPANDED_ELEMENTS = 100;
  static final int MAX_NUMBER_OF_EXPANDABLE_ELEMENTS = 2000; // Maximum number of matches collected by a text filter.

  /**
   * Null until the first indexing job succeeds; resolvePaths and collectMatches read it.
   */
  private TreeCtrlState treeCtrlState;

  /**
   * Runs finisher on the display thread and waits for it; skipped once the display is disposed.
   */
  static void finishInGuiThread(Display display, IStatus status, Consumer<IStatus> finisher)
  {
    if (! display.isDisposed())
      display.syncExec(() -> finisher.accept(status));
  }
  /**
   * Parsed filter text plus the match sets computed from it. Equality covers only text, paths and
   * validity, so a job whose text parses like the installed state is cancelled. matchedElements
   * stays null when there is nothing to filter, which select treats as showing everything.
   */
  static class FilterState
  {
    private final String text;
    private final List<String> paths;
    private final boolean isValid;
    private Set<Object> matchedElements;
    private int matchCount;
    private Set<Object> ancestors;
    private Set<Object> visibleElements;

    FilterState(String text_, List<String> paths_, boolean isValid_)
    {
      text = text_;
      paths = paths_;
      isValid = isValid_;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
        return true;
      if (! (obj instanceof FilterState))
        return false;
      FilterState other = (FilterState)obj;
      return Objects.equals(text, other.text) &&
             Objects.equals(paths, other.paths) &&
             isValid == other.isValid;
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(text, paths, Boolean.valueOf(isValid));
    }
  }

  /**
   * Keeps a trimmed alternative only if it starts with a slash, dropping non-path parts of a
   * multi-part filter.
   */
  private static String toPath(String p)
  {
    if (p == null) return null;
    String trimmed = p.trim();
    if (trimmed.isEmpty() || trimmed.charAt(0) != '/')
      return null;
    return trimmed;
  }
  /**
   * Empty text or a lone slash means no filter, and text containing "//" is invalid and hides
   * everything. A single part starting with a slash is a path; any other single part becomes a
   * pattern, e.g. "abc" gives "*abc*". Several '|'-separated parts keep only the paths, e.g. "/a/
   * | x | /b" gives ["/a/", "/b"]. If none of the parts is a path, the empty path list leads to
   * empty match sets, which hide every element.
   */
  private static FilterState parseFilter(String text)
  {
    String trimmed = text.trim();
    if (trimmed.isEmpty() ||
        (trimmed.length() == 1 && trimmed.charAt(0) == '/'))
      return new FilterState(null, null, true);
    List<String> parts = StringUtil.split(trimmed, '|');
    if (parts.isEmpty() || trimmed.contains("//"))
      return new FilterState(null, null, false);
    if (parts.size() == 1)
    {
      String p = parts.get(0).trim();
      if (p.indexOf('/') == 0)
      {
        List<String> paths = new ArrayList<>(1);
        paths.add(p);
        return new FilterState(null, paths, true);
      }
      StringBuilder t = new StringBuilder(p.length() + 2);
      t.append('*');
      t.append(p);
      t.append('*');
      return new FilterState(t.toString(), null, true);
    }
    List<String> paths = parts.stream().map(TreeViewerFilter::toPath)
                              .filter(Objects::nonNull)
                              .collect(Collectors.toList());
    return new FilterState(null, paths, true);
  }

  class FilterJob
    extends Job
  {
    private final String filterText;

    FilterJob(String filterText_)
    {
      super("Filtering tree...");
      filterText = filterText_;
    }

    /**
     * Captured when the job object is created, i.e. the display of the thread that called
     * filterTextChanged.
     */
    private final Display display = Display.getCurrent();
    private FilterState state;
    private String selectionText;
    private int caretPosition;

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
      IStatus status = Status.OK_STATUS;
      state = parseFilter(filterText);
      // An unchanged parse needs no work, and the CANCEL status keeps finish from touching the
      // viewer.
      if (filterState.equals(state))
      {
        status = Status.CANCEL_STATUS;
      } else if (state.isValid)
      {
        if (state.paths != null)
        {
          // The text is rebuilt with " | " separators and the caret is put after the corrected
          // path. Example: corrected index 1 with ["/a/", "/Bc/"] gives "/a/ | /Bc/" and caret 10.
          Pair<Integer, ArrayList<String>> correctedCaretPosition = resolvePaths(state);
          if (correctedCaretPosition != null)
          {
            StringBuilder sb = new StringBuilder();
            int remaining = correctedCaretPosition.getFirst().intValue();
            for (String p : correctedCaretPosition.getSecond())
            {
              sb.append(p);
              if (remaining-- == 0)
                caretPosition = sb.length();
              sb.append(" | ");
            }
            sb.setLength(sb.length() - 3); // Remove last separator
            selectionText = sb.toString();
          }
        } else if (state.text != null)
        {
          collectMatches(monitor, state);
        }
      }
      // A cancellation during the search overrides the result, so partial match sets are never
      // installed.
      if (monitor.isCanceled())
        status = Status.CANCEL_STATUS;
      finishInGuiThread(display, status, this::finish);
      return status;
    }

    /**
     * Runs on the display thread. Only the most recently scheduled job applies its result; a job
     * replaced by a later text change finds filterJob pointing elsewhere and does nothing.
     */
    private void finish(IStatus status)
    {
      if (filterJob == this)
      {
        filterJob = null;
        if (status.isOK())
        {
          if (selectionText != null)
          {
            filterCtrl.getText().setText(selectionText);
            filterCtrl.getText().setSelection(caretPosition, caretPosition);
          }
          filterState = state;
          // Path filters leave matchCount at 0, so they always refresh directly. A text filter
          // with over 100 matches shows a link that reveals the collected matches, of which
          // collectMatches requests at most 2000. For example, 150 matches offers "all 150", and
          // 5000 offers "the first 2000".
          if (filterState.matchCount > MAX_NUMBER_OF_AUTO_EXPANDED_ELEMENTS)
            filterCtrl.setMessage((FormText text) ->
                                  {
                                    text.setText(new StringBuilder("<form><p>Found <b>")
                                                   .append(filterState.matchCount)
                                                   .append("</b> matches. Auto-expansion is performed for at most <b>")
                                                   .append(MAX_NUMBER_OF_AUTO_EXPANDED_ELEMENTS)
                                                   .append("</b> matches. Provide a <b>more specific</b> filter or <a>reveal ")
                                                   .append(filterState.matchCount < MAX_NUMBER_OF_EXPANDABLE_ELEMENTS ? "all " + filterState.matchCount : "the first " + MAX_NUMBER_OF_EXPANDABLE_ELEMENTS)
                                                   .append(" matches</a> <b>(may take a while)</b>.</p></form>")
                                                   .toString(),
                                                 true,
                                                 false);
                                    text.addHyperlinkListener(new HyperlinkAdapter()
                                                              {
                                                                @Override
                                                                public void linkActivated(HyperlinkEvent e)
                                                                {
                                                                  filterCtrl.setMessage(null);
                                                                  refreshTreeViewer(viewer, filterState.matchedElements, filterState.ancestors, FilterJob.this.filterText);
                                                                }
                                                              });
                                    text.setImage("info", IImageService.getInstance().getImage(EGeneral.INFORMATION_8));
                                  });
          else
            refreshTreeViewer(viewer, filterState.matchedElements, filterState.ancestors, filterText);
        }
      }
    }
  }

  /**
   * Starts as the no-filter state, so select shows everything until a filter is installed.
   */
  private FilterState filterState = new FilterState(null, null, true);
  private Job filterJob;

  /**
   * Refreshes with redraw suspended, then sets the expansion. A filter text ending in a slash
   * means browsing a path: the tree is collapsed, the selection is saved and restored, and matches
   * with children are expanded so their children are listed. Otherwise the current expansion is
   * kept and the ancestors of the matches are added to it.
   */
  static void refreshTreeViewer(TreeViewer treeViewer, Collection<?> matchedElements, Collection<?> ancestors, String filterText)
  {
    if (treeViewer == null) return;
    Tree tree = treeViewer.getTree();
    if (tree == null || tree.isDisposed()) return;
    tree.setRedraw(false);
    try {
      boolean isPath = endsWithSlash(filterText);
      ITreeSelection selection;
      Collection<Object> expandedElements;
      if (isPath)
      {
        selection = treeViewer.getStructuredSelection();
        treeViewer.collapseAll();
        expandedElements = new HashSet<>();
      } else
      {
        selection = null;
        expandedElements = new HashSet<>(Arrays.asList(treeViewer.getExpandedElements()));
      }
      // Re-runs the filters without updating the labels of existing items.
      treeViewer.refresh(false);
      if (ancestors != null)
        expandedElements.addAll(ancestors);
      if (isPath && matchedElements != null)
      {
        ITreeContentProvider contentProvider = (ITreeContentProvider)treeViewer.getContentProvider();
        for (Object e : matchedElements)
          if (contentProvider.hasChildren(e))
            expandedElements.add(e);
      }
      treeViewer.setExpandedElements(expandedElements.toArray());
      if (selection != null)
        treeViewer.setSelection(selection);
    } finally { tree.setRedraw(true); }
  }

  private static boolean endsWithSlash(String s)
  {
    return s != null && !s.isEmpty() && s.charAt(s.length() - 1) == '/';
  }

  /**
   * Skipped when already in the no-filter state, so the viewer is not refreshed needlessly.
   */
  public void clear()
  {
    FilterState state = new FilterState(null, null, true);
    if (state.equals(filterState))
      return;
    filterState = state;
    refreshViewerAndClearFilterControl();
  }

  void refreshViewerAndClearFilterControl()
  {
    viewer.refresh();
    filterCtrl.clear();
  }

  @Override
  public void filterTextChanged(String text)
  {
    // Each change replaces the pending job; clearing the message first removes any link built for
    // the old result.
    if (null != filterJob)
    {
      filterJob.cancel();
      filterJob = null;
    }
    filterCtrl.setMessage(null);
    filterJob = new FilterJob(text);
    filterJob.schedule(FILTER_DELAY);
  }

  /**
   * Stops at a root's null parent or at the first element already recorded, since that element's
   * ancestors were added with it.
   */
  private void addAncestors(FilterState state, Object element)
  {
    ITreeContentProvider contentProvider = (ITreeContentProvider)viewer.getContentProvider();
    while (element != null)
    {
      if (! state.ancestors.add(element))
        return; // Ancestors already added.
      element = contentProvider.getParent(element);
    }
  }

  /**
   * Returns the index of the last corrected path together with the corrected list, or null if no
   * path was corrected.
   */
  private Pair<Integer, ArrayList<String>> resolvePaths(FilterState state)
  {
    state.matchedElements = new CompactHashSet();
    state.ancestors = new CompactHashSet();
    state.visibleElements = new CompactHashSet();
    ArrayList<String> corrected = null;
    int correctedIdx = -1;
    int i = -1;
    for (String p : state.paths)
    {
      ++i;
      final Collection<ElementWithParent> matches = treeCtrlState.getElements4Path(p);
      // A path that ends in a slash and finds exactly one element is corrected when the text
      // before the trailing slash does not end with that element's label (a case-sensitive
      // compare). Its last segment is then replaced by the label. Example: "/a/bc/" resolving to
      // an element labelled "BCD" becomes "/a/BCD/".
      if (matches.size() == 1 && endsWithSlash(p))
      {
        final String label = StyledStringLabelProvider.getLabelFromLabelProvider(viewer.getLabelProvider(),
                                                                                 matches.iterator().next().getElement(),
                                                                                 0);
        if (label != null && !p.regionMatches(false, p.length() - label.length() - 1, label, 0, label.length()))
        {
          if (corrected == null)
            corrected = new ArrayList<>(state.paths);
          corrected.set(i, new StringBuilder(p.substring(0, p.lastIndexOf('/', p.length() - 2) + 1)).append(label).append('/').toString());
          correctedIdx = i;
        }
      }
      for (ElementWithParent match : matches)
      {
        state.matchedElements.add(match.getElement());
        addAncestors(state, match.getParent());
      }
    }
    return corrected == null ? null : new Pair<>(Integer.valueOf(correctedIdx), corrected);
  }

  /**
   * matchCount is the index's total, while at most 2000 matches are requested. On cancellation the
   * loop stops early, and run then reports CANCEL so the partial sets are discarded.
   */
  private void collectMatches(IProgressMonitor monitor, FilterState state)
  {
    PatternMultiMap.IQueryResult<ElementWithParent> elements = treeCtrlState.getElements(state.text,
                                                                                         MAX_NUMBER_OF_EXPANDABLE_ELEMENTS);
    state.matchedElements = new CompactHashSet();
    state.ancestors = new CompactHashSet();
    state.visibleElements = new CompactHashSet();
    state.matchCount = elements.getNumberOfAllMatches();
    for (ElementWithParent e : elements.getMatches())
    {
      if (monitor.isCanceled())
        return;
      state.matchedElements.add(e.getElement());
      addAncestors(state, e.getParent());
    }
  }

  /**
   * An invalid filter hides everything, and no match set shows everything. Matches, their
   * ancestors and already-seen descendants are shown. A child of a match or of a visible
   * descendant is shown and remembered, so whole subtrees under a match stay visible as the viewer
   * descends.
   */
  @Override
  public boolean select(Viewer viewer_, Object parentElement, Object element)
  {
    if (! filterState.isValid)
      return false;
    if (filterState.matchedElements == null)
      return true;
    if (filterState.matchedElements.contains(element) ||
        filterState.ancestors.contains(element) ||
        filterState.visibleElements.contains(element))
      return true;
    if (parentElement != null &&
        (filterState.visibleElements.contains(parentElement) || filterState.matchedElements.contains(parentElement)))
    {
      filterState.visibleElements.add(element);
      return true;
    }
    return false;
  }

  /**
   * Returns true only for the first state, which lets the indexing job decide whether to move
   * focus.
   */
  boolean setTreeCtrlState(TreeCtrlState treeCtrlState_)
  {
    boolean firstTime = treeCtrlState == null;
    treeCtrlState = Objects.requireNonNull(treeCtrlState_);
    return firstTime;
  }

  /**
   * True when the only selected row is the first top-level item.
   */
  public boolean focusOnFilterControlOnArrowUp()
  {
    TreeItem[] sel = viewer.getTree().getSelection();
    return sel.length == 1 && sel[0] == viewer.getTree().getItem(0);
  }

  public Object getSingleMatchingElement()
  {
    Tree tree = ((TreeViewer)viewer).getTree();
    TreeItem[] items = tree.getItems();
    // Descends while a level holds exactly one item and it is expanded; a collapsed one is the
    // match (its items are hidden, or the viewer's placeholder). Returns null when a level holds
    // none or several, e.g. a single root whose only child has two children.
    while (items.length == 1 && items[0].getExpanded())
    {
      TreeItem[] newItems = items[0].getItems();
      if (newItems.length == 0)
        break;
      items = newItems;
    }
    return items.length == 1 ? items[0].getData() : null;
  }

  /**
   * An event is fired only if the selection actually changed, because setting the selection on the
   * widget does not notify listeners.
   */
  public boolean selectFirstElement()
  {
    if (((TreeViewer)viewer).getTree().getItemCount() > 0)
    {
      TreeItem item = ((TreeViewer)viewer).getTree().getItem(0);
      TreeItem[] sel = ((TreeViewer)viewer).getTree().getSelection();
      ((TreeViewer)viewer).getTree().setSelection(item);
      if (sel.length != 1 || sel[0] != item)
        ((TreeViewer)viewer).getTree().notifyListeners(SWT.Selection, null);
      return true;
    }
    return false;
  }

  /**
   * Adds one element to the current matches, adds its ancestors, then refreshes. A TreePath
   * supplies the ancestors from its segments; otherwise the content provider does. Nothing happens
   * without an active match set or when the element is already a match. The ancestor walk stops at
   * the first one already recorded.
   */
  public void revealElement(Object element)
  {
    if (element == null) return;
    if (filterState.matchedElements == null) return;
    if (element instanceof TreePath)
    {
      TreePath path = (TreePath)element;
      if (path.getSegmentCount() == 0 || ! filterState.matchedElements.add(path.getLastSegment()))
        return;
      for (int i = path.getSegmentCount() - 2; i >= 0; --i)
        if (! filterState.ancestors.add(path.getSegment(i)))
          break;
    } else
    {
      if (! filterState.matchedElements.add(element))
        return;
      ITreeContentProvider contentProvider = (ITreeContentProvider)((TreeViewer)viewer).getContentProvider();
      Object parent = contentProvider.getParent(element);
      while (parent != null)
      {
        if (! filterState.ancestors.add(parent))
          break;
        parent = contentProvider.getParent(parent);
      }
    }
    refreshTreeViewer((TreeViewer)viewer, filterState.matchedElements, filterState.ancestors, filterCtrl.getText().getText());
  }
}
