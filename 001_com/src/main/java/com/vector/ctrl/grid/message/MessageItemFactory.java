package com.vector.ctrl.grid.message;

import com.vector.davinci.util.base.VUtil;
import com.vector.severities.types.ESeverityType;

import java.util.Objects;
import java.util.function.Function;

/**
 * Factory for message items.
 */
public final class MessageItemFactory {

  private MessageItemFactory() {
    /* nothing here */
  }

  /**
   * Creates a message item.
   * @param messageSeverity the severity
   * @param messageContent the content of the message
   * @return a message item
   */
  public static IMessageItem createMessageItem(final ESeverityType messageSeverity, final Object messageContent) {
    // Content is converted with Objects::toString, so any object, including null, is accepted.
    return new MessageItem(messageSeverity, messageContent, Objects::toString);
  }

  /**
   * Creates a message item.
   * @param messageSeverity the severity
   * @param messageContent the content of the message
   * @param converter the converter creating a string representation
   * @param <T> the type of the message content
   * @return a message item
   */
  public static <T> IMessageItem createMessageItem(final ESeverityType messageSeverity, final T messageContent,
      final Function<T, String> converter) {
    // The unchecked cast is sound here because the signature ties the content type to the
    // converter's input type.
    return new MessageItem(messageSeverity, messageContent, VUtil.uncheckedCast(converter));
  }

}
