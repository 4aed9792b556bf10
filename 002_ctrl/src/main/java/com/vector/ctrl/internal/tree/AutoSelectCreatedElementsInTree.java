/*
 * Selects tree elements that appeared since a recorded snapshot of the tree. A snapshot is taken
 * from the supplier when the tree gains focus, and it is dropped when focus moves elsewhere within
 * the same shell. autoSelect compares the recorded snapshot with a fresh one in a background job,
 * then selects on the UI thread the added elements that pass an optional filter. The job listens
 * to the viewer selection and cancels itself if the selection changes before it applies its own.
 * The fresh snapshot becomes the baseline for the next call.
 */
package com.vector.ctrl.internal.tree;

import com.vector.ctrl.StructuredViewerUtil;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

public class AutoSelectCreatedElementsInTree
{
    /**
     * Compares two instances of {@link TreeCtrlState} for which the first should be older than the second.
     * Returned elements can be filtered with an optional filter instance.
     */
    static class SelectCreatedElementsJob extends Job
    {
        private final TreeViewer treeViewer;
        private final TreeCtrlState previousState;
        private final TreeCtrlState currentState;
        private final Predicate<?> filter;
        
        /**
         * A selection change that arrives before the job selects anything detaches this listener
         * and cancels the job, so that selection is not replaced.
         */
        private final ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                SelectCreatedElementsJob.this.treeViewer.removeSelectionChangedListener(this);
                SelectCreatedElementsJob.this.cancel();
            }
        };
        
        
        SelectCreatedElementsJob(TreeViewer treeViewer, TreeCtrlState previousState, TreeCtrlState currentState, Predicate<?> filter)
        {
            super("Selecting newly created elements...");
            // INTERACTIVE priority lets the job run ahead of ordinary background jobs, because the
            // result is shown right away.
            setPriority(Job.INTERACTIVE);
            this.treeViewer = Objects.requireNonNull(treeViewer);
            this.previousState = Objects.requireNonNull(previousState);
            this.currentState = Objects.requireNonNull(currentState);
            this.filter = filter;
            // The listener is attached at construction, before scheduling, so selection changes
            // made while the job waits also cancel it.
            treeViewer.addSelectionChangedListener(selectionChangedListener);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            Collection<?> added;
            try
            {
                // If the comparison throws OperationCanceledException or InterruptedException, the
                // job ends as cancelled.
                added = previousState.compareWithNewState(currentState, monitor);
            }
            catch (OperationCanceledException | InterruptedException e)
            {
                return Status.CANCEL_STATUS;
            }
            
            if (added != null && !added.isEmpty())
            {
                // The filter is cast to Predicate<Object>, so it must accept every element type
                // the comparison returns, or a ClassCastException is thrown.
                final Object[] addedElems =
                    filter == null ? added.toArray() : added.stream().filter((Predicate<Object>) filter).toArray();
                // When the filter rejects every added element, nothing is selected and the
                // listener is detached.
                if (addedElems.length == 0)
                {
                    treeViewer.removeSelectionChangedListener(selectionChangedListener);
                    return Status.CANCEL_STATUS;
                }
                if (monitor.isCanceled())
                {
                    return Status.CANCEL_STATUS;
                }
                // accessing the SWT widgets may fail if they are already disposed
                Tree tree = treeViewer.getTree();
                try
                {
                    // asyncExec on a disposed display throws SWTException with
                    // ERROR_WIDGET_DISPOSED, which ends the job as cancelled; other codes are
                    // rethrown.
                    tree.getDisplay().asyncExec(() ->
                    {
                        // Together with the ASYNC_FINISH return value, the Job API requires the
                        // runnable to register its thread and later call done.
                        setThread(Thread.currentThread());
                        // Checked again because time passes before the runnable runs: the listener
                        // may have cancelled the job, or the tree may have been disposed.
                        if (monitor.isCanceled() || tree.isDisposed())
                        {
                            done(Status.CANCEL_STATUS);
                        }
                        else
                        {
                            // select the diff elements as separated second step
                            treeViewer.removeSelectionChangedListener(selectionChangedListener);
                            // The listener was detached first so that this selection does not
                            // cancel the job it comes from.
                            StructuredViewerUtil.revealAndSetSelection(treeViewer, new StructuredSelection(addedElems), true);
                            if (addedElems.length == 1)
                            {
                                // A single new element is also expanded one level to show its
                                // children.
                                treeViewer.expandToLevel(addedElems[0], 1);
                            }
                            done(Status.OK_STATUS);
                        }
                    });
                }
                catch (SWTException e)
                {
                    if (e.code == SWT.ERROR_WIDGET_DISPOSED)
                    {
                        return Status.CANCEL_STATUS;
                    }
                    throw e;
                }
                // The job counts as running until done is called inside the UI runnable.
                return ASYNC_FINISH;
            }
            // Nothing was added, so the listener is detached and no selection is made.
            treeViewer.removeSelectionChangedListener(selectionChangedListener);
            return Status.CANCEL_STATUS;
        }
    }
    
    private final TreeViewer treeViewer;
    private final Supplier<TreeCtrlState> stateGetter;
    /**
     * Baseline snapshot; null means no baseline, and autoSelect then does nothing.
     */
    private TreeCtrlState lastState;
    
    
    public AutoSelectCreatedElementsInTree(TreeViewer treeViewer, Supplier<TreeCtrlState> stateGetter)
    {
        this.treeViewer = Objects.requireNonNull(treeViewer);
        this.stateGetter = Objects.requireNonNull(stateGetter);
        treeViewer.getTree().addFocusListener(new FocusListener()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                // If focus moves to another shell, such as a dialog, the snapshot is kept for when
                // the user returns.
                if (Display.getCurrent().getActiveShell() == treeViewer.getTree().getShell())
                {
                    // only forget the last state if the focus moves within this shell
                    lastState = null;
                }
            }
            
            @Override
            public void focusGained(FocusEvent e)
            {
                lastState = stateGetter.get();
            }
        });
        
    }
    
    /**
     * Does nothing unless a previous state has been recorded.
     */
    public void autoSelect(final Predicate<?> filter)
    {
        // Two quick calls compare A with B and then B with C, because each call schedules its own
        // job and then makes the fresh snapshot the baseline.
        if (lastState != null)
        {
            TreeCtrlState currentState = stateGetter.get();
            Job j =
                new SelectCreatedElementsJob(treeViewer, lastState, currentState, filter);
            j.schedule();
            
            lastState = currentState;
        }
    }
    
}
