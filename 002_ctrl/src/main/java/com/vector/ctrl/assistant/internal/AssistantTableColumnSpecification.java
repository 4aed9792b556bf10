/*
 * Records how one table column shows and edits row objects: title, label provider, one editor
 * kind, image, filter, context menu and background color. Each setter may be used once and throws
 * MethodHasAlreadyBeenCalledException on a repeat. The text, combo box and custom editors exclude
 * each other, and image and imageProvider share one field. image() needs labelProvider() to have
 * been called first. checkState requires a non-empty title and a label provider;
 * AssistantSelectionControlSpecification.column() runs it after its callback fills the column.
 */
package com.vector.ctrl.assistant.internal;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.IImageSpec;
import com.vector.ctrl.assistant.IAssistantContributionManagerSpecification;
import com.vector.ctrl.assistant.IAssistantTableColumnSpecification;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Holds properties of an {@link IAssistantTableColumnSpecification}.
 */
public class AssistantTableColumnSpecification<T> implements IAssistantTableColumnSpecification<T> {

	private String title;
	/**
	 * Maps a row object to the value shown in the cell; the provider built by image() also reads
	 * it to decide whether a row gets an image.
	 */
	private Function<? super T, ?> labelProvider;
	private BiConsumer<? super T, ? super String> textEditor;
	/**
	 * Set together with comboBoxEditorValues; both stay null unless comboBoxEditor() was called.
	 */
	private BiConsumer<? super T, Object> comboBoxEditorSetter;
	private Function<? super T, ? extends List<String>> comboBoxEditorValues;
	/**
	 * Filled either directly by imageProvider() or by the lambda built in image().
	 */
	private Function<? super T, Image> imageProvider;
	private Function<? super Composite, ? extends Predicate<? super T>> filterCreator;
	private BiConsumer<? super List<? super T>, IAssistantContributionManagerSpecification<?>> contextMenu;
	private Consumer<? super List<? super T>> customCellEditor;
	private Function<? super T, RGB> backgroundProvider;

	@Override
	public AssistantTableColumnSpecification<T> title(final String title) {
		if (this.title != null) {
			throw new MethodHasAlreadyBeenCalledException("title()");
		}
		// A null title fails here with NullPointerException before the empty check.
		if (title.isEmpty()) {
			throw new IllegalArgumentException();
		}
		this.title = title;
		return this;
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public AssistantTableColumnSpecification<T> labelProvider(final Function<? super T, ?> labelGetter) {
		if (this.labelProvider != null) {
			throw new MethodHasAlreadyBeenCalledException("labelProvider()");
		}
		this.labelProvider = Objects.requireNonNull(labelGetter);
		return this;
	}

	public Function<? super T, ?> getLabelProvider() {
		return this.labelProvider;
	}

	/**
	 * The three editor kinds share one slot: whichever is set first makes every later editor call
	 * throw, naming the method that already ran.
	 */
	private void ensureEditorNotSet() {
		if (this.textEditor != null) {
			throw new MethodHasAlreadyBeenCalledException("textEditor()");
		} else if (this.comboBoxEditorSetter != null) {
			throw new MethodHasAlreadyBeenCalledException("comboBoxEditor()");
		} else if (this.customCellEditor != null) {
			throw new MethodHasAlreadyBeenCalledException("customEditor()");
		}
	}

	@Override
	public AssistantTableColumnSpecification<T> textEditor(final BiConsumer<? super T, ? super String> setter) {
		ensureEditorNotSet();
		this.textEditor = Objects.requireNonNull(setter);
		return this;
	}

	public BiConsumer<? super T, ? super String> getTextEditor() {
		return this.textEditor;
	}

	@Override
	public AssistantTableColumnSpecification<T> comboBoxEditor(final Function<? super T, ? extends List<String>> labelsProvider, final BiConsumer<? super T, Object> setter) {
		ensureEditorNotSet();
		// Both the per-row labels function and the setter must be non-null.
		this.comboBoxEditorValues = Objects.requireNonNull(labelsProvider);
		this.comboBoxEditorSetter = Objects.requireNonNull(setter);
		return this;
	}

	public BiConsumer<? super T, Object> getComboBoxEditorSetter() {
		return this.comboBoxEditorSetter;
	}

	public Function<? super T, ? extends List<String>> getComboBoxEditorValues() {
		return this.comboBoxEditorValues;
	}

	@Override
	public AssistantTableColumnSpecification<T> imageProvider(final Function<? super T, Image> imageProvider) {
		// This throws if image() ran before, and image() below throws likewise if a provider
		// exists.
		if (this.imageProvider != null) {
			throw new MethodHasAlreadyBeenCalledException("imageProvider()");
		}
		this.imageProvider = Objects.requireNonNull(imageProvider);
		return this;
	}

	@Override
	public IAssistantTableColumnSpecification<T> image(final IImageSpec imageSpec) {
		if (this.imageProvider != null) {
			throw new MethodHasAlreadyBeenCalledException("image()");
		}
		// The provider built below reads labelProvider each time it is applied, so the label
		// provider must already exist.
		if (this.labelProvider == null) {
			throw new IllegalStateException("Please call labelProvider() before calling image()");
		}
		// The image service is asked on every application of the provider, not once when image()
		// runs.
		this.imageProvider = t -> {
			final Object label = this.labelProvider.apply(t);
			// Rows whose label is null or equals the empty string get no image; any other label,
			// e.g. "abc", gets the same image from imageSpec.
			return label == null || "".equals(label) ? null : IImageService.getInstance().getImage(imageSpec);
		};
		return this;
	}

	public Function<? super T, Image> getImageProvider() {
		return this.imageProvider;
	}

	@Override
	public AssistantTableColumnSpecification<T> filter(final Function<? super Composite, ? extends Predicate<? super T>> filterCreator) {
		if (this.filterCreator != null) {
			throw new MethodHasAlreadyBeenCalledException("filter()");
		}
		this.filterCreator = Objects.requireNonNull(filterCreator);
		return this;
	}

	public Function<? super Composite, ? extends Predicate<? super T>> getFilterCreator() {
		return this.filterCreator;
	}

	@Override
	public IAssistantTableColumnSpecification<T> contextMenu(final BiConsumer<? super List<? super T>, IAssistantContributionManagerSpecification<?>> contextMenu) {
		if (this.contextMenu != null) {
			throw new MethodHasAlreadyBeenCalledException("contextMenu()");
		}
		this.contextMenu = Objects.requireNonNull(contextMenu);
		return this;
	}

	public BiConsumer<? super List<? super T>, IAssistantContributionManagerSpecification<?>> getContextMenu() {
		return this.contextMenu;
	}

	@Override
	public IAssistantTableColumnSpecification<T> customEditor(final Consumer<? super List<? super T>> customCellEditor) {
		ensureEditorNotSet();
		this.customCellEditor = Objects.requireNonNull(customCellEditor);
		return this;
	}

	public Consumer<? super List<? super T>> getCustomCellEditor() {
		return this.customCellEditor;
	}

	@Override
	public IAssistantTableColumnSpecification<T> background(final Function<? super T, RGB> backgroundColorProvider) {
		if (this.backgroundProvider != null) {
			throw new MethodHasAlreadyBeenCalledException("background()");
		}
		this.backgroundProvider = Objects.requireNonNull(backgroundColorProvider);
		return this;
	}

	public Function<? super T, RGB> getBackgroundProvider() {
		return this.backgroundProvider;
	}

	public void checkState() {
		// All other properties are optional and may stay null.
		if (this.title == null || this.title.length() == 0 || this.labelProvider == null) {
			throw new IllegalStateException("title and label provider must be specified");
		}
	}

}
