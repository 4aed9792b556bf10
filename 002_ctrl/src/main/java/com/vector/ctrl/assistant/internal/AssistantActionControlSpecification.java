package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.assistant.IAssistantActionControlSpecification;
import com.vector.ctrl.grid.GridControl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

/**
 * See {@link IAssistantActionControlSpecification}.
 * 
 */
public class AssistantActionControlSpecification<T> implements IAssistantActionControlSpecification
{
    /** The GridControl. */
    private final GridControl<T> gridControl;
    /** Will be called to get the collection. Is used to update the GridControl. */
    private final Supplier<? extends Collection<? extends T>> getter;
    /** The manager this action control shall be created on. */
    private final IContributionManager manager;
    /** The toolbarManager needed to update it. */
    private final IContributionManager toolbarManager;
    /** The AssistantPage this action control is on. */
    private final AssistantPageSpecification pageSpecification;

    /** The label of the action. */
    private String name;
    /** The tooltip of the action. */
    private String tooltipText;
    /** The image of the action. */
    private ImageDescriptor image;
    /** The action to call when the user triggers the action. */
    private Runnable action;
    /** The enabled state of the action. */
    private Supplier<String> enabledSupplier;

    /** The time to wait until the assistant updates the toolbar after modifying the grid. */
    private static final int TIMER_DELAY = 100;

    /**
     * @param parGridControl
     *            The GridControl.
     * @param parGetter
     *            Will be called to get the collection. Is used to update the GridControl.
     * @param parManager
     *            The manager this action control shall be created on.
     * @param parToolbarManager
     *            The toolbarManager needed to update it.
     * @param parPageSpecification
     *            The AssistantPage this action control is on.
     */
    public AssistantActionControlSpecification(GridControl<T> parGridControl,
            Supplier<? extends Collection<? extends T>> parGetter, IContributionManager parManager,
            IContributionManager parToolbarManager, AssistantPageSpecification parPageSpecification)
    {
        // The toolbar manager is the only argument allowed to be null; the deferred toolbar
        // refresh skips it then.
        gridControl = Objects.requireNonNull(parGridControl);
        getter = Objects.requireNonNull(parGetter);
        manager = Objects.requireNonNull(parManager);
        toolbarManager = parToolbarManager;
        pageSpecification = Objects.requireNonNull(parPageSpecification);
    }

    @Override
    public IAssistantActionControlSpecification label(String parLabel)
    {
        // Each setter may be called at most once; a repeated call throws instead of overwriting. A
        // null label fails on isEmpty().
        if (name != null)
        {
            throw new MethodHasAlreadyBeenCalledException("label()");
        }
        if (parLabel.isEmpty())
        {
            throw new IllegalArgumentException();
        }

        name = parLabel;
        return this;
    }

    @Override
    public IAssistantActionControlSpecification tooltip(String parTooltip)
    {
        if (tooltipText != null)
        {
            throw new MethodHasAlreadyBeenCalledException("text()");
        }
        if (parTooltip.isEmpty())
        {
            throw new IllegalArgumentException();
        }

        tooltipText = parTooltip;
        return this;
    }

    @Override
    public IAssistantActionControlSpecification image(ImageDescriptor parImage)
    {
        if (image != null)
        {
            throw new MethodHasAlreadyBeenCalledException("image()");
        }

        image = Objects.requireNonNull(parImage);
        return this;
    }

    @Override
    public IAssistantActionControlSpecification action(Runnable parAction)
    {
        if (action != null)
        {
            throw new MethodHasAlreadyBeenCalledException("action()");
        }

        action = Objects.requireNonNull(parAction);
        return this;
    }

    @Override
    public IAssistantActionControlSpecification isEnabled(Supplier<String> parEnabledSupplier)
    {
        if (enabledSupplier != null)
        {
            throw new MethodHasAlreadyBeenCalledException("isEnabled()");
        }

        enabledSupplier = Objects.requireNonNull(parEnabledSupplier);
        return this;
    }

    /**
     * Creates the action on the given manager.
     */
    public void create()
    {
        // Menu entries need a label and toolbar entries need an image. The action is required in
        // both cases.
        if (manager instanceof IMenuManager)
        {
            if ((name == null) || (action == null))
            {
                throw new IllegalStateException("label and action must be specified");
            }
        }
        else if ((image == null) || (action == null))
        {
            throw new IllegalStateException("image and action must be specified");
        }

        // Name or image may be null here, depending on which one the manager kind required.
        Action newAction = new Action(name, image)
        {
            @Override
            public boolean isEnabled()
            {
                // Without a supplier the action is always enabled and keeps whatever tooltip it
                // has.
                if (enabledSupplier == null)
                {
                    return true;
                }

                // A null result means enabled and restores the configured tooltip. Any non-null
                // result disables the action.
                String errorText = enabledSupplier.get();
                if (errorText == null)
                {
                    setToolTipText(tooltipText);
                    return true;
                }
                else
                {
                    // An empty error text disables the action without replacing the tooltip. A
                    // non-empty text is shown as the tooltip instead.
                    if (!errorText.isEmpty())
                    {
                        setToolTipText(errorText);
                    }
                    return false;
                }
            }

            @Override
            public void run()
            {
                action.run();

                // The collection is fetched again after the action ran, so the grid shows the
                // state the action produced.
                updateGridAndToolbar(gridControl, getter.get(), toolbarManager, pageSpecification);
            }
        };
        newAction.setToolTipText(tooltipText);

        manager.add(newAction);
    }

    /**
     * Updates the Grid and the ToolbarManager of the given parameters. This shall be called to make sure the toolbar shows the
     * correct enablement.
     * 
     * @param <T>
     *            The type of the elements.
     * @param parGridControl
     *            The GridControl to update.
     * @param parCollection
     *            The collection to show the GridControl with.
     * @param parToolbarManager
     *            The toolbar bar to update.
     * @param parPageSpecification
     *            The AssistantPage this action control is on.
     */
    static <T> void updateGridAndToolbar(GridControl<T> parGridControl, Collection<? extends T> parCollection,
            IContributionManager parToolbarManager, AssistantPageSpecification parPageSpecification)
    {
        AssistantPageControlBuilder.updateGrid(parGridControl, parCollection);

        // The toolbar refresh is deferred by TIMER_DELAY ms (100) on the UI thread, so item
        // enablement is re-read after the grid update has settled.
        Display.getDefault().timerExec(TIMER_DELAY, () ->
        {
            // With a null toolbar manager this yields an empty stream, so nothing is updated.
            Optional.ofNullable(parToolbarManager).map(IContributionManager::getItems).map(Arrays::stream).orElseGet(Stream::empty)
                    .forEach(IContributionItem::update);
        });

        // Page validation runs immediately, before the deferred toolbar refresh.
        parPageSpecification.validatePage();
    }
}
