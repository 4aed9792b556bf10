/*
 * Wraps an IAssistantPage as a JFace wizard page, builds the following pages on demand, and runs
 * their long work in a background Job while the dialog shows progress. During createControl the
 * wrapped page receives a fresh AssistantPageSpecification, and next() and finish() record the
 * page function, the input suppliers and the finish supplier in fields of this object.
 * validatePage evaluates those registrations to set the flippable and finishable flags that drive
 * the wizard buttons. getNextPage evaluates the suppliers and compares the result with the inputs
 * of the existing following page to decide whether to reuse it, rebuild it or create it.
 * runWithProgress disables the dialog's buttons and page controls, blocks closing, runs the work
 * off the UI thread and restores everything on the UI thread.
 */
package com.vector.ctrl.assistant.internal;

import com.google.common.collect.ImmutableList;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantPageSpecification;
import com.vector.davinci.util.base.VUtil;
import com.vector.davinci.util.function.LambdaUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AssistantPage extends WizardPage {

    private static final String UNKNOWN_VALUE = "<Unknown Value>";

    /**
     * Replaced on every createControl, and set to null when getNextPage gives this page new
     * inputs.
     */
    private AssistantPageSpecification pageSpec;
    private IAssistantPage<?> assistantPage;
    /**
     * Passed unchanged to every following page and to each specification.
     */
    private final boolean nested;
    /**
     * Supplier values of the previous page at the time this page was made or reset; getNextPage
     * compares against them to decide whether to reuse this page.
     */
    private List<?> inputs;

    /**
     * Registered at most once per page creation by next(); applied with a NullProgressMonitor
     * during validation and with progress when the next page is built.
     */
    private Function<IProgressMonitor, ? extends IAssistantPage<?>> pageFunction;
    private Supplier<?>[] suppliers;
    private Supplier<? extends Function<IProgressMonitor, ?>> finishSupplier;
    /**
     * Cached results of the last validatePage; they keep their previous value when evaluation
     * throws.
     */
    private boolean finishable;
    private boolean flippable;
    private boolean finishWithoutCancel = false;

    /**
     * Non-null once createControl has registered page-change handling; setWizard clears it so the
     * handling is registered again for a new wizard.
     */
    private IPageChangingListener pageChangingListener;
    private List<Runnable> pageHideActions;

    public AssistantPage(IAssistantPage<?> assistantPage, boolean nested, List<?> inputs) {
        super("");
        this.assistantPage = Objects.requireNonNull(assistantPage);
        this.nested = nested;
        this.inputs = inputs;
    }

    public IAssistantPage<?> getAssistantPage() {
        return assistantPage;
    }

    /**
     * Evaluates the finish supplier and then the page function and returns the first exception
     * message, or null when both succeed; if the finish supplier throws, the page function is not
     * evaluated. For example, a finish supplier returning null leaves finishable false, so
     * canFinish answers false.
     */
    String validatePage() {
        if (finishSupplier != null) {
            try {
                finishable = finishSupplier.get() != null;
            } catch (RuntimeException e) {
                return AssistantPageSpecification.getMessageFromException(e, UNKNOWN_VALUE);
            }
        }

        if (pageFunction != null) {
            try {
                flippable = pageFunction.apply(new NullProgressMonitor()) != null;
            } catch (RuntimeException e) {
                return AssistantPageSpecification.getMessageFromException(e, UNKNOWN_VALUE);
            }
        }

        return null;
    }

    @Override
    public boolean canFlipToNextPage() {
        return flippable && isPageComplete();
    }

    public boolean canFinish() {
        return finishable && isPageComplete();
    }

    @Override
    public Wizard getWizard() {
        return (Wizard) super.getWizard();
    }

    protected Dialog getDialog() {
        return (Dialog) getContainer();
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Disable the back button if the specification asks for it.
        return pageSpec.getDisableBackButton().getAsBoolean() ? null : super.getPreviousPage();
    }

    /**
     * Supplier values are evaluated on every call, and Iterable values are copied into
     * ImmutableLists so equals compares their contents at this moment. For example, values "a" and
     * a list [1, 2] give ["a", ImmutableList[1, 2]]; if that equals the following page's inputs,
     * the page is reused.
     */
    @Override
    public AssistantPage getNextPage() {
        AssistantPage nextPage = (AssistantPage) super.getNextPage();

        // Evaluate the suppliers to get the inputs of the next page.
        List list = Arrays.stream(suppliers).map(Supplier::get)
            .map(o -> o instanceof Iterable ? ImmutableList.copyOf((Iterable) o) : o)
            .collect(Collectors.toCollection(ArrayList::new));

        if (nextPage == null) {
            // Next page doesn't exist; create it.
            IAssistantPage<?> assistantPage = createAssistantPage();

            if (assistantPage != null) {
                nextPage = new AssistantPage(assistantPage, nested, list);
                getWizard().addPage(nextPage);
            }
        } else if (suppliers.length != 0 && list.equals(nextPage.inputs)) {
            // Suppliers unchanged; just return the existing page.
        } else {
            // Inputs have changed; mark next page as dirty with new inputs.
            nextPage.inputs = list;
            // Clearing the registrations makes canFinish and canFlipToNextPage false until the
            // page is built again.
            nextPage.pageFunction = null;
            nextPage.suppliers = null;
            nextPage.finishSupplier = null;
            nextPage.finishable = false;
            nextPage.flippable = false;
            nextPage.pageSpec = null;
            nextPage.pageHideActions = null;

            // Disposing the control leaves getControl() null, so the page is created again for the
            // new inputs when shown.
            if (nextPage.getControl() != null) {
                nextPage.resetControl();
            }

            // Uses this page's pageFunction, which builds the content of the following page.
            nextPage.assistantPage = createAssistantPage();

            // Returning null prevents forward travel.
            if (nextPage.assistantPage == null) {
                return null;
            }
        }

        return nextPage;
    }

    /**
     * Runs the page function through the specification's progress runner with its default
     * cancellation and casts the result.
     */
    private IAssistantPage<Object> createAssistantPage() {
        return (IAssistantPage<Object>)
            VUtil.<IAssistantPage<Object>>uncheckedCast(pageSpec.runWithProgress(pageFunction, pageSpec.defaultCancellation()));
    }

    private void runPageHideActions() {
        if (pageHideActions != null) {
            pageHideActions.forEach(Runnable::run);
        }
    }

    /**
     * Requires a registered finish supplier. Because the work runs with sync set, this returns
     * only after the job has ended and the UI queue is drained; it answers false when the failure
     * or cancellation handler ran, and always true for finishWithoutCancel, where that handler is
     * null.
     */
    public boolean finish(Consumer<Object> resultHandler) {
        // A one-element array lets the cancellation lambda write the result.
        boolean[] retval = new boolean[] {true};

        pageSpec.showErrors();

        runWithProgress(finishSupplier.get(), resultHandler, finishWithoutCancel ? null : () -> retval[0] = false, true);

        return retval[0];
    }

    public void resetControl() {
        getControl().dispose();
        setControl(null);
    }

    /**
     * Allowed once per page creation. When the wizard would otherwise hide Back and Next, it
     * forces them and rebuilds the dialog's button bar by calling the protected
     * Dialog.createButtonBar reflectively.
     */
    protected void next(Function<IProgressMonitor, ? extends IAssistantPage<?>> pageFunction, Supplier<?>... suppliers) {
        if (this.pageFunction != null) {
            throw new MethodHasAlreadyBeenCalledException("next()");
        }

        this.pageFunction = pageFunction;
        this.suppliers = Arrays.copyOf(suppliers, suppliers.length);

        Wizard wizard = getWizard();

        if (!wizard.needsPreviousAndNextButtons()) {
            wizard.setForcePreviousAndNextButtons(true);

            Dialog dialog = getDialog();
            Composite buttonBarParent = dialog.buttonBar.getParent();

            // The old bar is disposed first so the rebuilt one takes its place in the same parent.
            dialog.buttonBar.dispose();

            Method createButtonBar;

            try {
                createButtonBar = Dialog.class.getDeclaredMethod("createButtonBar", Composite.class);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }

            // The original accessibility is restored in the finally block.
            boolean isAccessible = createButtonBar.isAccessible();

            if (!isAccessible) {
                createButtonBar.setAccessible(true);
            }

            try {
                dialog.buttonBar = (Control) createButtonBar.invoke(dialog, buttonBarParent);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            } finally {
                if (!isAccessible) {
                    createButtonBar.setAccessible(false);
                }
            }

            // Lays out the parent and its descendants so the new button bar is sized and shown.
            buttonBarParent.layout(true, true);
        }
    }

    void finish(Supplier<? extends Function<IProgressMonitor, ?>> finishSupplier) {
        if (this.finishSupplier != null) {
            throw new MethodHasAlreadyBeenCalledException("finish()");
        }

        this.finishSupplier = finishSupplier;
    }

    /**
     * A null cancellation handler in finish() hides the cancel control and makes finish() return
     * true.
     */
    void finishWithoutCancel(Supplier<? extends Function<IProgressMonitor, ?>> finishSupplier) {
        finish(finishSupplier);
        finishWithoutCancel = true;
    }

    /**
     * Calls getNextPage, so it may create or rebuild the following page; null means no finish is
     * possible. The returned function runs on the job thread, so it builds the following page's
     * control on the UI thread with syncExec, which lets that page register its finish supplier,
     * and then applies that finish function with the same monitor.
     */
    private Function<IProgressMonitor, ?> nextPageFinishFunction() {
        AssistantPage nextPage = getNextPage();

        if (nextPage == null) {
            return null;
        } else {
            return monitor -> {
                AtomicReference<Supplier<? extends Function<IProgressMonitor, ?>>> atomicReference =
                        new AtomicReference<>();

                getShell().getDisplay().syncExec(() -> {
                    AssistantPage next = getNextPage();

                    if (next.getControl() == null) {
                        next.createControl(pageSpec.getParent());
                    }

                    atomicReference.set(next.finishSupplier);
                });

                return ((Function) atomicReference.get().get()).apply(monitor);
            };
        }
    }

    /**
     * Finishing this page runs the finish function of the following page, built with its default
     * content.
     */
    void finishWithNextDefaults() {
        finish((Supplier<Function<IProgressMonitor, ?>>) this::nextPageFinishFunction);
    }

    @Override
    public void createControl(Composite parent) {
        // Registered once per wizard. The shell dispose listener runs hide actions when the dialog
        // closes while this page is shown; leaving the page runs them and detaches that listener,
        // and entering the page attaches it again.
        if (pageChangingListener == null) {
            Dialog dialog = getDialog();
            Listener listener = event -> runPageHideActions();

            dialog.getShell().addListener(SWT.Dispose, listener);

            if (dialog instanceof WizardDialog) {
                pageChangingListener = event -> {
                    if (event.getCurrentPage() == this) {
                        runPageHideActions();
                        dialog.getShell().removeListener(SWT.Dispose, listener);
                    } else if (event.getTargetPage() == this) {
                        dialog.getShell().addListener(SWT.Dispose, listener);
                    }
                };

                ((WizardDialog) dialog).addPageChangingListener(pageChangingListener);
            }
        }

        // A plain composite becomes the page control and the parent handed to the specification.
        setControl(new Composite(parent, SWT.NONE));

        // Clear what a previous creation of the page registered.
        pageFunction = null;
        suppliers = null;
        finishSupplier = null;
        pageHideActions = null;

        // A new specification for each creation; the wrapped page builds into it and registers its
        // actions, then an initial validation runs.
        pageSpec = new AssistantPageSpecification(this, (Composite) getControl(), nested);
        assistantPage.createPage(pageSpec.getParent(), (IAssistantPageSpecification) VUtil.uncheckedCast(pageSpec));
        pageSpec.validatePage(null);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible || isControlCreated()) {
            super.setVisible(visible);
        }
    }

    @Override
    public void setWizard(IWizard newWizard) {
        pageChangingListener = null;
        super.setWizard(newWizard);
    }

    /**
     * Actions run when the page is left or the dialog shell is disposed; the list is created
     * lazily and null actions are rejected.
     */
    public void onPageHide(Runnable runnable) {
        if (pageHideActions == null) {
            pageHideActions = new ArrayList<>(1);
        }

        pageHideActions.add(Objects.requireNonNull(runnable));
    }

    /**
     * Requires a WizardDialog container.
     */
    protected void updateTitleAndButtons() {
        WizardDialog dialog = (WizardDialog) getDialog();

        dialog.updateTitleBar();
        dialog.updateButtons();
    }

    /**
     * With nothing excluded it returns an empty set, so every enabled control matches and gets
     * disabled. Otherwise the set holds basePage and each excluded control with its ancestors, so
     * the disabling walk descends through those ancestors instead of disabling the whole branch.
     */
    private static Collection<Control> getControlsToKeepEnabled(Composite basePage,
            Object[] excludedObjects) {
        if (excludedObjects.length == 0) {
            return Collections.emptySet();
        }

        Collection<Control> controlsToKeepEnabled = new HashSet<>();

        controlsToKeepEnabled.add(basePage);

        for (Object excludedObject : excludedObjects) {
            if (excludedObject instanceof Control) {
                addAncestors((Control) excludedObject, controlsToKeepEnabled);
            } else {
                // A non-Control object stands for its first declared NatTable field;
                // findAny().get() throws NoSuchElementException when there is none.
                Field field = Arrays.stream(excludedObject.getClass().getDeclaredFields())
                    .filter(f -> NatTable.class.isAssignableFrom(f.getType())).findAny().get();

                field.setAccessible(true);

                try {
                    addAncestors((Control) field.get(excludedObject), controlsToKeepEnabled);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return controlsToKeepEnabled;
    }

    /**
     * Walks up the parent chain and stops at the first control already in the set, such as
     * basePage, so shared ancestors are added only once.
     */
    private static void addAncestors(Control child, Collection<Control> controlsToKeepEnabled) {
        do {
            if (!controlsToKeepEnabled.add(child)) {
                break;
            }

            child = child.getParent();
        } while (true);
    }

    /**
     * Depth-first over the children: disabled controls are skipped with their descendants, so they
     * are not re-enabled later, and matching controls are disabled and returned without descending
     * into them. The stream is lazy, so nothing is disabled until the caller collects it.
     */
    private static Stream<Control> findEnabledMatching(Composite parent, Predicate<? super Control> predicate) {
        return Arrays.stream(parent.getChildren()).flatMap(child -> {
            if (!child.isEnabled()) {
                return Stream.empty();
            } else if (predicate.test(child)) {
                child.setEnabled(false);

                return Stream.of(child);
            } else if (child instanceof Composite) {
                return findEnabledMatching((Composite) child, predicate);
            } else {
                return Stream.empty();
            }
        });
    }

    /**
     * Reads a private WizardDialog field by name and wraps a missing field or denied access in
     * RuntimeException.
     */
    private static <T, U> T getDialogField(Dialog dialog, String name) {
        Field field;

        try {
            field = WizardDialog.class.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }

        field.setAccessible(true);

        try {
            return VUtil.uncheckedCast(field.get(dialog));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks the cause chain to the first non-empty localized message. For example, an exception
     * without a message caused by one with "disk full" gives "disk full"; a null throwable or a
     * chain with no message gives "Cancelled".
     */
    protected static String getMessage(Throwable t) {
        String message = null;

        while ((message == null || message.isEmpty()) && t != null) {
            message = t.getLocalizedMessage();

            t = t.getCause();
        }

        return message == null || message.isEmpty() ? "Cancelled" : message;
    }

    /**
     * Must be called on the UI thread. Work runs in a system Job; on success the controls are
     * restored and successHandler receives the result on the UI thread, while on failure or
     * cancellation an error message is reported and cancellationHandler runs.
     */
    protected <T> void runWithProgress(Function<IProgressMonitor, T> runnable,
            Consumer<? super T> successHandler, Runnable cancellationHandler, boolean sync,
            Object... controlsOrNatTablesToKeepEnabled) {
        Dialog dialog = getDialog();
        Shell shell = dialog.getShell();
        Display display = shell.getDisplay();
        // Remembered so focus can be restored after the controls are enabled again.
        Control initialFocus = display.getFocusControl();

        // Disable buttons.
        List<Control> controlsToReenable = findEnabledMatching((Composite) dialog.buttonBar, Button.class::isInstance).collect(Collectors.toCollection(ArrayList::new));

        // Disable the controls in the page, except those to keep enabled.
        Composite pageContainer = getDialogField(dialog, "pageContainer");

        // Controls already disabled are not collected, so only controls disabled here are
        // re-enabled.
        controlsToReenable.addAll(
            findEnabledMatching(pageContainer,
                LambdaUtil.isFalse(getControlsToKeepEnabled(pageContainer, controlsOrNatTablesToKeepEnabled)::contains))
                .collect(Collectors.toList()));

        // Block closing the shell, ahead of its existing close listeners.
        ProgressMonitorPart progressMonitorPart = getDialogField(dialog, "progressMonitorPart");
        // Removing and re-adding the existing close listeners puts the veto listener first.
        Listener[] shellCloseListeners = shell.getListeners(SWT.Close);

        Arrays.stream(shellCloseListeners).forEach(listener -> shell.removeListener(SWT.Close, listener));

        Listener listener = event -> {
            // Veto the close and hide it from the other close listeners.
            event.type = SWT.None;
            event.doit = false;
        };

        shell.addListener(SWT.Close, listener);

        Arrays.stream(shellCloseListeners).forEach(e -> shell.addListener(SWT.Close, e));

        // Hides the progress monitor and restores the disabled controls and the focus.
        Runnable endProgressMonitor = () -> {
            // Once the shell is gone there is nothing to restore.
            if (shell.isDisposed()) {
                return;
            }

            shell.removeListener(SWT.Close, listener);

            if (!progressMonitorPart.isDisposed()) {
                progressMonitorPart.setVisible(false);
            }

            for (Control control : controlsToReenable) {
                if (!control.isDisposed()) {
                    control.setEnabled(true);
                }
            }

            if (initialFocus != null && !initialFocus.isDisposed()) {
                initialFocus.forceFocus();
            }
        };

        // Engage or disengage the cancellation button.
        if (cancellationHandler == null) {
            progressMonitorPart.removeFromCancelComponent(null);
        } else {
            progressMonitorPart.attachToCancelComponent(null);
        }

        // Engage the progress monitor.
        progressMonitorPart.setVisible(true);

        // Wraps the progress monitor part for use from the background job.
        ProgressMonitorWrapper progressMonitorWrapper = new ProgressMonitorWrapper(progressMonitorPart);

        // A system job named after the shell title.
        Job job = new Job(shell.getText()) {
            {
                setSystem(true);
            }

            // Also used for cancellation with a null throwable, which reports the message
            // "Cancelled".
            private void reportFailure(Throwable t) {
                display.asyncExec(() -> {
                    // Turn off progress monitor.
                    endProgressMonitor.run();

                    String message = AssistantPage.getMessage(t);

                    if (message != null) {
                        pageSpec.messageDetected(IMessageProvider.ERROR, message);
                    }

                    if (cancellationHandler != null) {
                        cancellationHandler.run();
                    }
                });
            }

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                progressMonitorWrapper.setBackgroundThreadMonitor(monitor);

                T result;

                try {
                    // Catches every Throwable, including errors, so the UI is always restored.
                    result = runnable.apply(progressMonitorWrapper);
                } catch (Throwable t) {
                    // Report the failure on the UI thread.
                    reportFailure(t);
                    return Status.CANCEL_STATUS;
                }

                // Checked after the work returns, so a cancelled run discards a result it
                // produced.
                if (progressMonitorWrapper.isCanceled()) {
                    reportFailure(null);
                    return Status.CANCEL_STATUS;
                }

                display.asyncExec(() -> {
                    // Turn off progress monitor.
                    endProgressMonitor.run();

                    // Perform the supplied success action.
                    successHandler.accept(result);
                });

                return Status.OK_STATUS;
            }
        };

        job.schedule();

        // Sleeps until events arrive and drains the queue until the job ends; the final drain runs
        // the runnable the job queued with asyncExec just before finishing, so the handlers have
        // run on return.
        if (sync) {
            // Join and pump the event queue.
            while (job.getState() != Job.NONE) {
                display.sleep();

                while (display.readAndDispatch()) {
                    // Do nothing.
                }
            }

            while (display.readAndDispatch()) {
                // Do nothing.
            }
        }
    }
}
