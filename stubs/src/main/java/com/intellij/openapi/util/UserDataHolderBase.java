// Host stand-in (stubs/): a map-backed UserDataHolder.
package com.intellij.openapi.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class UserDataHolderBase implements UserDataHolder {
  private final Map<Key<?>, Object> myData = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  @Override public <T> T getUserData(Key<T> key) { return (T)myData.get(key); }

  @Override public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myData.remove(key); else myData.put(key, value);
  }
}
