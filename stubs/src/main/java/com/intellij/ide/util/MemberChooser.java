// Host stand-in (stubs/): a dialog to pick members, every one chosen at first. Headless, a text typed into it
// (DialogWrapper.show) names the members chosen.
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
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class MemberChooser<T extends ClassMember> extends DialogWrapper {
  private final List<T> myElements;
  private final JComponent[] myOptionControls;
  private JList<String> myList;

  /**
   * This stub ignores allowEmptySelection, allowMultiSelection and headerPanel, which in the IDE
   * limit the selection and add a panel above the members.
   */
  public MemberChooser(T @NotNull [] elements, boolean allowEmptySelection, boolean allowMultiSelection, @NotNull Project project,
                       @Nullable JComponent headerPanel, JComponent @Nullable [] optionControls) {
    super(project, true);
    myElements = List.of(elements);
    myOptionControls = optionControls;
    init();
  }

  /**
   * This stub does nothing here, whereas the IDE shows or hides its copy-Javadoc checkbox.
   */
  public void setCopyJavadocVisible(boolean visible) {}

  @Override protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    myList = new JList<>(myElements.stream().map(ClassMember::getText).toArray(String[]::new));
    myList.setSelectionInterval(0, myElements.size() - 1);
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    if (myOptionControls != null) {
      JPanel options = new JPanel();
      for (JComponent control : myOptionControls) options.add(control);
      panel.add(options, BorderLayout.SOUTH);
    }
    return panel;
  }

  @Nullable public List<T> getSelectedElements() {
    return Arrays.stream(myList.getSelectedIndices()).mapToObj(myElements::get).collect(Collectors.toList());
  }
}
