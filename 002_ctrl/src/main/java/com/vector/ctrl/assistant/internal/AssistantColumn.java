/*
 * Holds the settings for one assistant table column, filled in through chained calls that each
 * return this same object. Each setter may be called only once per instance; a second call throws
 * MethodHasAlreadyBeenCalledException, even with an equal value. The getters return what was
 * stored, or null if that setter was never called. checkState makes title and label provider
 * required, while image provider and filter stay optional.
 */
package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.assistant.IAssistantTableColumnSpecification;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class AssistantColumn<T> implements IAssistantTableColumnSpecification<T> {
    private String title;
    private Function<? super T, String> labelProvider;
    private Function<? super T, Image> imageProvider;
    /**
     * Builds a row predicate from a Composite; this class only stores the function and never calls
     * it.
     */
    private Function<? super Composite, ? extends Predicate<? super T>> filterCreator;

    @Override
    public AssistantColumn<T> title(final String title) {
        // The once-only check runs before the argument check, so a rejected empty title leaves
        // title unset and title() can be called again.
        if (this.title != null) {
            throw new MethodHasAlreadyBeenCalledException("title()");
        }
        // A null title fails here with NullPointerException; an empty one fails with
        // IllegalArgumentException.
        if (title.isEmpty()) {
            throw new IllegalArgumentException();
        }
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public AssistantColumn<T> labelProvider(final Function<? super T, String> labelProvider) {
        if (this.labelProvider != null) {
            throw new MethodHasAlreadyBeenCalledException("labelProvider()");
        }
        // A null provider throws NullPointerException and leaves the field null, so the setter can
        // still be called later.
        this.labelProvider = Objects.requireNonNull(labelProvider);
        return this;
    }

    public Function<? super T, String> getLabelProvider() {
        return labelProvider;
    }

    @Override
    public AssistantColumn<T> imageProvider(final Function<? super T, Image> imageProvider) {
        if (this.imageProvider != null) {
            throw new MethodHasAlreadyBeenCalledException("imageProvider()");
        }
        this.imageProvider = Objects.requireNonNull(imageProvider);
        return this;
    }

    public Function<? super T, Image> getImageProvider() {
        return imageProvider;
    }

    @Override
    public AssistantColumn<T> filter(final Function<? super Composite, ? extends Predicate<? super T>> filterCreator) {
        if (this.filterCreator != null) {
            throw new MethodHasAlreadyBeenCalledException("filter()");
        }
        this.filterCreator = Objects.requireNonNull(filterCreator);
        return this;
    }

    public Function<? super Composite, ? extends Predicate<? super T>> getFilterCreator() {
        return filterCreator;
    }

    /**
     * Call this after configuration to make sure the required settings are present before the
     * column is used.
     */
    public void checkState() {
        if (title == null || title.length() == 0 || labelProvider == null) {
            throw new IllegalStateException("title and label provider must be specified");
        }
    }
}
