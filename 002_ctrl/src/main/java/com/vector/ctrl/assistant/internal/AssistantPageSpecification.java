/*
 * Builds the widgets and validation of one assistant page and forwards page settings to an
 * AssistantPage, which may be null, in which case the page calls are skipped. Each editable widget
 * factory binds a getter and a setter: the getter supplies the start value, and user edits go
 * through setValue, which calls the setter and then revalidates the page. All validators share one
 * ordered list. validatePage runs them in order, keeps the highest severity, stops at the first
 * error and finally asks the page itself. The errorsShown flag decides whether messages and
 * decorations are shown, and it is switched on by any edit or explicit revalidation.
 */
package com.vector.ctrl.assistant.internal;

import com.google.common.base.Strings;
import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.cfg.util.eclipseruntime.IResultStatus;
import com.vector.cfg.util.eclipseruntime.ResultStatus;
import com.vector.ctrl.HyperlinkSupportedText;
import com.vector.ctrl.TextCtrlUpdateListener;
import com.vector.ctrl.assistant.IAssistantCollectionControlSpecification;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantPageSpecification;
import com.vector.ctrl.assistant.IAssistantPageValidation;
import com.vector.ctrl.assistant.IAssistantSelectionControlSpecification;
import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.TextControlHint;
import com.vector.davinci.util.base.VUtil;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.databinding.swt.WidgetSideEffects;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AssistantPageSpecification implements IAssistantPageSpecification<Object> {
    /**
     * Template for getMessageFromException, where {0} is the value that failed to parse.
     */
    static final String VALUE_COULD_NOT_BE_PARSED_TO_NUMBER = "\"{0}\" could not be parsed to number.";
    /**
     * Sentinel setter compared by identity: factories given this instance disable the widget
     * instead of binding it, and calling it throws. It is a raw type so readOnly can hand it out
     * as a Consumer of any type.
     */
    static final Consumer READ_ONLY = x -> {
        throw new UnsupportedOperationException();
    };
    private static final Runnable NO_OP = () -> {};
    /**
     * Kept in registration order, which matters because validatePage reports the first error it
     * meets. Entries tied to a control are removed when that control is disposed.
     */
    private final List<Validator> validators = new ArrayList<>();
    private final AssistantPage assistantPage;
    private final Composite composite;
    /**
     * While false, validation still sets page completeness, but no message or decoration is shown,
     * so an untouched page stays quiet.
     */
    private boolean errorsShown;
    /**
     * Defaults to false, so the back button stays enabled until disableBackButton replaces the
     * supplier.
     */
    private BooleanSupplier disableBackButtonSupplier = Boolean.FALSE::booleanValue;

    /**
     * assistantPage may be null and every use below checks for that; composite must not be null.
     */
    public AssistantPageSpecification(AssistantPage assistantPage, Composite composite, boolean errorsShown) {
        this.assistantPage = assistantPage;
        this.composite = Objects.requireNonNull(composite);
        this.errorsShown = errorsShown;
    }

    protected void showErrors() {
        this.errorsShown = true;
    }

    /**
     * Page-level validators have no control and stay registered for the life of this object.
     */
    void addValidator(Validator validator) {
        this.validators.add(validator);
        Control control = validator.getControl();
        if (control != null) {
            control.addDisposeListener(e -> validators.remove(validator));
        }
    }

    Composite getParent() {
        return composite;
    }

    /**
     * The fluent page settings below change the page only when one exists; without a page they do
     * nothing and still return this for chaining.
     */
    @Override
    public IAssistantPageSpecification<Object> title(String title) {
        if (assistantPage != null) {
            assistantPage.setTitle(title);
        }
        return this;
    }

    @Override
    public IAssistantPageSpecification<Object> description(String description) {
        if (assistantPage != null) {
            assistantPage.setDescription(description);
        }
        return this;
    }

    @Override
    public IAssistantPageSpecification<Object> image(ImageDescriptor data) {
        if (assistantPage != null) {
            assistantPage.setImageDescriptor(data);
        }
        return this;
    }

    @Override
    public IAssistantPageSpecification<Object> next(Function<IProgressMonitor, ? extends IAssistantPage<? extends Object>> nextPageCreator,
            Supplier<?>... propertiesToUpdate) {
        if (assistantPage != null) {
            assistantPage.next(nextPageCreator, propertiesToUpdate);
        }
        return this;
    }

    @Override
    public IAssistantPageSpecification<Object> finish(Supplier<? extends Function<IProgressMonitor, ? extends Object>> finishOperation) {
        if (assistantPage != null) {
            assistantPage.finish(finishOperation);
        }
        return this;
    }

    @Override
    public IAssistantPageSpecification<Object> finishWithoutCancel(Supplier<? extends Function<IProgressMonitor, ? extends Object>> finishWithoutCancelOperation) {
        if (assistantPage != null) {
            assistantPage.finishWithoutCancel(finishWithoutCancelOperation);
        }
        return this;
    }

    @Override
    public IAssistantPageSpecification<Object> finishWithNextDefaults() {
        if (assistantPage != null) {
            assistantPage.finishWithNextDefaults();
        }
        return this;
    }

    @Override
    public IAssistantPageSpecification<Object> onPageHide(Runnable runnable) {
        if (assistantPage != null) {
            assistantPage.onPageHide(runnable);
        }
        return this;
    }

    @Override
    public <T> Consumer<T> readOnly() {
        return READ_ONLY;
    }

    /**
     * Null exception gives null. An empty or missing message falls back to the template for
     * NumberFormatException, so value "12a" gives "\"12a\" could not be parsed to number.", and to
     * the class simple name otherwise, such as "IllegalStateException".
     */
    static String getMessageFromException(RuntimeException exception, Object value) {
        if (exception == null) {
            return null;
        }
        String message = exception.getLocalizedMessage();
        if (message == null || message.isEmpty()) {
            if (exception instanceof NumberFormatException) {
                message = MessageFormat.format(VALUE_COULD_NOT_BE_PARSED_TO_NUMBER, value);
            } else {
                message = exception.getClass().getSimpleName();
            }
        }
        return message;
    }

    /**
     * The validation re-applies the current getter value to the setter, so a setter that throws
     * marks the control as erroneous. The getter is read again to build the error text. The
     * validator is registered at once.
     */
    Validator createGetterSetterValidator(Supplier<?> getter, Consumer<?> setter, Control control) {
        Validator ret = new Validator(validation -> {
            try {
                @SuppressWarnings("unchecked")
                Consumer<Object> castSetter = (Consumer<Object>)setter;
                castSetter.accept(getter.get());
            } catch (RuntimeException e) {
                validation.error(getMessageFromException(e, getter.get()));
            }
        }, control);
        addValidator(ret);
        return ret;
    }

    /**
     * Sets errorsShown first so that the result of this edit becomes visible. A throwing setter
     * decorates the control, sets the error message and marks the page incomplete, and the full
     * validation is skipped. Otherwise every validator is rerun.
     */
    protected void setValue(Validator validator, Object value, Consumer<?> set) {
        errorsShown = true;
        try {
            VUtil.<Consumer<Object>>uncheckedCast(set).accept(value);
        } catch (RuntimeException e) {
            String message = getMessageFromException(e, value);
            if (validator != null) {
                validator.decorateError(message);
            }
            messageDetected(IMessageProvider.ERROR, message);
            return;
        }
        validatePage(validator);
    }

    /**
     * Selected only when the getter returns TRUE, so null and FALSE both start unselected.
     */
    private Button button(Composite parent, int buttonStyle, Supplier<? extends Boolean> get,
            Consumer<? super Boolean> set) {
        Button button = new Button(parent, buttonStyle);
        Boolean initial = get.get();
        button.setSelection(Boolean.TRUE.equals(initial));
        if (set == READ_ONLY) {
            button.setEnabled(false);
        } else {
            Validator validator = createGetterSetterValidator(get, set, button);
            SelectionAdapter listener = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    AssistantPageSpecification.this.setValue(validator, Boolean.valueOf(button.getSelection()), set);
                }
            };
            button.addSelectionListener(listener);
            // A null model value is replaced at once by pushing the unselected state (FALSE) into
            // the setter, which also turns on error display.
            if (initial == null) {
                listener.widgetSelected(null);
            }
        }
        return button;
    }

    @Override
    public Button checkbox(Composite parent, Supplier<? extends Boolean> get, Consumer<? super Boolean> set) {
        return button(parent, SWT.CHECK, get, set);
    }

    @Override
    public Button radio(Composite parent, Supplier<? extends Boolean> get, Consumer<? super Boolean> set) {
        return button(parent, SWT.RADIO, get, set);
    }

    /**
     * The button is selected when value equals the getter result, so value must not be null. Only
     * selection writes value; deselection is ignored, so in a radio group only the newly chosen
     * button updates the model. READ_ONLY is passed through by identity so the inner button is
     * disabled.
     */
    @Override
    public <T> Button radio(Composite parent, T value, Supplier<? extends T> get, Consumer<? super T> set) {
        return radio(parent, () -> value.equals(get.get()), set == READ_ONLY ? READ_ONLY : b -> {
            if (Boolean.TRUE.equals(b)) {
                set.accept(value);
            }
        });
    }

    @Override
    public <T> Combo combo(Composite parent, Collection<? extends T> elements, Supplier<? extends T> get,
            Consumer<? super T> set, Function<? super T, String> toString, Function<? super String, ? extends T> fromString) {
        // READ_ONLY style limits input to the listed items, which are built with toString in
        // collection order.
        Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        List<T> selectables = new ArrayList<>(elements);
        combo.setItems(selectables.stream().map(toString).toArray(len -> new String[len]));
        @SuppressWarnings("null")
        int index = selectables.indexOf(get.get());
        if (index != -1) {
            combo.select(index);
        }
        if (set == READ_ONLY) {
            combo.setEnabled(false);
        } else {
            Validator validator = createGetterSetterValidator(get, set, combo);
            SelectionAdapter listener = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    String selected = combo.getItem(combo.getSelectionIndex());
                    // The item text is mapped back through fromString, so toString and fromString
                    // must round-trip for each element.
                    AssistantPageSpecification.this.setValue(validator, fromString.apply(selected), set);
                }
            };
            combo.addSelectionListener(listener);
            // An editable combo with items but no match selects and stores the first item. For
            // example, a getter returning null with items A and B selects A and calls the setter
            // with fromString("A").
            if (combo.getSelectionIndex() == -1 && combo.getItemCount() != 0) {
                combo.select(0);
                listener.widgetSelected(null);
            }
        }
        return combo;
    }

    /**
     * Content assist for a Text whose accepted proposal replaces the whole text. The popup opens
     * each time the field gains focus, posted through asyncExec so it runs after the current focus
     * event is handled.
     */
    static class TextContentProposals extends ContentProposalAdapter {
        TextContentProposals(Text control, IContentProposalProvider proposals) {
            super(control, new TextContentAdapter(), proposals, null, null);
            setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
            control.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    e.display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            openProposalPopup();
                        }
                    });
                }
            });
        }
    }

    @Override
    public <T> Text text(Composite parent, int style, String grayText, Supplier<? extends T> get,
            Consumer<? super T> set, Function<? super T, ? extends String> toString,
            Function<? super String, ? extends T> fromString, IContentProposalProvider contentProposals) {
        Text text = new Text(parent, style);
        // The hint is shown only for a non-empty grayText.
        if (grayText != null && !grayText.isEmpty()) {
            new TextControlHint(text, text::getText, text::setText, grayText);
        }
        // Null start values, and values that map to null or an empty string, leave the field
        // empty.
        Optional.ofNullable(get.get()).map(toString).filter(s -> s != null && !s.isEmpty()).ifPresent(text::setText);
        if (set == READ_ONLY) {
            text.setEnabled(false);
        } else {
            // Text equal to the hint counts as empty. With grayText "Enter name" and that same
            // text in the field, the setter receives fromString("").
            Consumer<String> consumer = s -> set.accept(fromString.apply(grayText != null && !grayText.isEmpty() && Objects.equals(grayText, s) ? "" : s));
            // Unlike the getter/setter validator, this one re-parses the live field text, so a
            // value the model rejected is reported again on each validation.
            Validator validator = new Validator(validation -> {
                try {
                    consumer.accept(text.getText());
                } catch (RuntimeException e) {
                    validation.error(getMessageFromException(e, text.getText()));
                }
            }, text);
            addValidator(validator);
            new TextCtrlUpdateListener<Text>(text) {
                @Override
                protected void setValue(Text control) {
                    AssistantPageSpecification.this.setValue(validator, control.getText(), consumer);
                }
            };
            // Proposals are attached only to editable fields.
            if (contentProposals != null) {
                new TextContentProposals(text, contentProposals);
            }
        }
        return text;
    }

    /**
     * Null, empty, unparsable or relative text such as "out" yields CANCEL_STATUS with a null
     * result; only an absolute path yields OK_STATUS with that path.
     */
    static IResultStatus<Path> getPath(String text) {
        if (Strings.isNullOrEmpty(text)) {
            return new ResultStatus<>(null, Status.CANCEL_STATUS);
        }
        Path path;
        try {
            path = Paths.get(text);
        } catch (InvalidPathException ex) {
            return new ResultStatus<>(null, Status.CANCEL_STATUS);
        }
        if (path == null || !path.isAbsolute()) {
            return new ResultStatus<>(null, Status.CANCEL_STATUS);
        }
        return new ResultStatus<>(path, Status.OK_STATUS);
    }

    /**
     * Non-null filterExtensions selects file mode with a FileDialog, and null selects folder mode
     * with a DirectoryDialog. MULTI is rejected because the field holds one path. Text and toolbar
     * share a two-column composite without margins.
     */
    private Text createFileOrFolderControl(Composite parent, int style, String grayText,
            Supplier<? extends Path> get, Consumer<? super Path> set, String[] filterExtensions) {
        if ((style & SWT.MULTI) != 0) {
            throw new IllegalArgumentException();
        }
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(0, 0).create());
        // A style with SAVE alone opens a save dialog; any other style opens an open dialog.
        int openStyle;
        if ((style & SWT.SAVE) != 0) {
            // OPEN wins when both OPEN and SAVE are given
            if ((style & SWT.OPEN) != 0) {
                openStyle = SWT.OPEN;
            } else {
                openStyle = SWT.SAVE;
            }
        } else {
            openStyle = SWT.OPEN;
        }
        // Empty text maps to a null path; toString is only applied to non-null paths, because
        // text() filters them through Optional.
        Text text = text(composite, style | SWT.SINGLE, grayText, get, set, p -> p.toString(), s -> s != null && !s.isEmpty() ? Paths.get(s) : null, null);
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // Two actions are added; the second, Open in Explorer, is item index 1 and is refreshed on
        // every modification below.
        ToolBarManager toolbarMgr = new ToolBarManager(SWT.HORIZONTAL);
        toolbarMgr.add(new Action("Select...",
                filterExtensions != null ? IImageService.getInstance().getImageDescriptor(EGeneral.FILE)
                        : IImageService.getInstance().getImageDescriptor(EGeneral.EXPLORE)) {
            @Override
            public boolean isEnabled() {
                return text.isEnabled();
            }

            @Override
            public void run() {
                text.setFocus();
                String newFile;
                if (filterExtensions != null) {
                    FileDialog fileDialog = new FileDialog(text.getShell(), openStyle);
                    fileDialog.setText("Select File");
                    String oldText = text.getText();
                    // Separators are converted to the platform form and the part before the last
                    // one becomes the start directory; on Windows "C:/data/a.arxml" starts in
                    // "C:\data". Text without a separator leaves the dialog default.
                    if (oldText != null) {
                        oldText = oldText.replace('/', File.separatorChar);
                        int lastSep = oldText.lastIndexOf(File.separatorChar);
                        if (lastSep != -1) {
                            fileDialog.setFilterPath(oldText.substring(0, lastSep));
                        }
                    }
                    fileDialog.setFilterExtensions(filterExtensions);
                    newFile = fileDialog.open();
                } else {
                    DirectoryDialog directoryDialog = new DirectoryDialog(text.getShell(), openStyle);
                    directoryDialog.setText("Select Folder");
                    directoryDialog.setFilterPath(text.getText());
                    newFile = directoryDialog.open();
                }
                // A cancelled dialog returns null and an unchanged path is skipped. Otherwise the
                // text is set and a Modify event is sent so the binding and the toolbar refresh
                // see the new path.
                if (newFile != null && !newFile.equals(text.getText())) {
                    text.setText(newFile);
                    text.notifyListeners(SWT.Modify, null);
                }
            }
        });
        toolbarMgr.add(new Action("Open in Explorer...", IImageService.getInstance().getImageDescriptor(EGeneral.SHOW_IN_EXPLORER)) {
            @Override
            public boolean isEnabled() {
                IResultStatus<Path> path = getPath(text.getText());
                if (!path.isOK()) {
                    return false;
                }
                Path candidate = path.getResult();

                while (!candidate.toFile().exists()) {
                    candidate = candidate.getParent();
                    if (candidate == null) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void run() {
                Path path = Paths.get(text.getText());
                Path absolute = path.toAbsolutePath();
                File file = absolute.toFile();
                while (!file.exists() || file.isFile()) {
                    absolute = absolute.getParent();
                    if (absolute == null) {
                        throw new RuntimeException("\"" + path + "\" does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    file = absolute.toFile();
                }
                Program.launch(file.toURI().toString());
            }
        });

        ToolBarManager mgr = toolbarMgr;
        ToolBar toolbar = mgr.createControl(composite);
        // getToolbarManager finds the manager through this data on the sibling ToolBar.
        toolbar.setData(toolbarMgr);
        // Re-evaluates the enabled state of Open in Explorer on each text change.
        WidgetSideEffects.createFactory(text).create(
                WidgetProperties.text(SWT.Modify).observe(text)::getValue,
                o -> mgr.getItems()[1].update());
        return text;
    }

    @Override
    public Text file(Composite parent, int style, String grayText, Supplier<? extends Path> get,
            Consumer<? super Path> set, String... filterExtensions) {
        // A null extension array is replaced by an empty one so the control still uses file mode.
        return createFileOrFolderControl(parent, style, grayText, get, set,
                filterExtensions == null ? new String[0] : filterExtensions);
    }

    @Override
    public Text folder(Composite parent, int style, String grayText, Supplier<? extends Path> get, Consumer<? super Path> set) {
        // Passing null extensions is what selects folder mode.
        return createFileOrFolderControl(parent, style, grayText, get, set, null);
    }

    /**
     * The multi-line variant validates through the getter and setter rather than the live text. An
     * update equal to the hint is ignored instead of being stored as empty.
     */
    @Override
    public HyperlinkSupportedText mlText(Composite parent, int style, String grayText,
            Supplier<? extends String> get, Consumer<? super String> set) {
        HyperlinkSupportedText text = new HyperlinkSupportedText(parent, style | SWT.MULTI);
        if (grayText != null && !grayText.isEmpty()) {
            new TextControlHint(text, text::getText, text::setText, grayText);
        }
        String s = get.get();
        if (s != null && !s.isEmpty()) {
            text.setText(s.toString());
        }
        if (set == READ_ONLY) {
            text.setEnabled(false);
        } else {
            Validator validator = createGetterSetterValidator(get, set, text);
            new TextCtrlUpdateListener<HyperlinkSupportedText>(text) {
                @Override
                protected void setValue(HyperlinkSupportedText control) {
                    String text = control.getText();
                    if (grayText != null && !grayText.isEmpty() && Objects.equals(grayText, text)) {
                        return;
                    }
                    AssistantPageSpecification.this.setValue(validator, text, set);
                }
            };
        }
        return text;
    }

    @Override
    public <T> GridControl<T> selectionControl(Composite parent, Collection<? extends T> values,
            Consumer<IAssistantSelectionControlSpecification<T>> initializer) {
        // A new builder is created for each call, sharing this page and this specification.
        return new AssistantPageControlBuilder<T>(assistantPage, this).createSelectionControl(parent, values, initializer);
    }

    @Override
    public <T> GridControl<T> collectionControl(Composite parent, Supplier<? extends Collection<? extends T>> values,
            Consumer<IAssistantCollectionControlSpecification<T>> initializer) {
        return new AssistantPageControlBuilder<T>(assistantPage, this).createCollectionControl(parent, values, initializer);
    }

    @Override
    public <T> Composite getLayoutComposite(Composite parent, GridControl<T> control) {
        Composite ret = control.getControl().getParent();
        Composite parent2;
        while ((parent2 = ret.getParent()) != parent) {
            ret = parent2;
        }
        return ret;
    }

    @Override
    public IAssistantPageSpecification<Object> onUserInput(Runnable code, Control... potentialInputCtrls) {
        if (potentialInputCtrls.length == 0) {
            throw new IllegalArgumentException("There must be at least one control triggering the given Runnable.");
        }

        for (Control ctrl : potentialInputCtrls) {
            if (ctrl instanceof Button) {
                Button buttonToAdapt = (Button) ctrl;
                buttonToAdapt.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        code.run();
                    }
                });
            } else if (ctrl instanceof Combo) {
                Combo comboToAdapt = (Combo) ctrl;
                comboToAdapt.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        code.run();
                    }
                });
            } else if (ctrl instanceof Text || ctrl instanceof HyperlinkSupportedText) {
                ((TextCtrlUpdateListener<Widget>) ctrl.getData()).addConsumer((Widget w2) -> code.run());
            } else if (ctrl instanceof Table) {
                Table tableToAdapt = (Table) ctrl;
                tableToAdapt.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        code.run();
                    }
                });
            } else {
                throw new IllegalArgumentException();
            }
        }
        return this;
    }

    @Override
    public IContributionManager getToolbarManager(Control control) {
        for (Control c : control.getParent().getChildren()) {
            if (c instanceof ToolBar) {
                return (IContributionManager)c.getData();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public IAssistantPageSpecification<Object> addControlValidation(Control control, Consumer<IAssistantPageValidation> validation) {
        for (Validator validator : validators) {
            if (validator.getControl() == control) {
                validator.andThen(validation);
                return this;
            }
        }
        addValidator(new Validator(validation, control));
        return this;
    }

    @Override
    public IAssistantPageSpecification<Object> addPageValidation(Consumer<IAssistantPageValidation> validation) {
        addValidator(new Validator(validation, null));
        return this;
    }

    @Override
    public void validateControl(Control control) {
        revalidate(control);
    }

    @Override
    public void validatePage() {
        revalidate((Control)null);
    }

    /**
     * Turns on error display, reruns validation with the control's validator, or with none if none
     * matches, and then refreshes the page title and buttons.
     */
    private void revalidate(@Nullable Control control) {
        errorsShown = true;
        validatePage(control == null ? null :validators.stream().filter(v -> v.getControl() == control).findAny().orElse(null));
        if (assistantPage != null) {
            assistantPage.updateTitleAndButtons();
        }
    }

    @Override
    public GridLayoutFactory defaultGridLayout() {
        // Horizontal spacing 8, vertical spacing 5, left margin 8 and other extended margins 0.
        return GridLayoutFactory.swtDefaults().spacing(8, 5).extendedMargins(8, 0, 0, 0);
    }

    @Override
    public <T> T runWithProgress(Function<IProgressMonitor, T> operation, Runnable uiSync) {
        List<T> ret = new ArrayList<>(1);
        assistantPage.runWithProgress(operation, ret::add, uiSync, true);
        return ret.isEmpty() ? null : ret.get(0);
    }

    @Override
    public <T> void runWithProgress(Function<IProgressMonitor, T> operation, Consumer<? super T> success,
            Runnable error, Object... objects) {
        assistantPage.runWithProgress(operation, success, error, false, objects);
    }

    @Override
    public Runnable defaultCancellation() {
        return AssistantPageSpecification.defaultCancellationRunnable();
    }

    public static Runnable defaultCancellationRunnable() {
        return NO_OP;
    }

    @Override
    public IDialogSettings getDialogSettings(AbstractUIPlugin plugin, String pageName) {
        return Optional.ofNullable(plugin.getDialogSettings())
                .map(s -> DialogSettings.getOrCreateSection(s, assistantPage.getWizard().getClass().getName()))
                .map(s -> DialogSettings.getOrCreateSection(s, pageName))
                .get();
    }

    @Override
    public IAssistantPageSpecification<Object> disableBackButton(BooleanSupplier test) {
        this.disableBackButtonSupplier = test;
        return this;
    }

    BooleanSupplier getDisableBackButton() {
        return disableBackButtonSupplier;
    }

    /**
     * The message is shown only while errorsShown is true, but completeness is always updated: any
     * severity below ERROR makes the page complete.
     */
    void messageDetected(int severity, String message) {
        if (assistantPage != null) {
            if (errorsShown) {
                assistantPage.setMessage(message, severity);
            }
            assistantPage.setPageComplete(severity != IMessageProvider.ERROR);
        }
    }

    /**
     * Each run gets a fresh validation object. Decoration needs both errorsShown and a control,
     * and any severity above WARNING is decorated as an error.
     */
    private AssistantPageValidation runValidator(Validator validator) {
        AssistantPageValidation validation = new AssistantPageValidation();
        validator.getValidator().accept(validation);
        if (errorsShown && validator.getControl() != null) {
            switch (validation.getSeverity()) {
            case IMessageProvider.NONE:
                validator.clearDecoration();
                break;
            case IMessageProvider.INFORMATION:
                validator.decorateInfo(validation.getMessage());
                break;
            case IMessageProvider.WARNING:
                validator.decorateWarning(validation.getMessage());
                break;
            default:
                validator.decorateError(validation.getMessage());
                break;
            }
        }
        return validation;
    }

    /**
     * The message is cleared first. Severities are compared as NONE < INFORMATION < WARNING <
     * ERROR, and strict > keeps the first message of equal severity. For validators A (warning
     * "w"), B (none) and C (error "e"), the result is ERROR with "e", and validators after C are
     * not run or redecorated.
     */
    protected void validatePage(Validator validator) {
        int severity = IMessageProvider.NONE;
        String message = null;
        if (assistantPage != null) {
            assistantPage.setMessage(message, severity);
        }
        for (int index = 0; index < validators.size(); index++) {
            Validator current = validators.get(index);
            // A validator found in the list is cleared here so it is not run twice; one that is
            // not registered, for example after its control was disposed, runs after the loop.
            if (current == validator) {
                validator = null;
            }
            AssistantPageValidation validation = runValidator(current);
            if (validation.getSeverity() > severity) {
                severity = validation.getSeverity();
                message = validation.getMessage();
                if (severity == IMessageProvider.ERROR) {
                    messageDetected(IMessageProvider.ERROR, message);
                    return;
                }
            }
        }
        if (validator != null) {
            AssistantPageValidation validation = runValidator(validator);
            if (validation.getSeverity() > severity) {
                severity = validation.getSeverity();
                message = validation.getMessage();
                if (severity == IMessageProvider.ERROR) {
                    messageDetected(IMessageProvider.ERROR, message);
                    return;
                }
            }
        }
        // The page's own check runs only when no validator reported an error; a non-null answer
        // becomes an error message.
        if (assistantPage != null) {
            String pageMessage = assistantPage.validatePage();
            if (pageMessage != null) {
                messageDetected(IMessageProvider.ERROR, pageMessage);
                return;
            }
        }
        // With nothing found, NONE and a null message clear the message and mark the page
        // complete.
        messageDetected(severity, message);
    }
}
