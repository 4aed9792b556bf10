/*
 * Fluent builder of the dialog properties of an assistant: parent shell, progress monitor use,
 * title, image, initial size, help context, validation message timing, bounds persistence and
 * first page. Each setter may be called once and throws MethodHasAlreadyBeenCalledException on a
 * repeat. Getters supply defaults for unset values. checkState confirms the two required values,
 * title and initial page, before the specification is used.
 */
package com.vector.ctrl.assistant.internal;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.platform.EPlatformImage;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantSpecification;

import java.util.Objects;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds properties for {@link IAssistantSpecification assistant specification}.
 */
public class AssistantSpecification<T> implements IAssistantSpecification<T> {

	private Shell parentShell;
	/**
	 * True until noProgressMonitor() is called; the false value also serves as that method's
	 * already-called marker.
	 */
	private boolean progressMonitor = true;
	private String title;
	private ImageDescriptor image;
	private Point initialSize;
	private String helpContextId;
	private boolean showValidationMessages;
	/**
	 * -1 marks "not set"; the check in dialogBoundsPersistencyStrategy rejects -1, so it can never
	 * collide with a stored strategy.
	 */
	private int boundsPersistencyStrategy = -1;
	private IAssistantPage<? extends T> initialPage;

	@Override
	public AssistantSpecification<T> parentShell(final Shell parentShell) {
		if (this.parentShell != null) {
			throw new MethodHasAlreadyBeenCalledException("parentShell()");
		}
		this.parentShell = Objects.requireNonNull(parentShell);
		return this;
	}

	/** If {@code null} is configured, the active shell is returned. */
	public Shell getParentShell() {
		// Falls back to the active shell of the current thread's Display when none was configured.
		return this.parentShell == null ? Display.getCurrent().getActiveShell() : this.parentShell;
	}

	@Override
	public AssistantSpecification<T> noProgressMonitor() {
		// progressMonitor starts true, so only a second call reaches this throw.
		if (!this.progressMonitor) {
			throw new MethodHasAlreadyBeenCalledException("noProgressMonitor()");
		}
		this.progressMonitor = false;
		return this;
	}

	/** Defaults to {@code true}. */
	public boolean needsProgressMonitor() {
		return this.progressMonitor;
	}

	@Override
	public AssistantSpecification<T> title(final String title) {
		if (this.title != null) {
			throw new MethodHasAlreadyBeenCalledException("title()");
		}
		// A null title fails here with NullPointerException; an empty one is rejected explicitly.
		if (title.length() == 0) {
			throw new IllegalArgumentException();
		}
		this.title = title;
		return this;
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public AssistantSpecification<T> image(final ImageDescriptor image) {
		if (this.image != null) {
			throw new MethodHasAlreadyBeenCalledException("image()");
		}
		Objects.requireNonNull(image);
		// The stored descriptor is the composite, so getImage() returns the given image centered
		// over the dialog background rather than the image itself.
		this.image = combineWithBackgroundImage(image);
		return this;
	}

	/**
	 * Returns an image with the <em>backgroundImage</em> as an underlay and
	 * <em>image</em> as an overlay.
	 *
	 * @param image
	 *            the image to use as an overlay
	 * @return a new ImageDescription based on the <em>backgroundImage</em>
	 *         and the <em>image</em>
	 */
	public ImageDescriptor combineWithBackgroundImage(final ImageDescriptor image) {
		final IImageService instance = IImageService.getInstance();
		// Both images go through the shared image service; the given image is centered over the
		// platform's title dialog background image.
		return instance.getCenteredOverlayedImage(instance.getImage(EPlatformImage.TITLE_DLG_IMAGE_BACKGROUND), image);
	}

	public ImageDescriptor getImage() {
		return this.image;
	}

	@Override
	public AssistantSpecification<T> initialSize(final int width, final int height) {
		if (this.initialSize != null) {
			throw new MethodHasAlreadyBeenCalledException("initialSize()");
		}
		// Zero is accepted for either dimension; only negative values are rejected.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException();
		}
		this.initialSize = new Point(width, height);
		return this;
	}

	/** Defaults to {@code null}. */
	public Point getInitialSize() {
		return this.initialSize;
	}

	@Override
	public AssistantSpecification<T> helpContextId(final String helpContextId) {
		if (this.helpContextId != null) {
			throw new MethodHasAlreadyBeenCalledException("helpContextId()");
		}
		if (helpContextId.length() == 0) {
			throw new IllegalArgumentException();
		}
		this.helpContextId = helpContextId;
		return this;
	}

	/** Defaults to {@code null}. */
	public String getHelpContextId() {
		return this.helpContextId;
	}

	@Override
	public AssistantSpecification<T> showValidationMessagesBeforeFirstUserInteraction() {
		if (this.showValidationMessages) {
			throw new MethodHasAlreadyBeenCalledException("showValidationMessagesBeforeFirstUserInteraction()");
		}
		this.showValidationMessages = true;
		return this;
	}

	/** Defaults to {@code false}. */
	public boolean shouldShowValidationMessagesBeforeFirstUserInteraction() {
		return this.showValidationMessages;
	}

	@Override
	public AssistantSpecification<T> dialogBoundsPersistencyStrategy(final int dialogBoundsPersistencyStrategy) {
		if (this.boundsPersistencyStrategy != -1) {
			throw new MethodHasAlreadyBeenCalledException("dialogBoundsPersistencyStrategy()");
		}
		// OR-ing both flags into the value leaves it unchanged only if it has no other bits set.
		// With the JFace flags 1 and 2, the values 0, 1, 2 and 3 all yield 3 and pass, while 4
		// yields 7 and -1 stays -1, so both fail.
		if (((dialogBoundsPersistencyStrategy | Dialog.DIALOG_PERSISTLOCATION) | Dialog.DIALOG_PERSISTSIZE) != (Dialog.DIALOG_PERSISTLOCATION | Dialog.DIALOG_PERSISTSIZE))  {
			throw new IllegalArgumentException("use a combination of Dialog.DIALOG_PERSISTLOCATION | Dialog.DIALOG_PERSISTSIZE");
		}
		this.boundsPersistencyStrategy = dialogBoundsPersistencyStrategy;
		return this;
	}

	/** Defaults to {@code Dialog.DIALOG_PERSISTLOCATION | Dialog.DIALOG_PERSISTSIZE}. */
	public int getBoundsPersistencyStrategy() {
		// When unset, both flags are returned, so location and size persist by default.
		return this.boundsPersistencyStrategy == -1 ? (Dialog.DIALOG_PERSISTLOCATION | Dialog.DIALOG_PERSISTSIZE) : this.boundsPersistencyStrategy;
	}

	@Override
	public AssistantSpecification<T> initialPage(final IAssistantPage<? extends T> firstPage) {
		if (this.initialPage != null) {
			throw new MethodHasAlreadyBeenCalledException("initialPage()");
		}
		this.initialPage = Objects.requireNonNull(firstPage);
		return this;
	}

	public IAssistantPage<? extends T> getInitialPage() {
		return this.initialPage;
	}

	public void checkState() {
		// Only title and initial page are required; every other property has a default from its
		// getter.
		if (this.title == null || this.title.length() == 0 || this.initialPage == null) {
			throw new IllegalStateException("title and initial page must be specified");
		}
	}

}
