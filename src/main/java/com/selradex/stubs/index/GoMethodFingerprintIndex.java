/*
 * Stores each method declaration under its fingerprint, so methods of a given name and arity are
 * found whatever their receiver type. Matches are streamed to a processor that can stop the walk
 * early.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoMethodDeclaration;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Method declarations by fingerprint: name, slash, arity ("Read/1").
 */
public class GoMethodFingerprintIndex extends StringStubIndexExtension<GoMethodDeclaration> {
  public static final StubIndexKey<String, GoMethodDeclaration> KEY = StubIndexKey.createIndexKey("go.method.fingerprint");

  @Override
  public int getVersion() {
    // Kept equal to the other Go indexes; raise it when the key format changes so stored
    // fingerprints are rebuilt.
    return 70;
  }

  @NotNull
  @Override
  public StubIndexKey<String, GoMethodDeclaration> getKey() {
    return KEY;
  }

  /**
   * False when the processor stopped the walk.
   */
  public static boolean process(@NotNull String fingerprint,
                                @NotNull Project project,
                                @Nullable GlobalSearchScope scope,
                                @NotNull Processor<? super GoMethodDeclaration> processor) {
    // No IdFilter is passed, so test files in scope are walked too.
    return StubIndex.processElements(KEY, fingerprint, project, scope, GoMethodDeclaration.class, processor);
  }
}
