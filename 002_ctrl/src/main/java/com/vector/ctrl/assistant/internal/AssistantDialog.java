package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.internal.Activator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Wizard dialog of an assistant, which stores its bounds in a dialog settings section.
 * 
 */
public class AssistantDialog extends WizardDialog
{
    /** The section name to save/load data. */
    private final String dialogSettingsSectionName;
    /** The minimum size of the dialog. */
    private Point initialSize;
    /** An optional, additional help ID. */
    private String optionalContextHelpId;
    /** How to persist bounds. */
    private int boundsPersistencyStrategy;

    /**
     * @param parWizard
     *            The wizard.
     * @param parDialogSettingsSectionName
     *            The section name to save/load data.
     */
    public AssistantDialog(IWizard parWizard, String parDialogSettingsSectionName)
    {
        // The dialog starts without a parent shell; init() may supply one later.
        super((Shell) null, parWizard);

        this.dialogSettingsSectionName = parDialogSettingsSectionName;
    }

    /**
     * Initialise the dialog with data from the <code>spec</code>.
     *
     * @param spec
     *            The specification.
     */
    public void init(AssistantSpecification<?> spec)
    {
        // Without a parent shell in the spec, the dialog stays unparented.
        Shell parentShell_ = spec.getParentShell();
        if (parentShell_ != null)
        {
            setParentShell(parentShell_);
        }
        initialSize = spec.getInitialSize();

        optionalContextHelpId = spec.getHelpContextId();
        // Help is offered only for a non-null, non-empty context id; configureShell relies on this
        // before registering the id.
        setHelpAvailable(optionalContextHelpId != null && !optionalContextHelpId.isEmpty());

        boundsPersistencyStrategy = spec.getBoundsPersistencyStrategy();
    }

    /**
     * @param parCreateMissingSection
     *            {@code true} if the section shall be created if missing, {@code false} otherwise.
     * @return The {@link IDialogSettings} section.
     */
    private IDialogSettings getDialogSettingsSection(boolean parCreateMissingSection)
    {
        IDialogSettings result = null;
        IDialogSettings settings = Activator.getDefault().getDialogSettings();

        if (settings != null)
        {
            result = settings.getSection(dialogSettingsSectionName);

            // Without creation the result may be null when the section is missing. It is always
            // null when the plugin has no dialog settings.
            if (!parCreateMissingSection)
            {
                // Just return current section
            }
            else if (result == null)
            {
                // Section does not exist yet -> create one
                result = settings.addNewSection(dialogSettingsSectionName);
            }
            else
            {
                // Just return section that exists
            }
        }

        return result;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings()
    {
        // The section is created on first use, so bounds can be stored the first time the dialog
        // closes.
        return getDialogSettingsSection(true);
    }

    @Override
    protected int getDialogBoundsStrategy()
    {
        return boundsPersistencyStrategy;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);

        if (initialSize != null)
        {
            // The spec's initial size also acts as the minimum size, so the user cannot shrink the
            // dialog below it.
            shell.setMinimumSize(initialSize);
        }

        if (isHelpAvailable())
        {
            IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
            helpSystem.setHelp(shell, optionalContextHelpId);
        }
    }

    @Override
    protected Point getInitialSize()
    {
        Point result = null;

        // The spec's size applies only while no settings section exists yet, i.e. before bounds
        // were ever stored. After that the stored bounds win.
        if ((initialSize != null) && (getDialogSettingsSection(false) == null))
        {
            result = initialSize;
        }
        else
        {
            result = super.getInitialSize();
        }

        return result;
    }

    @Override
    protected void backPressed()
    {
        // The cast requires every previous page to be an AssistantPage. Its control is reset
        // before navigating back to it.
        final AssistantPage previous = (AssistantPage) getCurrentPage().getPreviousPage();
        previous.resetControl();

        super.backPressed();
    }
}
