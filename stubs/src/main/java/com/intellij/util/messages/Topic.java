// Host stand-in (stubs/): a kind of message on a message bus, heard by listeners of one interface.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

public class Topic<L> {
  private final String myDisplayName;
  private final Class<L> myListenerClass;

  public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass) {
    myDisplayName = displayName;
    myListenerClass = listenerClass;
  }

  @NotNull public static <L> Topic<L> create(@NotNull String displayName, @NotNull Class<L> listenerClass) { return new Topic<>(displayName, listenerClass); }

  @NotNull public Class<L> getListenerClass() { return myListenerClass; }

  @Override public String toString() { return myDisplayName; }
}
