// Host stand-in (stubs/): a map-backed UserDataHolder; the map is made when the first value is put, as most
// holders (the elements of every PSI tree) never hold one.
package com.intellij.openapi.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class UserDataHolderBase implements UserDataHolder {
  private volatile Map<Key<?>, Object> myData;

  @SuppressWarnings("unchecked")
  @Override public <T> T getUserData(Key<T> key) {
    Map<Key<?>, Object> data = myData;
    return data == null ? null : (T)data.get(key);
  }

  @Override public <T> void putUserData(Key<T> key, T value) {
    Map<Key<?>, Object> data = myData;
    if (data == null && value == null) return;
    if (data == null) {
      synchronized (this) {
        if (myData == null) myData = new ConcurrentHashMap<>();
        data = myData;
      }
    }
    if (value == null) data.remove(key); else data.put(key, value);
  }
}
