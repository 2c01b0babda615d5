// Host stand-in (stubs/): a holder of services (the application or a project).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(@NotNull Class<T> serviceClass);
  boolean isDisposed();
  /** The message bus of the application or project: a service like the others. */
  @NotNull default MessageBus getMessageBus() { return getService(MessageBus.class); }
}
