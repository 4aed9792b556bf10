package com.vector.ctrl.assistant;

import com.vector.ctrl.HyperlinkSupportedText;
import com.vector.ctrl.grid.GridControl;

import java.nio.file.Path;
import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * R is the result type of the whole assistant; every fluent method returns this specification so
 * calls can be chained.
 */
public interface IAssistantPageSpecification<R> {
	IAssistantPageSpecification<R> title(String title);

	IAssistantPageSpecification<R> description(String description);

	IAssistantPageSpecification<R> image(ImageDescriptor image);

	/**
	 * The next page is built by a function that receives a progress monitor.
	 */
	IAssistantPageSpecification<R> next(Function<IProgressMonitor, ? extends IAssistantPage<? extends R>> nextPage,
			Supplier<?>... preferences);

	/**
	 * The finish operation is passed as a supplier of a function, the shape
	 * AssistantPropertyPage.finishWithoutFurtherValidation produces.
	 */
	IAssistantPageSpecification<R> finish(
			Supplier<? extends Function<IProgressMonitor, ? extends R>> finish);

	IAssistantPageSpecification<R> finishWithoutCancel(
			Supplier<? extends Function<IProgressMonitor, ? extends R>> finish);

	IAssistantPageSpecification<R> finishWithNextDefaults();

	<T> Consumer<T> readOnly();

	/**
	 * Controls are bound to the model through a getter and a setter, never directly to a field.
	 */
	Button checkbox(Composite parent, Supplier<? extends Boolean> getter, Consumer<? super Boolean> setter);

	Button radio(Composite parent, Supplier<? extends Boolean> getter, Consumer<? super Boolean> setter);

	<T> Button radio(Composite parent, T value, Supplier<? extends T> getter, Consumer<? super T> setter);

	<T> Combo combo(Composite parent, Collection<? extends T> items, Supplier<? extends T> getter,
			Consumer<? super T> setter, Function<? super T, String> printer, Function<? super String, ? extends T> parser);

	<T> Text text(Composite parent, int style, String tooltip, Supplier<? extends T> getter, Consumer<? super T> setter,
			Function<? super T, ? extends String> printer, Function<? super String, ? extends T> parser,
			IContentProposalProvider proposalProvider);

	Text file(Composite parent, int style, String tooltip, Supplier<? extends Path> getter, Consumer<? super Path> setter,
			String... forFilterExtensions);

	Text folder(Composite parent, int style, String tooltip, Supplier<? extends Path> getter,
			Consumer<? super Path> setter);

	HyperlinkSupportedText mlText(Composite parent, int style, String tooltip, Supplier<? extends String> getter,
			Consumer<? super String> setter);

	<T> GridControl<T> selectionControl(Composite parent, Collection<? extends T> items,
			Consumer<IAssistantSelectionControlSpecification<T>> specification);

	<T> GridControl<T> collectionControl(Composite parent, Supplier<? extends Collection<? extends T>> items,
			Consumer<IAssistantCollectionControlSpecification<T>> specification);

	/**
	 * If you call this method after having created the given grid control it is
	 * very likely that you obtain a composite which lets the grid control fill the
	 * whole page. This convenience method is just as simple as calling
	 * {@link #defaultGridLayout()}.{@link GridLayoutFactory#generateLayout(Composite)
	 * generateLayout(Composite)} on the parent, but it makes implicit assumptions
	 * about the layout of the complete page. So you should consider to use this
	 * method only, if you already created the layout of your page with the
	 * <i>AssistantPageSpecification</i>. Be aware, that you can not rely on getting
	 * always the same type or style of composite.
	 */
	<T> Composite getLayoutComposite(Composite parent, GridControl<T> gridControl);

	/**
	 * Registers userInputHandler for input on the listed controls.
	 */
	IAssistantPageSpecification<R> onUserInput(Runnable userInputHandler, Control... controls);

	IContributionManager getToolbarManager(Control control);

	/**
	 * Compared to the {@link #validateControl(Control)} and
	 * {@link #validatePage()} APIs which require client code to call
	 * appropriate methods on the created control whenever their content changes,
	 * this ad-hoc approach leads to code that is easier to follow, but much
	 * less efficient because validation is not restricted to just the actually
	 * changed controls.
	 */
	IAssistantPageSpecification<R> addControlValidation(Control control,
			Consumer<IAssistantPageValidation> validator);

	/**
	 * Page validators report through IAssistantPageValidation with a severity of info, warning or
	 * error.
	 */
	IAssistantPageSpecification<R> addPageValidation(Consumer<IAssistantPageValidation> validator);

	/**
	 * Client code calls this whenever the content of a control changes, so only that control's
	 * validation runs.
	 */
	void validateControl(Control controlToValidate);

	/**
	 * Client code calls this when page-wide validation must run again.
	 */
	void validatePage();

	GridLayoutFactory defaultGridLayout();

	/** This method shows an intermediate message while actual work is done within an async thread */
	<T> T runWithProgress(Function<IProgressMonitor, T> asyncAction, Runnable waitCursorReset);

	<T> void runWithProgress(Function<IProgressMonitor, T> asyncAction, Consumer<? super T> finishAction,
			Runnable waitCursorReset, Object... keysAndSuppliersBeforeNext);

	Runnable defaultCancellation();

	IDialogSettings getDialogSettings(AbstractUIPlugin plugin, String keyInSection);

	IAssistantPageSpecification<R> onPageHide(Runnable pageHider);

	IAssistantPageSpecification<R> disableBackButton(BooleanSupplier lastPage);
}
