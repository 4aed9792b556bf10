/*
 * Sends each progress call to two monitors: first directly to the background thread monitor, then
 * through Display.asyncExec to the ProgressMonitorPart on the UI thread. Cancellation can come
 * from either side. The part's cancel button sets the wrapper's flag, and isCanceled also asks the
 * background monitor. setBackgroundThreadMonitor must be called before any IProgressMonitor
 * method, because each one uses that monitor directly.
 */
package com.vector.ctrl.assistant.internal;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Forwards all calls to a background thread monitor and, asynchronously, to a
 * {@link ProgressMonitorPart}.
 */
public class ProgressMonitorWrapper implements IProgressMonitor {

	private final ProgressMonitorPart progressMonitorPart;
	private final Display display;
	private IProgressMonitor backgroundMonitor;
	/**
	 * Volatile because the cancel button listener writes it on the UI thread while other threads
	 * may read it.
	 */
	private volatile boolean isCanceled;

	public ProgressMonitorWrapper(ProgressMonitorPart progressMonitorPart) {
		this.progressMonitorPart = progressMonitorPart;
		this.display = progressMonitorPart.getDisplay();

		// Listen to the "cancel" button of the ProgressMonitorPart
		ToolBar toolBar = (ToolBar) Arrays.stream(progressMonitorPart.getChildren()).filter(ToolBar.class::isInstance).findAny().get();
		// The first item of the part's ToolBar is taken as the cancel button. The stream lookup
		// above throws NoSuchElementException if the part has no ToolBar child.
		ToolItem toolItem = toolBar.getItem(0);
		toolItem.addListener(SWT.Selection, event -> setCanceled(this.progressMonitorPart.isCanceled()));
	}

	public void setBackgroundThreadMonitor(IProgressMonitor backgroundThreadMonitor) {
		this.backgroundMonitor = backgroundThreadMonitor;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		this.backgroundMonitor.beginTask(name, totalWork);
		this.display.asyncExec(() -> this.progressMonitorPart.beginTask(name, totalWork));
	}

	@Override
	public void done() {
		this.backgroundMonitor.done();
		this.display.asyncExec(() -> this.progressMonitorPart.done());
	}

	@Override
	public void internalWorked(double work) {
		this.backgroundMonitor.internalWorked(work);
		this.display.asyncExec(() -> this.progressMonitorPart.internalWorked(work));
	}

	@Override
	public boolean isCanceled() {
		return isCanceled || backgroundMonitor.isCanceled();
	}

	@Override
	public void setCanceled(boolean value) {
		this.isCanceled = value;
		this.backgroundMonitor.setCanceled(value);
		// Skips the UI update when the part already has this state, for example when the call came
		// from the part's own cancel button listener.
		if (value != this.progressMonitorPart.isCanceled()) {
			this.display.asyncExec(() -> this.progressMonitorPart.setCanceled(value));
		}
	}

	@Override
	public void setTaskName(String name) {
		this.backgroundMonitor.setTaskName(name);
		this.display.asyncExec(() -> this.progressMonitorPart.setTaskName(name));
	}

	@Override
	public void subTask(String name) {
		this.backgroundMonitor.subTask(name);
		this.display.asyncExec(() -> this.progressMonitorPart.subTask(name));
	}

	@Override
	public void worked(int work) {
		this.backgroundMonitor.worked(work);
		this.display.asyncExec(() -> this.progressMonitorPart.worked(work));
	}

}
