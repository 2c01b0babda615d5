// Host stand-in (stubs/): the subscriptions of one subscriber to a message bus.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

public interface MessageBusConnection {
  <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler);

  void disconnect();
}
