package com.selradex.intentions;

import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/**
 * Runs a navigation action of the IDE from the name of a type (or what a subclass adds), as the
 * gutter mark of the same navigation would; subclasses offer it while that mark is switched off.
 */
public abstract class GoGotoIntentionBase extends GoBaseIntentionAction {
  /** The id of the IDE's action. */
  @NotNull
  abstract String getMethodName();

  @NotNull
  protected abstract Icon getIcon();

  @Override
  public Icon getIcon(int flags) {
    return getIcon();
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PsiElement parent = element.getParent() instanceof GoSpecType ? element.getParent().getParent() : element.getParent();
    return super.isAvailable(project, editor, element) && parent instanceof GoTypeSpec && ((GoTypeSpec)parent).getNameIdentifier() == element;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    AnAction action = ActionManager.getInstance().getAction(getMethodName());
    if (action == null || editor == null) return;
    action.actionPerformed(new AnActionEvent(project, dataId -> CommonDataKeys.EDITOR.getName().equals(dataId) ? editor
                                                                : CommonDataKeys.PSI_FILE.getName().equals(dataId) ? element.getContainingFile()
                                                                : null));
  }
}
