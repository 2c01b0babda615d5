// Host stand-in (stubs/): a dialog to pick members. Headless it is answered with every member chosen.
package com.intellij.ide.util;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.util.List;

public class MemberChooser<T extends ClassMember> extends DialogWrapper {
  private final List<T> myElements;
  private final JComponent[] myOptionControls;

  public MemberChooser(T @NotNull [] elements, boolean allowEmptySelection, boolean allowMultiSelection, @NotNull Project project,
                       @Nullable JComponent headerPanel, JComponent @Nullable [] optionControls) {
    super(project, true);
    myElements = List.of(elements);
    myOptionControls = optionControls;
    init();
  }

  public void setCopyJavadocVisible(boolean visible) {}

  @Override protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(new JList<>(myElements.stream().map(ClassMember::getText).toArray(String[]::new))), BorderLayout.CENTER);
    if (myOptionControls != null) {
      JPanel options = new JPanel();
      for (JComponent control : myOptionControls) options.add(control);
      panel.add(options, BorderLayout.SOUTH);
    }
    return panel;
  }

  @Nullable public List<T> getSelectedElements() { return myElements; }
}
