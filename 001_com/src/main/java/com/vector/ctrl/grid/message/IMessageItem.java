package com.vector.ctrl.grid.message;

import com.vector.severities.types.ESeverityType;

/**
 * Item representing a message.
 */
public interface IMessageItem {

  /**
   * Returns the severity type.
   * @return the severity type
   *
   * @category Accessor
   */
  ESeverityType getSeverity();

  /**
   * Returns the message.
   * @return the message
   *
   * @category Accessor
   */
  String getMessage();

}
