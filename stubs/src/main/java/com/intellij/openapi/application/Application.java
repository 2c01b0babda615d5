// Host stand-in (stubs/): the application. Headless, on one thread: read and write actions run at
// once, and so do invokeLater calls.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  void runReadAction(@NotNull Runnable action);
  <T> T runReadAction(@NotNull Computable<T> computation);
  void runWriteAction(@NotNull Runnable action);
  <T> T runWriteAction(@NotNull Computable<T> computation);
  void invokeLater(@NotNull Runnable runnable);
  @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action);
  @NotNull <T> Future<T> executeOnPooledThread(@NotNull Callable<T> action);
  default boolean isUnitTestMode() { return false; }
  default boolean isHeadlessEnvironment() { return true; }
  default boolean isInternal() { return false; }
  default void assertReadAccessAllowed() {}
  /** Writes the settings of the application's persistent components to the options directory. */
  void saveSettings();
  default void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) { invokeLater(runnable); }
}
