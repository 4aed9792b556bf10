// Stand-in for the maker's platform library (not served by any registry): opens URLs with the
// program the system associates with them, through SWT's Program.launch.
package com.vector.cfg.util.platform.files;

import org.eclipse.swt.program.Program;

/**
 * Opens files and URLs in the system's programs.
 */
public interface IFileOpenHandler {

    /** @return a handler that opens through SWT's {@link Program#launch(String)} */
    static IFileOpenHandler create() {
        return url -> {
            if (!Program.launch(url)) {
                throw new UrlResolutionException("No program could open the link: " + url);
            }
        };
    }

    /**
     * Opens the URL in the program the system associates with it.
     *
     * @throws UrlResolutionException when no program could open it
     */
    void openUrl(String url) throws UrlResolutionException;
}
