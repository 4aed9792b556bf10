package com.vector.ctrl.grid.editing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validator that requires string input to match a pattern.
 */
public class TypingPatternValidator implements IValidator {
  /** The pattern to match */
  private final Pattern pattern;

  /**
   * Create the validator.
   *
   * @param pattern
   *            The pattern to be matched
   */
  public TypingPatternValidator(Pattern pattern) {
    this.pattern = pattern;
  }

  /**
   * Validate the input
   *
   * @param value
   *            The input String
   * @return Status of the pattern matching (ok/error)
   */
  @Override
  public IStatus validate(Object value) {
    // Values that are not strings, including null, are accepted without checking.
    if (!(value instanceof String)) {
      return Status.OK_STATUS;
    }
    String newString = (String) value;
    Matcher m = pattern.matcher(newString);
    // matches() needs the whole input to match. Pattern "[0-9]+" rejects "12a", and an empty
    // string fails unless the pattern allows it.
    return m.matches()
        ? Status.OK_STATUS
        : new Status(Status.ERROR, "com.vector.ctrl.grid", //$NON-NLS-1$
            "Input must match the pattern " + this.pattern); //$NON-NLS-1$
  }
}
