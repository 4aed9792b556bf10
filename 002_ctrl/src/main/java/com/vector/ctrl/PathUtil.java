package com.vector.ctrl;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;

public final class PathUtil {

	private PathUtil () {	}

	/**
	 * Opens the parent directory of the provided {@code path} in the system's
	 * explorer.
	 * <p>
	 * This method opens the existing parent directory of {@code path} with
	 * {@link Program#launch(String)}. If the {@code path} is a file, its parent
	 * directory is opened, otherwise the directory {@code path} itself is opened.
	 *
	 * @return {@code true} if a folder was found to open
	 * @throws NullPointerException
	 *             if {@code path} is {@code null}
	 * @throws SecurityException
	 *             if a security manager exists and its
	 *             {@link SecurityManager#checkRead(String)} method denies read
	 *             access to a file. Might be thrown while {@link File#exists()
	 *             existence} of the {@code path} and its parents are checked.
	 */
	public static boolean openInSystemExplorer (final Path path) {
		// Keep the path if it is a folder, otherwise if it is a file get its parent directory.
		File folderToOpen = path.toFile();
		// Walks up until an existing path is found. For a missing /a/b/c.txt where only /a exists,
		// /a is opened. Null means no ancestor exists at all.
		while (folderToOpen != null && !folderToOpen.exists()) {
			folderToOpen = folderToOpen.getParentFile();
		}
		// An existing file is replaced by its directory. An existing directory is kept as is.
		if (folderToOpen != null && folderToOpen.isFile()) {
			folderToOpen = folderToOpen.getParentFile();
		}
		if (folderToOpen != null) {
			// Passed to Program.launch as a file URI. The result is launch's success flag, not
			// just whether a folder was found.
			return Program.launch(folderToOpen.toURI().toString());
		} else {
			return false;
		}
	}

}
