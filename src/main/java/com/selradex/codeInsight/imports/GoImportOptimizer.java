package com.selradex.codeInsight.imports;

import com.selradex.psi.*;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Optimizes the imports of a file: imports nothing uses, and repeated imports, go.
 */
public class GoImportOptimizer {
  @NotNull
  public Runnable processFile(@NotNull PsiFile file) {
    if (!(file instanceof GoFile)) return () -> {};
    List<GoImportSpec> toDelete = findUnusedImports((GoFile)file);
    return () -> {
      for (GoImportSpec spec : toDelete) {
        if (spec.isValid()) deleteImport(spec);
      }
    };
  }

  /**
   * The imports of the file that no reference in it uses; of the same path imported twice under
   * one name, the later ones too. Blank imports are kept.
   */
  @NotNull
  static List<GoImportSpec> findUnusedImports(@NotNull GoFile file) {
    Set<PsiElement> used = new HashSet<>();
    Set<GoPackage> usedByDotImport = new HashSet<>();
    for (GoReferenceExpressionBase reference : PsiTreeUtil.findChildrenOfType(file, GoReferenceExpressionBase.class)) {
      if (reference.getQualifier() != null) continue;
      PsiElement target = reference.resolve();
      if (target instanceof GoImportSpec) used.add(target);
      else if (target != null && target.getContainingFile() instanceof GoFile && target.getContainingFile() != file) {
        PsiFile targetFile = target.getContainingFile();
        String name = ((GoFile)targetFile).getPackageName();
        if (targetFile.getContainingDirectory() != null && name != null) usedByDotImport.addAll(GoPackage.in(targetFile.getContainingDirectory(), name));
      }
    }
    List<GoImportSpec> result = new ArrayList<>();
    Set<String> seen = new HashSet<>();
    for (GoImportSpec spec : file.getImports()) {
      if ("_".equals(spec.getAlias())) continue;
      boolean usedSpec = spec.isDot() ? spec.resolve(null).stream().anyMatch(usedByDotImport::contains) : used.contains(spec);
      if (!usedSpec || !seen.add(spec.getAlias() + " " + spec.getPath())) result.add(spec);
    }
    return result;
  }

  /**
   * Deletes an import spec, with its declaration when it is the only spec there.
   */
  public static void deleteImport(@NotNull GoImportSpec spec) {
    PsiElement declaration = spec.getParent();
    if (declaration instanceof GoImportDeclaration && ((GoImportDeclaration)declaration).getImportSpecList().size() == 1) {
      PsiElement next = declaration.getNextSibling();
      if (GoPsiImplUtil.isSemicolon(next)) declaration.getParent().deleteChildRange(declaration, next);
      else declaration.delete();
    }
    else {
      PsiElement next = PsiTreeUtil.skipWhitespacesForward(spec);
      PsiElement prev = spec.getPrevSibling();
      // the indent of the spec's line goes with it
      PsiElement start = prev instanceof PsiWhiteSpace && !prev.textContains('\n') ? prev : spec;
      if (GoPsiImplUtil.isSemicolon(next)) spec.getParent().deleteChildRange(start, next);
      else spec.getParent().deleteChildRange(start, spec);
    }
  }

  /**
   * The aliases that repeat the name the imported package has anyway.
   */
  @NotNull
  public static Iterable<PsiElement> findRedundantImportIdentifiers(@NotNull MultiMap<String, GoImportSpec> importMap) {
    List<PsiElement> result = new ArrayList<>();
    for (GoImportSpec spec : importMap.values()) {
      PsiElement identifier = spec.getIdentifier();
      if (identifier == null || spec.isDot() || "_".equals(spec.getAlias())) continue;
      for (GoPackage aPackage : spec.resolve(null)) {
        if (aPackage.getName().equals(identifier.getText())) {
          result.add(identifier);
          break;
        }
      }
    }
    return result;
  }
}
