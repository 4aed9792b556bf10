/*
 * Builds a searchable index of a JFace tree viewer's elements in a background job, then answers
 * wildcard and slash-separated path queries against it. The constructor cancels jobs already
 * registered under the same viewer and schedules an IndexingJob. That job walks the content
 * provider from the root elements, computes each element's labels, and adds it to allElements and
 * the pattern index. While indexing runs, the filter text field is disabled with a hint. When
 * indexing ends, the field is re-enabled on the display thread and, on success, this state is
 * handed to the TreeViewerFilter, which is then attached. Queries read the index directly, so
 * compareWithNewState joins the viewer's jobs first.
 */
package com.vector.ctrl.internal.tree;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.vector.cfg.util.collections.CollectionUtil;
import com.vector.cfg.util.collections.PatternMultiMap;
import com.vector.cfg.util.concurrency.IParallelizedRecursion;
import com.vector.ctrl.grid.filter.FilterControl;
import com.vector.davinci.util.function.LambdaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class
	  TreeCtrlState
{
  /**
   * Serves both as the job name and as the hint shown in the disabled filter field until indexing
   * ends.
   */
  private static final String INDEXING_TEXT = "<Indexing...>";

  /**
   * Pairs each element with the parent it was reached from. Roots get a null parent, which
   * getElements4Path uses as its starting parent set.
   */
  private static Collection<ElementWithParent> toElements(Object[] elements, Object parent)
  {
    return Arrays.stream(elements).map(e -> new ElementWithParent(e, parent)).collect(Collectors.toList());
  }

  /**
   * Two Rule instances conflict when they guard the same TreeViewer instance. A new indexing job
   * for that viewer therefore waits for an earlier one to end, while jobs for different viewers
   * may run side by side.
   */
  static class
              Rule
    implements ISchedulingRule
  {
    private final TreeViewer treeViewer;

    Rule(TreeViewer viewer)
    {
      treeViewer = Objects.requireNonNull(viewer);
    }

    @Override
    public boolean contains(ISchedulingRule rule)
    {
      // A rule contains only itself; rules for the same viewer are related through isConflicting
      // instead.
      return rule == this;
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule)
    {
      return contains(rule) || (rule instanceof Rule && treeViewer == ((Rule)rule).treeViewer);
    }
  }

  /**
   * The providers are captured when the job object is created, so the worker threads never ask the
   * viewer for them.
   */
  class
              IndexingJob
    extends Job
  {
    /**
     * A tree without columns reports zero, but at least one label is still computed per element.
     */
    private final int columnCount = Math.max(1, treeViewer.getTree().getColumnCount());
    private final IBaseLabelProvider labelProvider = treeViewer.getLabelProvider();
    private final ITreeContentProvider contentProvider = (ITreeContentProvider)treeViewer.getContentProvider();

    private final Object[] rootElements;
    private final FilterControl filterControl;
    private final Display display;

    IndexingJob(Object[] rootElements, FilterControl filterControl)
    {
      super(INDEXING_TEXT);
      // Together with belongsTo, this ties the job to its viewer, which is how find and join in
      // the outer class locate it.
      setRule(new Rule(treeViewer));
      setPriority(INTERACTIVE);
      this.rootElements = rootElements;
      this.filterControl = filterControl;
      // Without a filter control there is no field to disable and no display to report back to, so
      // run skips the final UI step.
      if (filterControl == null)
      {
        display = null;
      } else
      {
        filterControl.getGrayTextBehavior().setHint(INDEXING_TEXT);
        filterControl.getText().setEnabled(false);
        display = filterControl.getText().getDisplay();
      }
    }

    @Override
    public boolean belongsTo(Object o)
    {
      return o == treeViewer;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
      // Holds the success flag across the try block and into the syncExec lambda.
      final AtomicBoolean ab = new AtomicBoolean(false);
      try
      {
        // Runs one worker per available processor. Each visit reports its element to labelSink and
        // passes its wrapped children to sink. The callback appends every collection it receives
        // to allElements and indexes each element in it. A false result ends as CANCEL_STATUS.
        ab.set(IParallelizedRecursion.perform((e, sink, labelSink) -> visitElement((ElementWithParent)e, sink, labelSink),
                                     toElements(rootElements, null),
                                     Runtime.getRuntime().availableProcessors(),
                                     collection ->
                                     {
                                       TreeCtrlState.this.allElements.addAll(collection);
                                       collection.forEach(e -> e.addToSearchIndex(searchIndex));
                                     },
                                     monitor));
      }
      catch (Exception e)
      {
        // A failure is rethrown only while the tree still exists; once the tree is disposed it is
        // treated like a cancellation.
        if (!treeViewer.getTree().isDisposed())
          throw new RuntimeException(e);
        ab.set(false);
      }
      // Runs synchronously on the display thread. Disposal is checked again because the widgets
      // may have been disposed while indexing ran.
      if (display != null && !display.isDisposed())
        display.syncExec(() ->
                         {
                           Text text = filterControl.getText();
                           if (text.isDisposed()) return;
                           filterControl.getGrayTextBehavior().setHint("<Filter>");
                           text.setEnabled(true);
                           if (ab.get())
                           {
                             // setTreeCtrlState reports whether the filter had no state before.
                             // Focus therefore moves to the filter text only after the first
                             // successful indexing, and only if the tree has focus and either
                             // nothing is selected or the first row is the sole selection.
                             final boolean firstUpdate = viewerFilter.setTreeCtrlState(TreeCtrlState.this);
                             viewerFilter.attach(treeViewer, filterControl, false);
                             if (firstUpdate && treeViewer.getTree().isFocusControl() &&
                                 (treeViewer.getSelection().isEmpty() || viewerFilter.focusOnFilterControlOnArrowUp()))
                             {
                               text.setFocus();
                             }
                           }
                         });

      return ab.get() ? Status.OK_STATUS : Status.CANCEL_STATUS;
    }

    private void visitElement(ElementWithParent parent, IParallelizedRecursion.ISink sink, IParallelizedRecursion.ISink labelsSink)
    {
      try
      {
        parent.calculateLabels(labelProvider, columnCount);
        labelsSink.accept(parent);
        // Children are fetched after the element was reported, so an exception here drops only its
        // subtree from the index.
        Object[] children = contentProvider.getChildren(parent.getElement());
        if (children == null || children.length == 0)
          return;
        sink.accept(toElements(children, parent.getElement()));
      }
      catch (Exception e)
      {
        // exceptions while visiting an element are ignored
        return;
      }
    }
  }

  /**
   * Every indexed element in the order the batches arrived; compare works on this list.
   */
  private final ArrayList<ElementWithParent> allElements = new ArrayList<>();
  private final PatternMultiMap<ElementWithParent> searchIndex = new PatternMultiMap<>();
  private final TreeViewer treeViewer;
  private final TreeViewerFilter viewerFilter;

  public TreeCtrlState(TreeViewer treeViewer, FilterControl control_, TreeViewerFilter viewerFilter)
  {
    // A filter control and a viewer filter must be given together or both omitted, because the
    // job's UI step uses both.
    Preconditions.checkArgument((control_ == null) == (viewerFilter == null));
    this.treeViewer = treeViewer;
    this.viewerFilter = viewerFilter;
    // Stops indexing still running for this viewer from an earlier state.
    Arrays.stream(Job.getJobManager().find(treeViewer)).forEach(Job::cancel);
    ITreeContentProvider contentProvider = (ITreeContentProvider)treeViewer.getContentProvider();
    Object[] elements = contentProvider.getElements(treeViewer.getInput());
    // With no root elements no job is created, so the index stays empty and the filter field is
    // never disabled.
    if (elements == null || elements.length == 0)
      return;
    new IndexingJob(elements, control_).schedule();
  }

  /**
   * Waits for the indexing of this state to finish and compares it with the given state.
   *
   * @param other
   * @return the top-most elements which the given state contains in addition to this one, or an empty collection
   *         if the given state is not a pure extension of this one.
   */
  public Collection<Object> compareWithNewState(TreeCtrlState other, IProgressMonitor monitor) throws OperationCanceledException, InterruptedException
  {
    // Waits for every job in the viewer's family, including this state's indexing job, so
    // allElements is complete.
    Job.getJobManager().join(treeViewer, monitor);
    return compare(treeViewer, allElements, other.allElements);
  }

  /**
   * Filters both lists with the viewer's other filters, then returns the prevList elements missing
   * from list (by ElementWithParent equality), keeping only those whose parent is not itself among
   * them. Example: list filters to 5 and prevList to 8, and the 3 extras are A, its child B, and
   * C; the result is A and C. The result is empty if prevList is not larger, or if list holds
   * something prevList lacks (then the difference size plus 5 is not 8).
   */
  static Collection<Object> compare(TreeViewer viewer, List<ElementWithParent> list, List<ElementWithParent> prevList)
  {
    ViewerFilterPredicate vpp = new ViewerFilterPredicate(viewer,
                                                          Arrays.stream(viewer.getFilters())
                                                                .filter(LambdaUtil.isFalse(TreeViewerFilter.class::isInstance))
                                                                .toArray(ViewerFilter[]::new));
    List<ElementWithParent> filtered = CollectionUtil.filter(list, vpp);
    List<ElementWithParent> prev = CollectionUtil.filter(prevList, vpp);
    int count = prev.size();
    int countFiltered = filtered.size();
    if (count <= countFiltered)
      return ImmutableList.of();

    Collection<ElementWithParent> added = new HashSet<>(prev);
    added.removeAll(filtered);

    if (added.size() + countFiltered != count)
      return ImmutableList.of();

    Collection<Object> filter = new HashSet<>();
    added.forEach(e -> filter.add(e.getElement()));
    Collection<Object> ret = new ArrayList<>(added.size());
    added.forEach(e -> { if (!filter.contains(e.getParent())) ret.add(e.getElement());});

    return ret;
  }

  // Keeps the pattern as is if it consists only of upper case letters and wildcards, otherwise lower cases it.
  private static String normalizeCase(String s)
  {
    int count = s.length();
    boolean allUpperCaseNonAffectedCharacters = true;
    for (int i = 0; i < count; ++i)
    {
      char c = s.charAt(i);
      if (c == '*' || c == '?' || Character.isUpperCase(c))
        continue;
      allUpperCaseNonAffectedCharacters = false;
      break;
    }
    // For example, "AB*" is kept as is and "Ab*" becomes "ab*".
    return allUpperCaseNonAffectedCharacters ? s : s.toLowerCase();
  }

  /**
   * Keeps only entries that every other viewer filter would show under their recorded parent. The
   * tree filter itself is skipped so that its current state cannot hide candidates.
   */
  public PatternMultiMap.IQueryResult<ElementWithParent> getElements(String pattern, int maxCount)
  {
    ViewerFilter[] filters = treeViewer.getFilters();
    return searchIndex.get(normalizeCase(pattern),
                           maxCount,
                           e ->
                           {
                             for (ViewerFilter filter : filters)
                               if (filter != viewerFilter && !filter.select(treeViewer, e.getParent(), e.getElement()))
                                 return false;
                             return true;
                           });
  }

  /**
   * Returns null unless the trimmed text starts with a slash. Split yields a leading empty segment
   * and drops trailing ones: "/a/b/" gives ["", "a", "b"], and "/" gives an empty array.
   */
  private static String[] splitPath(String p)
  {
    String trimed = p.trim();
    if (trimed.isEmpty() || trimed.charAt(0) != '/') return null;
    return trimed.split("/");
  }

  /**
   * Segment 0 is the empty text before the leading slash. Each middle segment narrows the parent
   * set, starting from the roots' null parent, to matching elements whose parent was in the
   * previous set. The last segment is matched as a prefix. Example: "/a/b" finds roots matching
   * "a", then their children matching "b*"; "/a/b/" splits the same way and gives the same result.
   */
  public Collection<ElementWithParent> getElements4Path(String p)
  {
    String[] segments = splitPath(p);
    if (segments == null || segments.length == 0) return ImmutableSet.of();
    int lastPseudoSegment = segments.length - 1;

    Set<Object> currentParents = new HashSet<>();
    currentParents.add(null);
    for (int i = 1; i < lastPseudoSegment; ++i)
    {
      final Set<Object> currentElements = new HashSet<>();
      PatternMultiMap.IQueryResult<ElementWithParent> elements = getElements(segments[i], -1);
      for (ElementWithParent element : elements.getMatches())
        if (currentParents.contains(element.getParent()))
          currentElements.add(element.getElement());
      currentParents = currentElements;
    }
    Set<ElementWithParent> ret = new HashSet<>();
    PatternMultiMap.IQueryResult<ElementWithParent> elements = getElements(segments[lastPseudoSegment] + '*', -1);
    for (ElementWithParent element : elements.getMatches())
      if (currentParents.contains(element.getParent()))
        ret.add(element);

    return ret;
  }
}
