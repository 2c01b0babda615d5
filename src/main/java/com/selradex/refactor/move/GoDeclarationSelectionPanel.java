/*
 * Builds the dialog panel that lists movable declarations, with the table in a scroll pane under a
 * "Move" separator. collectTopLevelDeclarationInfos produces the row infos it shows.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.ui.AbstractMemberSelectionPanel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SeparatorFactory;
import com.intellij.util.containers.ContainerUtil;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDeclarationSelectionPanel<M extends GoDeclarationInfoModel> extends AbstractMemberSelectionPanel<GoNamedElement, GoDeclarationInfo> {
  private final GoDeclarationSelectionTable<M> myTable;

  public GoDeclarationSelectionPanel(@NotNull List<GoDeclarationInfo> infos, @NotNull M model) {
    this.myTable = new GoDeclarationSelectionTable<>(infos, model);

    setLayout(new BorderLayout());
    // Only the scroll pane goes into the center, and the separator is linked to the table as the
    // component it labels.
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myTable);
    add(SeparatorFactory.createSeparator("Move", myTable), BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
  }

  @VisibleForTesting
  @NotNull
  static List<GoDeclarationInfo> collectTopLevelDeclarationInfos(@NotNull GoFile file, @Nullable GoCompositeElement declaration) {
    List<GoDeclarationInfo> infos = ContainerUtil.newArrayList();
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof GoCompositeElement && GoMoveDeclarationDelegate.canBeMoved(child)) {
        for (GoNamedElement namedElement : GoRefactoringUtil.collectNamedElements((GoCompositeElement)child)) {
          GoDeclarationInfo info = new GoDeclarationInfo(namedElement);
          // Ancestry is non-strict, so a named element that is itself the given declaration starts
          // checked, as does any element nested inside it. A null declaration leaves every row
          // unchecked.
          info.setChecked(PsiTreeUtil.isAncestor(declaration, namedElement, false));
          infos.add(info);
        }
      }
    }
    return infos;
  }

  @Override
  public GoDeclarationSelectionTable<M> getTable() {
    return myTable;
  }
}
