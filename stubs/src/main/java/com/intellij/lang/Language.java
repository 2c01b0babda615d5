// Host stand-in (stubs/): a language, registered by id.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();
  public static final Language ANY = new Language("") {};

  private final String myId;

  protected Language(@NotNull String id) {
    myId = id;
    // A second language registered under an id already in use is silently ignored in this stub,
    // while the IDE reports the clash.
    ourRegistry.putIfAbsent(id, this);
  }

  public static Language findLanguageByID(String id) { return id == null ? null : ourRegistry.get(id); }

  @NotNull public String getID() { return myId; }
  @NotNull public String getDisplayName() { return myId; }
  public boolean isKindOf(Language other) { return this == other || other == ANY; }
  @Override public String toString() { return "Language: " + myId; }
}
