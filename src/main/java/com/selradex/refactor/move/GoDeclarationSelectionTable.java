/*
 * Table of declaration rows whose abstract column is relabelled "Exported" and shows the export
 * flag. The visibility and override icons are left empty.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoNamedElement;
import com.intellij.refactoring.ui.AbstractMemberSelectionTable;
import com.intellij.ui.RowIcon;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDeclarationSelectionTable<M extends GoDeclarationInfoModel> extends AbstractMemberSelectionTable<GoNamedElement, GoDeclarationInfo> {
  GoDeclarationSelectionTable(@NotNull List<GoDeclarationInfo> infos, @NotNull M model) {
    super(infos, model, "Exported");
    // Registers the model as a listener, so ticking a row or its Exported cell reaches the
    // dependency model.
    addMemberInfoChangeListener(getDeclarationInfoModel());
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public M getDeclarationInfoModel() {
    return (M)super.getMemberInfoModel();
  }

  @Override
  protected void setVisibilityIcon(GoDeclarationInfo info, RowIcon icon) {
  }

  @Override
  protected Icon getOverrideIcon(GoDeclarationInfo info) {
    return null;
  }

  @Nullable
  @Override
  protected Object getAbstractColumnValue(GoDeclarationInfo info) {
    return info.isToAbstract();
  }

  @Override
  protected boolean isAbstractColumnEditable(int rowIndex) {
    // The model decides, row by row, whether an Exported cell can be edited.
    return myMemberInfoModel.isAbstractEnabled(myMemberInfos.get(rowIndex));
  }
}
