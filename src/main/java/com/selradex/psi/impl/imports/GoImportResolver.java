/*
 * Declares the extension point through which import paths are resolved to packages, along with
 * optional hooks for canonical-path support, quick fixes for unresolved imports, and
 * package-install actions. Every method has a default, so an implementation overrides only what it
 * supports. With no overrides, the resolve overloads chain down to the spec-based one, which
 * returns null, so nothing resolves.
 */
package com.selradex.psi.impl.imports;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.util.ThreeState;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoImportResolver {
  /**
   * Implementations register under this extension point name.
   */
  ExtensionPointName<GoImportResolver> EP_NAME = ExtensionPointName.create("com.selradex.importResolver");

  @Nullable
  @Deprecated
  default PsiDirectory resolve(@NotNull GoImportSpec spec) {
    return null;
  }

  @Nullable
  @Deprecated
  default Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module, @Nullable PsiElement context) {
    // Without a context element there is no file to build an import spec in, so this overload
    // returns null.
    if (context != null) {
      // Builds a throwaway import spec inside the context's file, asks the spec-based overload for
      // its directory, and turns that directory into the packages it contains for the module.
      PsiDirectory dir = resolve(GoElementFactory.createImportSpec(context.getContainingFile(), importPath, null));
      if (dir != null) {
        return GoPackage.in(dir, module);
      }
    }
    return null;
  }

  @Nullable
  default Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                        @Nullable ResolveState resolveState) {
    // Pulls the context element out of the resolve state and delegates to the context-element
    // overload.
    return resolve(importPath, project, module, GoPsiImplUtil.getContextElement(resolveState));
  }

  @Nullable
  default ResolveResult[] resolve(@NotNull GoImportReference reference) {
    return null;
  }

  /**
   * UNSURE is the neutral answer when an implementation gives no yes or no.
   */
  @NotNull
  default ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module) {
    return ThreeState.UNSURE;
  }

  @Nullable
  default List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    return null;
  }

  @Nullable
  default List<NotificationAction> getInstallPackageActions(@NotNull String importPath, @NotNull Project project, @NotNull Notification notification) {
    return null;
  }
}
