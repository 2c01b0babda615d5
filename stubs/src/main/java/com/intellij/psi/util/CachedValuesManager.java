// Host stand-in (stubs/): caches values in user data, computed again when a dependency changed.
// Dependencies are modification trackers, PSI elements (any change of their file counts) or
// collections of them.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();
  private static final Map<String, Key<Entry>> ourKeys = new ConcurrentHashMap<>();

  private static final class Entry {
    final Object value;
    final Object[] dependencies;
    final long[] stamps;

    Entry(Object value, Object[] dependencies) {
      this.value = value;
      this.dependencies = dependencies;
      this.stamps = stamps(dependencies);
    }
  }

  @NotNull public static CachedValuesManager getManager(@NotNull Project project) { return INSTANCE; }

  public static <T> T getCachedValue(@NotNull PsiElement element, @NotNull CachedValueProvider<T> provider) {
    return INSTANCE.getCachedValue((UserDataHolder)element, provider);
  }

  public static <T> T getCachedValue(@NotNull PsiElement element, @NotNull Key<?> key, @NotNull CachedValueProvider<T> provider) {
    // The cache slot is chosen by the key's name, so two distinct keys with the same name share
    // one entry here. The platform stores the value under the Key object itself.
    return INSTANCE.compute(element, key.toString(), provider);
  }

  /** The value cached under the provider's class, computed again when a dependency changed. */
  public <T> T getCachedValue(@NotNull UserDataHolder holder, @NotNull CachedValueProvider<T> provider) {
    return compute(holder, provider.getClass().getName(), provider);
  }

  @SuppressWarnings("unchecked")
  private <T> T compute(UserDataHolder holder, String name, CachedValueProvider<T> provider) {
    Key<Entry> key = ourKeys.computeIfAbsent(name, Key::create);
    Entry entry = holder.getUserData(key);
    if (entry == null || !Arrays.equals(entry.stamps, stamps(entry.dependencies))) {
      CachedValueProvider.Result<T> result = provider.compute();
      if (result == null) return null;
      entry = new Entry(result.myValue, flatten(result.myDependencies));
      holder.putUserData(key, entry);
    }
    return (T)entry.value;
  }

  private static Object[] flatten(Object[] dependencies) {
    List<Object> result = new ArrayList<>();
    for (Object dependency : dependencies) {
      if (dependency instanceof Collection) result.addAll((Collection<?>)dependency);
      else if (dependency instanceof Object[]) result.addAll(Arrays.asList((Object[])dependency));
      else if (dependency != null) result.add(dependency);
    }
    return result.toArray();
  }

  private static long[] stamps(Object[] dependencies) {
    long[] stamps = new long[dependencies.length];
    for (int i = 0; i < dependencies.length; i++) {
      Object dependency = dependencies[i];
      // A dependency that is neither a modification tracker nor a PSI element keeps stamp 0 here,
      // so it never causes a recompute. The platform reports such a dependency as an error.
      if (dependency instanceof ModificationTracker) stamps[i] = ((ModificationTracker)dependency).getModificationCount();
      else if (dependency instanceof PsiFile) stamps[i] = ((PsiFile)dependency).getModificationStamp();
      else if (dependency instanceof PsiElement) stamps[i] = PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
    }
    return stamps;
  }
}
