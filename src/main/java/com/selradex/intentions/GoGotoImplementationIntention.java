/*
 * Offers navigation to the implementations of a Go element under the name "GotoImplementation",
 * which it passes to its base class. It is hidden while the inheritor line marker is enabled, and
 * otherwise it is offered when the base class allows it or when the element sits directly in an
 * interface method spec.
 */
package com.selradex.intentions;

import com.selradex.go.GoInheritorsSearch;
import com.selradex.psi.GoMethodSpec;
import com.intellij.codeInsight.daemon.LineMarkerSettings;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoGotoImplementationIntention extends GoGotoIntentionBase {
  private static final String INTENTION_TEXT = "Go to implementation(s)...";

  @Nls
  @NotNull
  @Override
  public String getText() {
    return INTENTION_TEXT;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return INTENTION_TEXT;
  }

  @Override
  @NotNull
  String getMethodName() {
    return "GotoImplementation";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Hidden while the line marker is on.
    if (LineMarkerSettings.getSettings().isEnabled(new GoInheritorsSearch.GoInheritorMarkerProvider())) return false;
    // Also offered on an interface method spec, even when the base check fails.
    return super.isAvailable(project, editor, element) || element.getParent() instanceof GoMethodSpec;
  }

  @Override
  protected @NotNull Icon getIcon() {
    return GoInheritorsSearch.IMPLEMENTED_ICON;
  }
}
