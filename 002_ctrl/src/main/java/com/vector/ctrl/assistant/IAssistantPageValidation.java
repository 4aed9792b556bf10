/*
 * Receives validation results at three severities: info, warning and error.
 */
package com.vector.ctrl.assistant;

public interface IAssistantPageValidation {
	void info(String message);

	void warning(String message);

	void error(String message);
}
