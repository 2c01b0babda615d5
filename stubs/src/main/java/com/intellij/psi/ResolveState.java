// Host stand-in (stubs/): immutable data passed along while resolving.
package com.intellij.psi;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

public class ResolveState {
  private static final ResolveState INITIAL = new ResolveState(new HashMap<>());
  private final Map<Key<?>, Object> myValues;

  private ResolveState(Map<Key<?>, Object> values) { myValues = values; }

  public static ResolveState initial() { return INITIAL; }

  public <T> ResolveState put(Key<T> key, T value) {
    Map<Key<?>, Object> values = new HashMap<>(myValues);
    values.put(key, value);
    return new ResolveState(values);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Key<T> key) { return (T)myValues.get(key); }
}
