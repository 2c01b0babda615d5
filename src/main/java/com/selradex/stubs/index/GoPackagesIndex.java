/*
 * Declares the "go.packages" stub index, mapping string keys to GoFile elements. Only the key and
 * version are defined here; lookups go through KEY with StubIndex.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoFile;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

public class GoPackagesIndex extends StringStubIndexExtension<GoFile> {
  public static final StubIndexKey<String, GoFile> KEY = StubIndexKey.createIndexKey("go.packages");

  @Override
  public int getVersion() {
    // Raising this number makes the platform rebuild the index.
    return 71;
  }

  @NotNull
  @Override
  public StubIndexKey<String, GoFile> getKey() {
    return KEY;
  }
}
