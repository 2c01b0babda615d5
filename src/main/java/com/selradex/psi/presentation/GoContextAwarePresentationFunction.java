/*
 * Turns PSI elements into the type text to show or insert in a given Go file. Types from other
 * packages are written with a package qualifier, and types that cannot be named from the file are
 * written as "interface{}". When a qualifier needs an import the file lacks, the chosen path and
 * alias are recorded in a map that callers read after formatting. That map persists across calls,
 * so later types from the same package reuse the same qualifier.
 */
package com.selradex.psi.presentation;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReferenceBase;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoContextAwarePresentationFunction implements Function<PsiElement, String> {
  /**
   * Import path to the import still to be added, filled only by getQualifierToUse; it starts empty
   * and is never cleared.
   */
  @NotNull private final Map<String, GoRefactoringUtil.Import> myPathsToImport = new HashMap<>();
  @NotNull private final GoFile myFile;
  private final boolean myVendoringEnabled;
  @Nullable private final Module myModule;
  @NotNull private final MultiMap<String, GoImportSpec> myImportMap;
  @NotNull private final Map<String, GoImportSpec> myImportPackagesMap;

  public GoContextAwarePresentationFunction(@NotNull GoFile file) {
    // Works against the context or original file, so the import maps below describe the real file
    // rather than a completion copy.
    myFile = contextOrSelf(file);
    myImportPackagesMap = myFile.getImportedPackagesMap();
    myModule = GoUtil.module(file);
    myVendoringEnabled = GoVendoringUtil.isVendoringEnabled(myModule);
    myImportMap = myFile.getImportMap();
  }

  @NotNull
  public Map<String, GoRefactoringUtil.Import> getPathsToImport() {
    return myPathsToImport;
  }

  @Override
  public String fun(PsiElement element) {
    if (element instanceof GoSpecType) {
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecSafe(((GoType)element));
      String name = spec != null ? spec.getName() : null;
      // A type with no resolvable spec or name falls back to the empty interface.
      if (name == null) return "interface{}";
      if (GoPsiImplUtil.builtin(spec)) return name;
      GoFile typeFile = ObjectUtils.tryCast(spec.getContainingFile().getOriginalFile(), GoFile.class);
      if (typeFile == null) return "interface{}";
      // Only a type declared outside this file and its package needs the checks and qualifier
      // below; otherwise the bare name is returned.
      if (!myFile.isEquivalentTo(typeFile) && !GoUtil.inSamePackage(typeFile, myFile)) {
        // An unexported type cannot be named from another package.
        if (!spec.isPublic()) return "interface{}";
        VirtualFile declarationFile = typeFile.getVirtualFile();
        // The declaring file must lie in the module's GOPATH resolve scope for this file; a
        // missing virtual file or module also rules the type out.
        boolean isAllowed = declarationFile != null && myModule != null && GoUtil.goPathResolveScope(myModule, myFile).contains(declarationFile);
        if (!isAllowed) return "interface{}";
        // The qualifier can be null, when no import path or suggested name exists.
        return GoPsiImplUtil.getFqn(getQualifierToUse(typeFile), name);
      }
      return name;
    }

    // Unnamed types fall back to the empty interface, named elements give their name, other
    // elements their text, and null gives an empty string.
    if (element instanceof GoType) return "interface{}";
    if (element instanceof GoNamedElement) return ((GoNamedElement)element).getName();
    return element != null ? element.getText() : "";
  }

  @Nullable
  private String getQualifierToUse(@NotNull GoFile typeFile) {
    String importPath = typeFile.getImportPath(myVendoringEnabled);
    if (importPath == null) return null;

    GoImportSpec importSpec = myImportPackagesMap.get(importPath);
    String packageName = typeFile.getPackageName();
    if (importSpec != null) {
      // A plain import without alias or dot is referred to by its package name.
      if (!importSpec.isDot() && importSpec.getAlias() == null) return packageName;
      // For a dot or aliased import, the first qualifier the import offers is used, falling back
      // to the package name.
      return ContainerUtil.getFirstItem(GoPsiImplUtil.getImportQualifiersToUseInFile(importSpec), packageName);
    }

    // A path already queued by an earlier call reuses that alias, or the package name when it was
    // queued without one.
    GoRefactoringUtil.Import addedImport = myPathsToImport.get(importPath);
    if (addedImport != null) {
      return ObjectUtils.chooseNotNull(addedImport.getAlias(), packageName);
    }

    // There is no such import yet in source file
    if (packageName != null && !myImportMap.containsKey(packageName)) {
      myPathsToImport.put(importPath, new GoRefactoringUtil.Import(importPath, null));
      return packageName;
    }
    GoImportSpec newSpec = GoElementFactory.createImportSpec(typeFile, importPath, packageName);
    // On a name clash, a name suggested for a fresh spec becomes the alias; if none is suggested,
    // null is returned and nothing is queued.
    String result = ContainerUtil.getFirstItem(GoNameSuggestionProvider.getSuggestedNames(newSpec, myFile));
    if (result != null) {
      myPathsToImport.put(importPath, new GoRefactoringUtil.Import(importPath, result));
    }
    return result;
  }

  @NotNull
  private static GoFile contextOrSelf(@NotNull GoFile file) {
    // A file substituted in for another element resolves to that element's file, then to the
    // original of any completion copy.
    PsiElement context = GoReferenceBase.getSubstitutionContext(file);
    GoFile contextFile = context != null ? ObjectUtils.tryCast(context.getContainingFile(), GoFile.class) : null;
    return CompletionUtil.getOriginalOrSelf(ObjectUtils.chooseNotNull(contextFile, file));
  }
}
