package com.selradex.stubs;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.stubs.index.GoFunctionIndex;
import com.selradex.stubs.index.GoMethodFingerprintIndex;
import com.selradex.stubs.index.GoMethodIndex;
import com.selradex.stubs.index.GoMethodSpecFingerprintIndex;
import com.selradex.stubs.index.GoMethodSpecInheritanceIndex;
import com.selradex.stubs.index.GoPackagesIndex;
import com.selradex.stubs.index.GoTypeAliasIndex;
import com.selradex.stubs.index.GoTypeSpecInheritanceIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.LanguageStubIndexer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a Go file puts into the stub indexes, from its top-level declarations alone (nothing is
 * resolved while indexing): the file under its package name, functions by name, methods by
 * receiver type and by fingerprint, type specs by the type they redeclare or embed, and interface
 * method specs by fingerprint or, embedded, by the interface they name.
 */
public class GoStubIndexer implements LanguageStubIndexer {
  @Override
  public void indexFile(@NotNull PsiFile file, @NotNull IndexSink sink) {
    if (!(file instanceof GoFile)) return;
    GoFile goFile = (GoFile)file;
    String packageName = goFile.getPackageName();
    if (packageName != null) sink.occurrence(GoPackagesIndex.KEY, packageName, goFile);
    for (GoFunctionDeclaration function : goFile.getFunctions()) {
      String name = function.getName();
      if (name != null) sink.occurrence(GoFunctionIndex.KEY, name, function);
    }
    for (GoMethodDeclaration method : goFile.getMethods()) {
      String receiverType = getReceiverTypeName(method);
      if (receiverType != null) {
        sink.occurrence(GoMethodIndex.KEY, StringUtil.isEmpty(packageName) ? receiverType : packageName + "." + receiverType, method);
      }
      if (method.getName() != null) sink.occurrence(GoMethodFingerprintIndex.KEY, getFingerprint(method.getName(), method), method);
    }
    for (GoTypeSpec spec : goFile.getTypes()) {
      GoSpecType specType = spec.getSpecType();
      GoType type = specType != null ? specType.getType() : null;
      String redeclared = getTypeName(type);
      if (redeclared != null) sink.occurrence(GoTypeAliasIndex.KEY, redeclared, spec);
      for (GoType embedded : GoTypeSpecInheritanceIndex.getEmbeddedTypes(spec)) {
        String embeddedName = getTypeName(embedded);
        if (embeddedName != null) sink.occurrence(GoTypeSpecInheritanceIndex.KEY, embeddedName, spec);
      }
      if (type instanceof GoInterfaceType) {
        for (GoMethodSpec methodSpec : ((GoInterfaceType)type).getMethodSpecList()) {
          String name = methodSpec.getName();
          if (methodSpec.getIdentifier() != null && name != null) {
            sink.occurrence(GoMethodSpecFingerprintIndex.KEY, getFingerprint(name, methodSpec), methodSpec);
          }
          else {
            String embeddedName = getIdentifierText(methodSpec.getTypeReferenceExpression());
            if (embeddedName != null) sink.occurrence(GoMethodSpecInheritanceIndex.KEY, embeddedName, methodSpec);
          }
        }
      }
    }
  }

  /**
   * Name, slash, arity: "Read/1" for `Read(p []byte) (int, error)`.
   */
  @NotNull
  private static String getFingerprint(@NotNull String name, @NotNull GoSignatureOwner owner) {
    return name + "/" + GoPsiImplUtil.getArity(owner);
  }

  /**
   * The base type name of the receiver: "T" for `(t T)`, `(t *T)` and `(t *pkg.T)`.
   */
  @Nullable
  private static String getReceiverTypeName(@NotNull GoMethodDeclaration method) {
    GoType type = method.getReceiverType();
    if (type instanceof GoPointerType) type = ((GoPointerType)type).getType();
    return getTypeName(type);
  }

  /**
   * The name a type is written with, without the package qualifier; null for a type literal.
   */
  @Nullable
  private static String getTypeName(@Nullable GoType type) {
    return type != null ? getIdentifierText(type.getTypeReferenceExpression()) : null;
  }

  @Nullable
  private static String getIdentifierText(@Nullable GoTypeReferenceExpression reference) {
    PsiElement identifier = reference != null ? reference.getIdentifier() : null;
    return identifier != null ? identifier.getText() : null;
  }
}
