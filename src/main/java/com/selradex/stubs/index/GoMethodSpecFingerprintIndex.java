/*
 * Stores the named method specs of interface types under the same name/arity fingerprint that
 * methods use. A method declaration's fingerprint can therefore be looked up here to find
 * interface specs it may implement. Embedded interface references carry no identifier and are
 * indexed elsewhere.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoMethodSpec;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The named method specs of interfaces by fingerprint: name, slash, arity ("Read/1").
 */
public class GoMethodSpecFingerprintIndex extends StringStubIndexExtension<GoMethodSpec> {
  public static final StubIndexKey<String, GoMethodSpec> KEY = StubIndexKey.createIndexKey("go.method.spec.fingerprint");

  @Override
  public int getVersion() {
    // Raise together with the indexer's key format so old fingerprints are rebuilt.
    return 70;
  }

  @NotNull
  @Override
  public StubIndexKey<String, GoMethodSpec> getKey() {
    return KEY;
  }

  /**
   * False when the processor stopped the walk.
   */
  public static boolean process(@NotNull String fingerprint,
                                @NotNull Project project,
                                @Nullable GlobalSearchScope scope,
                                @NotNull Processor<? super GoMethodSpec> processor) {
    // Returns the processor's verdict, so a caller can tell a full walk from an early stop.
    return StubIndex.processElements(KEY, fingerprint, project, scope, GoMethodSpec.class, processor);
  }
}
