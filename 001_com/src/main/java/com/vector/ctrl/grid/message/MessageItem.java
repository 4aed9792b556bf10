package com.vector.ctrl.grid.message;

import com.vector.severities.types.ESeverityType;

import java.util.function.Function;

/**
 * Message item built by {@link MessageItemFactory}: a severity and a content object, whose text
 * the converter makes each time the message is asked for.
 */
class MessageItem implements IMessageItem {

  private final ESeverityType severity;
  private final Object content;
  private final Function<Object, String> converter;

  /**
   * Creates a message item.
   * @param severity the severity
   * @param content the content of the message
   * @param converter the converter creating the message text from the content
   */
  MessageItem(final ESeverityType severity, final Object content, final Function<Object, String> converter) {
    this.severity = severity;
    this.content = content;
    this.converter = converter;
  }

  /**
   * {@inheritDoc}
   *
   * @category Accessor
   */
  @Override
  public ESeverityType getSeverity() {
    return severity;
  }

  /**
   * {@inheritDoc}
   *
   * @category Accessor
   */
  @Override
  public String getMessage() {
    return converter.apply(content);
  }

}
