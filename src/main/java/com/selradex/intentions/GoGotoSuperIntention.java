/*
 * Offers navigation to the interface a Go element satisfies, passing "GotoSuperMethod" and its own
 * icon to the base class. It is hidden while the super-method line marker is enabled. Otherwise it
 * is offered when the base class allows it or when the element's parent is a method declaration.
 */
package com.selradex.intentions;

import com.selradex.go.GoGotoSuperHandler;
import com.selradex.psi.GoMethodDeclaration;
import com.intellij.codeInsight.daemon.LineMarkerSettings;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoGotoSuperIntention extends GoGotoIntentionBase {
  /**
   * Builds the label by lowercasing and then capitalizing: "Go to Interface" becomes "go to
   * interface", then "Go to interface", and adding the ellipsis gives "Go to interface...".
   */
  private static final String INTENTION_TEXT = StringUtil.capitalize(StringUtil.toLowerCase("Go to Interface")) + "...";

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
  public String getMethodName() {
    return "GotoSuperMethod";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Hidden while the super-method line marker is enabled.
    if (LineMarkerSettings.getSettings().isEnabled(new GoGotoSuperHandler.GoSuperMarkerProvider())) return false;
    // Also offered when the element's parent is a method declaration, even if the base check
    // fails.
    return super.isAvailable(project, editor, element) || element.getParent() instanceof GoMethodDeclaration;
  }

  @Override
  protected @NotNull Icon getIcon() {
    return GoGotoSuperHandler.GO_TO_SUPER_ICON;
  }
}
