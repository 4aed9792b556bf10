/*
 * Fluent builder for one grid column over row type T. It sets the title, cell text from a label
 * function, images from a per-row function or a fixed IImageSpec, row background colours as RGB,
 * and a filter built from a parent composite. Cells can be edited as free text, through a combo
 * whose strings come per row, or with a custom editor that receives a list of rows. contextMenu
 * hands a handler a list of rows plus a contribution manager specification for adding actions.
 */
package com.vector.ctrl.assistant;

import com.vector.cfg.gui.core.image.service.IImageSpec;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public interface IAssistantTableColumnSpecification<T> {
	IAssistantTableColumnSpecification<T> title(String columnTitle);

	IAssistantTableColumnSpecification<T> labelProvider(Function<? super T, ?> labeler);

	IAssistantTableColumnSpecification<T> textEditor(BiConsumer<? super T, ? super String> setter);

	/**
	 * itemsProvider yields the combo strings for a row; currentProvider is a BiConsumer that
	 * receives the row and an Object value.
	 */
	IAssistantTableColumnSpecification<T> comboBoxEditor(Function<? super T, ? extends List<String>> itemsProvider,
			BiConsumer<? super T, Object> currentProvider);

	IAssistantTableColumnSpecification<T> imageProvider(Function<? super T, Image> imageProvider);

	IAssistantTableColumnSpecification<T> image(IImageSpec image);

	IAssistantTableColumnSpecification<T> filter(
			Function<? super Composite, ? extends Predicate<? super T>> filterFactory);

	IAssistantTableColumnSpecification<T> contextMenu(
			BiConsumer<? super List<? super T>, IAssistantContributionManagerSpecification<?>> handler);

	IAssistantTableColumnSpecification<T> customEditor(Consumer<? super List<? super T>> consumer);

	IAssistantTableColumnSpecification<T> background(Function<? super T, RGB> backgrounder);
}
