// Host stand-in (stubs/): a table of members to select: a check box, the member (its icon, the
// visibility and override icons the subclass gives, its name) and, if the table has one, the
// "abstract" column. Edits go to the members and are told to the listeners; members with problems
// show in red, with the model's tooltip.
package com.intellij.refactoring.ui;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.intellij.refactoring.classMembers.MemberInfoChangeListener;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.ui.RowIcon;
import com.intellij.ui.table.JBTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractMemberSelectionTable<T extends PsiElement, M extends MemberInfoBase<T>> extends JBTable {
  private static final int CHECKED_COLUMN = 0;
  private static final int ABSTRACT_COLUMN = 2;

  protected final List<M> myMemberInfos;
  protected MemberInfoModel<T, M> myMemberInfoModel;
  private final String myAbstractColumnHeader;
  private final List<MemberInfoChangeListener<T, M>> myListeners = new ArrayList<>();

  protected AbstractMemberSelectionTable(@NotNull Collection<M> memberInfos, @NotNull MemberInfoModel<T, M> memberInfoModel,
                                         @Nullable String abstractColumnHeader) {
    myMemberInfos = new ArrayList<>(memberInfos);
    myMemberInfoModel = memberInfoModel;
    myAbstractColumnHeader = abstractColumnHeader;
    setModel(new Model());
    getColumnModel().getColumn(1).setCellRenderer(new MemberRenderer());
  }

  @NotNull public MemberInfoModel<T, M> getMemberInfoModel() { return myMemberInfoModel; }

  public void addMemberInfoChangeListener(@NotNull MemberInfoChangeListener<T, M> listener) { myListeners.add(listener); }

  @Nullable protected abstract Object getAbstractColumnValue(M memberInfo);

  protected abstract boolean isAbstractColumnEditable(int rowIndex);

  protected abstract void setVisibilityIcon(M memberInfo, RowIcon icon);

  @Nullable protected abstract Icon getOverrideIcon(M memberInfo);

  private class Model extends AbstractTableModel {
    @Override public int getRowCount() { return myMemberInfos.size(); }
    @Override public int getColumnCount() { return myAbstractColumnHeader == null ? 2 : 3; }
    @Override public String getColumnName(int column) { return column == ABSTRACT_COLUMN ? myAbstractColumnHeader : column == 1 ? "Member" : ""; }
    @Override public Class<?> getColumnClass(int column) { return column == 1 ? Object.class : Boolean.class; }

    @Override public Object getValueAt(int row, int column) {
      M member = myMemberInfos.get(row);
      if (column == CHECKED_COLUMN) {
        return myMemberInfoModel.isMemberEnabled(member) ? member.isChecked() : myMemberInfoModel.isCheckedWhenDisabled(member);
      }
      return column == ABSTRACT_COLUMN ? getAbstractColumnValue(member) : member;
    }

    @Override public boolean isCellEditable(int row, int column) {
      if (column == CHECKED_COLUMN) return myMemberInfoModel.isMemberEnabled(myMemberInfos.get(row));
      return column == ABSTRACT_COLUMN && isAbstractColumnEditable(row);
    }

    @Override public void setValueAt(Object value, int row, int column) {
      M member = myMemberInfos.get(row);
      if (column == CHECKED_COLUMN) member.setChecked((Boolean)value);
      else member.setToAbstract((Boolean)value);
      List<M> changed = List.of(member);
      for (MemberInfoChangeListener<T, M> listener : myListeners) listener.memberInfoChanged(changed);
      fireTableDataChanged();
    }
  }

  private class MemberRenderer extends DefaultTableCellRenderer {
    @Override public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, null, selected, focused, row, column);
      @SuppressWarnings("unchecked") M member = (M)value;
      RowIcon icon = new RowIcon(3);
      icon.setIcon(member.getMember().getIcon(0), 0);
      setVisibilityIcon(member, icon);
      icon.setIcon(getOverrideIcon(member), 2);
      label.setIcon(icon);
      label.setText(member.getDisplayName());
      label.setToolTipText(myMemberInfoModel.getTooltipText(member));
      // Only ERROR problems change the colour here; IntelliJ's table also draws WARNING members in
      // blue when the row is not selected.
      if (myMemberInfoModel.checkForProblems(member) == MemberInfoModel.ERROR) label.setForeground(Color.RED);
      else if (!selected) label.setForeground(table.getForeground());
      return label;
    }
  }
}
