/*
 * Builds an ITreeBehavior for one tree viewer. quicktypeFilter and autoSelectNewElements store
 * optional parts, and build takes the first TreeCtrlState snapshot and returns the behaviour. Its
 * setNewInput and refresh update the viewer, take a fresh snapshot and, when auto-selection is
 * enabled, select the elements that were added. The supplier handed to auto-selection reads the
 * treeCtrlState field on each call, so it returns whatever snapshot build or applyState made last.
 */
package com.vector.ctrl.internal.tree;

import com.vector.ctrl.grid.filter.FilterControl;
import com.vector.ctrl.tree.ITreeBehavior;
import com.vector.ctrl.tree.ITreeBehaviorBuilder;

import java.util.Objects;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Implementation of {@link ITreeBehaviorBuilder}.
 */
public class TreeBehaviorBuilder implements ITreeBehaviorBuilder
{
    private final TreeViewer treeViewer;
    private TreeCtrlState treeCtrlState;
    private FilterControl filterCtrl;
    private TreeViewerFilter viewerFilter;
    private AutoSelectCreatedElementsInTree autoSelect;
    
    public TreeBehaviorBuilder(TreeViewer treeViewer)
    {
        this.treeViewer = Objects.requireNonNull(treeViewer);
    }
    
    @Override
    public ITreeBehaviorBuilder quicktypeFilter(FilterControl filterCtrl)
    {
        this.filterCtrl = Objects.requireNonNull(filterCtrl);
        // clearQuicktypeFilter uses this filter, so it needs quicktypeFilter to have been called;
        // otherwise viewerFilter is null.
        this.viewerFilter = new TreeViewerFilter();
        return this;
    }
    
    @Override
    public ITreeBehaviorBuilder autoSelectNewElements()
    {
        // keep state of tree
        autoSelect = new AutoSelectCreatedElementsInTree(treeViewer, () -> treeCtrlState);
        return this;
    }
    
    @Override
    public ITreeBehavior build()
    {
        treeCtrlState = new TreeCtrlState(treeViewer, filterCtrl, viewerFilter);
        return new ITreeBehavior()
        {
            @Override
            public void setNewInput(Object input, Predicate<?> filter)
            {
                // get expansion state of treeviewer
                TreePath[] expandedTreePaths = treeViewer.getExpandedTreePaths();
                // set input
                treeViewer.setInput(input);
                // restore treePaths
                treeViewer.setExpandedTreePaths(expandedTreePaths);
                applyState(filter);
            }
            
            @Override
            public void refresh(Predicate<?> filter)
            {
                treeViewer.refresh();
                applyState(filter);
            }
            
            private void applyState(Predicate<?> filter)
            {
                // A filter only applies to auto-selection, so passing one without
                // autoSelectNewElements throws IllegalArgumentException.
                if (filter != null && autoSelect == null)
                {
                    throw new IllegalArgumentException();
                }
                // The new snapshot reflects the refreshed viewer; autoSelect fetches it through
                // the supplier as the current state and compares it with the previous baseline.
                treeCtrlState = new TreeCtrlState(treeViewer, filterCtrl, viewerFilter);
                if (autoSelect != null)
                {
                    autoSelect.autoSelect(filter);
                }
            }
            
            @Override
            public void clearQuicktypeFilter()
            {
                viewerFilter.clear();
            }
            
        };
    }
    
}
