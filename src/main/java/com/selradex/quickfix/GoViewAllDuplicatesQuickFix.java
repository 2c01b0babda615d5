/*
 * Shows a popup of every declaration of one name found under a container, so the user can jump to
 * any of them. The search object visits each named element along with its name. Matches that can
 * be navigated to are collected in visit order, the file's editor is opened, and the list goes to
 * the platform navigator.
 */
package com.selradex.quickfix;

import com.selradex.inspections.GoDuplicatesSearch;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists all declarations of a name that is declared more than twice in a scope, to pick one.
 */
public class GoViewAllDuplicatesQuickFix<T extends PsiElement> extends LocalQuickFixOnPsiElement {
  /**
   * The name whose declarations are listed; it also appears in the popup title.
   */
  private final String myName;
  /**
   * Walks the container and reports each declared name together with its source element.
   */
  private final GoDuplicatesSearch<T> mySearch;

  public GoViewAllDuplicatesQuickFix(@NotNull String name, @NotNull T container, @NotNull GoDuplicatesSearch<T> search) {
    super(container);
    myName = name;
    mySearch = search;
  }

  @NotNull
  @Override
  public String getText() {
    return "View all duplicates";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Insertion order follows the search, and an element reported twice appears only once.
    Set<NavigatablePsiElement> targets = new LinkedHashSet<>();
    // The start element is the container given to the constructor, so the unchecked cast matches
    // T.
    mySearch.processAllElements((T)startElement, (name, duplicate) -> {
      if (myName.equals(name) && duplicate.sourceElement instanceof NavigatablePsiElement) {
        targets.add((NavigatablePsiElement)duplicate.sourceElement);
      }
      // Returning true keeps the search going over every element.
      return true;
    });
    // Opens or focuses the file's editor, so the popup has an editor to appear in.
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file.getVirtualFile()), true);
    // With no editor or no matching declarations, no popup is shown.
    if (editor == null || targets.isEmpty()) return;
    PsiElementListNavigator.openTargets(editor, targets.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY),
                                        "Duplicates of '" + myName + "'", null, new DefaultPsiElementCellRenderer(), null);
  }

  @Override
  public boolean startInWriteAction() {
    // The fix only shows UI and changes no code, so it runs outside a write action.
    return false;
  }
}
