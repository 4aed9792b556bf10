/*
 * Attaches a listener to every current and later workbench window, page or part. Each helper first
 * replays an opened event for everything that already exists and an activated event for the active
 * item, then registers the listener. It returns a closer that unregisters the listener. The page
 * helper builds on the window helper, and the part helper builds on the page helper. Each
 * registers the caller's listener on every window or page as that window or page is reported
 * opened.
 */
package com.vector.ctrl;

import com.vector.davinci.util.io.ISafeAutoCloseable;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public final class WorkbenchListenerUtil {

	private WorkbenchListenerUtil() {	}

	public static ISafeAutoCloseable forEachWorkbenchWindow(final IWorkbench workbench, final IWindowListener listener) {
		Arrays.stream(workbench.getWorkbenchWindows()).forEach(listener::windowOpened);
		final IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
		if (activeWindow != null) {
			listener.windowActivated(activeWindow);
		}
		workbench.addWindowListener(listener);
		// Closing removes only the window listener.
		return () -> workbench.removeWindowListener(listener);
	}

	public static ISafeAutoCloseable forEachWorkbenchPage(final IWorkbench workbench, final IPageListener listener) {
		final ISafeAutoCloseable listenerCloser = forEachWorkbenchWindow(workbench, new IWindowListener() {

			@Override
			public void windowOpened(final IWorkbenchWindow window) {
				Arrays.stream(window.getPages()).forEach(listener::pageOpened);
				final IWorkbenchPage activePage = window.getActivePage();
				if (activePage != null) {
					listener.pageActivated(activePage);
				}
				// Pages opened later in this window reach the listener through this registration.
				// Windows opened later arrive here through the workbench window listener.
				window.addPageListener(listener);
			}

			@Override
			public void windowDeactivated(final IWorkbenchWindow window) { }

			@Override
			public void windowClosed(final IWorkbenchWindow window) { }

			@Override
			public void windowActivated(final IWorkbenchWindow window) { }

		});

		return () -> {
			listenerCloser.close();
			// Only windows still open at close time are visited for removal.
			Arrays.stream(workbench.getWorkbenchWindows()).forEach(window -> window.removePageListener(listener));
		};
	}

	public static ISafeAutoCloseable forEachWorkbenchPart(final IWorkbench workbench, final IPartListener listener) {
		final ISafeAutoCloseable listenerCloser = forEachWorkbenchPage(workbench, new IPageListener() {

			@Override
			public void pageOpened(final IWorkbenchPage page) {
				// getPart(false) does not create parts that are not yet instantiated; those yield
				// null and are skipped.
				Stream.concat(Arrays.stream(page.getEditorReferences()), Arrays.stream(page.getViewReferences()))
						.map(ref -> ref.getPart(false))
						.filter(Objects::nonNull)
						.forEach(listener::partOpened);
				final IWorkbenchPart activePart = page.getActivePart();
				if (activePart != null) {
					listener.partActivated(activePart);
				}
				// Parts opened later on this page reach the listener through this registration.
				page.addPartListener(listener);
			}

			@Override
			public void pageClosed(final IWorkbenchPage page) { }

			@Override
			public void pageActivated(final IWorkbenchPage page) { }

		});
		return () -> {
			listenerCloser.close();
			// Part listeners are removed from every page of each window open at close time.
			Arrays.stream(workbench.getWorkbenchWindows()).map(IWorkbenchWindow::getPages).flatMap(Arrays::stream)
					.forEach(p -> p.removePartListener(listener));
		};
	}

}
