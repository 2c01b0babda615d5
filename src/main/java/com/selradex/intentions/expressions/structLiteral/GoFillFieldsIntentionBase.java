/*
 * Offers an editor action that fills in the missing fields of the Go struct literal under the
 * caret, set up by the GoFillStructOptions passed to the constructor. isAvailable asks
 * GoFillStructInfo for the literal, and in recursive mode also needs at least one field that can
 * be expanded into a nested literal. invoke either fills right away through GoFillStructHandler
 * with every field allowed, or, when field selection is on, first shows a member chooser with two
 * option checkboxes and then fills only the chosen fields inside a write action.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.generate.constructor.GoMemberChooser;
import com.selradex.intentions.generate.constructor.GoMemberChooserNode;
import com.selradex.psi.GoNamedElement;
import com.google.common.base.Predicates;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoFillFieldsIntentionBase extends GoBaseIntentionAction {
  @NotNull private static final String SELECT_FIELDS_TITLE = "Select Fields";
  @NotNull private final GoFillStructOptions myOptions;

  protected GoFillFieldsIntentionBase(@NotNull GoFillStructOptions options) {
    myOptions = options;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Delegates with forCompletion set to false, which is passed on to GoFillStructInfo.get.
    return isAvailable(project, editor, element, false);
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element, boolean forCompletion) {
    // A null editor makes the action unavailable, since the fill runs as a template in an editor.
    if (super.isAvailable(project, editor, element) && editor != null) {
      GoFillStructInfo structInfo = GoFillStructInfo.get(element,
                                                         myOptions.isAvailableOnEmptyLiteral(),
                                                         myOptions.isAvailableWhenAllFieldsFilled(),
                                                         forCompletion);
      // Recursive variants are hidden when no field has a struct or pointer-to-struct underlying
      // type, since there would be nothing to expand.
      return structInfo != null &&
             (!myOptions.isRecursiveMode() || GoFillStructHandler.canFillRecursively(structInfo.getStructType()));
    }
    return false;
  }

  @Override
  protected boolean isAvailableInCodeFragment() {
    return false;
  }

  @Override
  public boolean startInWriteAction() {
    // In selection mode the modal chooser must open outside a write action, so invoke takes the
    // write lock itself through WriteAction.run after the dialog closes.
    return !myOptions.isSelectFields();
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    if (editor == null) return;
    // The info is computed again here rather than kept from isAvailable, again with forCompletion
    // false.
    GoFillStructInfo structInfo = GoFillStructInfo.get(element, myOptions.isAvailableOnEmptyLiteral(), myOptions.isAvailableWhenAllFieldsFilled(), false);
    if (structInfo == null) return;
    // A literal that already spans several lines stays multiline whatever the option or checkbox
    // says.
    boolean literalIsMultiline = structInfo.getLiteralValue().textContains('\n');

    if (!myOptions.isSelectFields()) {
      GoFillStructHandler handler = new GoFillStructHandler(
        myOptions.isRecursiveMode(),
        myOptions.isEnforceMultiline() || literalIsMultiline,
        myOptions.isRemoveKeys(),
        myOptions.isInteractive()
      );
      // With alwaysTrue, every accessible field that is not yet filled is generated.
      handler.fill(project, editor, structInfo, Predicates.alwaysTrue());
    }
    else {
      JCheckBox enforceMultilineCB = new JCheckBox("Enforce multiline", myOptions.isEnforceMultiline());
      JCheckBox recursivelyCB = createRecursivelyCheckBox(structInfo);

      GoMemberChooser chooser = createFieldsChooser(project, structInfo, enforceMultilineCB, recursivelyCB);
      // If the dialog is cancelled, the literal is left untouched.
      if (chooser.showAndGet()) {
        WriteAction.run(() -> {
          GoFillStructHandler handler = new GoFillStructHandler(
            recursivelyCB.isSelected(),
            enforceMultilineCB.isSelected() || literalIsMultiline,
            myOptions.isRemoveKeys(),
            myOptions.isInteractive()
          );
          // The chooser nodes are built from GoNamedElement fields in createFieldsChooser, which
          // is why the cast holds; the handler then generates a missing field only if it is in
          // this set.
          Set<GoNamedElement> selectedFields = ContainerUtil.map2Set(chooser.getSelectedElements(), 
                                                                     e -> (GoNamedElement)e.getPsiElement());
          handler.fill(project, editor, structInfo, selectedFields::contains);
        });
      }
    }
  }

  @NotNull
  private JCheckBox createRecursivelyCheckBox(@NotNull GoFillStructInfo structInfo) {
    JCheckBox recursivelyCB;
    // When no field can be expanded, the checkbox is shown unchecked and disabled, so the dialog
    // cannot request recursion that canFillRecursively rules out.
    if (GoFillStructHandler.canFillRecursively(structInfo.getStructType())) {
      recursivelyCB = new JCheckBox("Recursively", myOptions.isRecursiveMode());
    }
    else {
      recursivelyCB = new JCheckBox("Recursively", false);
      recursivelyCB.setEnabled(false);
    }
    return recursivelyCB;
  }

  @NotNull
  private static GoMemberChooser createFieldsChooser(@NotNull Project project,
                                                     @NotNull GoFillStructInfo structInfo,
                                                     @NotNull JCheckBox... checkboxes) {
    // Only fields that are not blank and not already in the literal are offered; entries already
    // present are copied by the handler whatever the user selects.
    List<GoNamedElement> fieldsToChoose = ContainerUtil.filter(
      structInfo.getStructType().getFieldDefinitions(), 
      f -> !f.isBlank() && !structInfo.getFilledFields().containsKey(f));
    GoMemberChooserNode[] chooserNodes = ContainerUtil.map2Array(
      fieldsToChoose,
      GoMemberChooserNode.class,
      f -> new GoMemberChooserNode(f));
    
    GoMemberChooser chooser = new GoMemberChooser(chooserNodes, project, checkboxes);
    chooser.setTitle(SELECT_FIELDS_TITLE);
    return chooser;
  }
}
