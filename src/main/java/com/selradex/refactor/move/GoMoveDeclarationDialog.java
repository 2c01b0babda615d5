/*
 * Runs the dialog for moving top-level Go declarations out of their file into another one. The
 * list shown in the dialog is built from the source file's top-level children, and an entry is
 * pre-checked when it lies inside a selected declaration. The target-file choices are the other Go
 * files in the chosen directory, and validation rejects a target that is one of the source files.
 * The resulting model goes to the move processor along with the open-in-editor choice.
 */
package com.selradex.refactor.move;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.refactor.move.GoDeclarationInfo;
import com.selradex.refactor.ui.GoRefactoringDialogWithDeclarations;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoMoveDeclarationDialog extends GoRefactoringDialogWithDeclarations<GoDeclarationInfoModel> {
  GoMoveDeclarationDialog(@NotNull Collection<PsiElement> declarations, @NotNull Project project) {
    super(declarations, project);
    // init() runs only after the base class has stored the declarations and the project.
    init();
  }

  GoMoveDeclarationDialog(@NotNull Collection<PsiElement> declarations, @NotNull Project project, @NotNull String protocol) {
    // Unlike the other constructor, this one does not call init().
    super(declarations, project, protocol);
  }

  @NotNull
  @Override
  protected String getRefactoringName() {
    return "Move";
  }

  @Override
  @NotNull
  protected List<GoDeclarationInfo> getDeclarationInfos() {
    // Only the first declaration's containing file is read, so the list is built as if every
    // selected declaration lived in that file.
    GoFile file = ObjectUtils.notNull((GoFile)ObjectUtils.notNull(ContainerUtil.getFirstItem(myDeclarations)).getContainingFile());
    return collectTopLevelDeclarationInfos(file, myDeclarations);
  }

  @NotNull
  @VisibleForTesting
  static List<GoDeclarationInfo> collectTopLevelDeclarationInfos(@NotNull GoFile file, @NotNull Collection<PsiElement> declarations) {
    List<GoDeclarationInfo> infos = new ArrayList<>();
    // Walks the file's direct children in order, so the infos keep source order.
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof GoCompositeElement) || !GoMoveDeclarationDelegate.canBeMoved(child)) continue;

      // One top-level child can yield several named elements, and each gets its own info.
      for (GoNamedElement namedElement : GoRefactoringUtil.collectNamedElements((GoCompositeElement)child)) {
        GoDeclarationInfo info = new GoDeclarationInfo(namedElement);
        // Uses a non-strict ancestor check, so a name is checked when it is itself selected or
        // sits inside a selected declaration.
        info.setChecked(declarations.stream().anyMatch(declaration -> PsiTreeUtil.isAncestor(declaration, namedElement, false)));
        infos.add(info);
      }
    }
    return infos;
  }

  @Override
  protected List<String> getFilesInDirectory(@NotNull PsiDirectory directory) {
    // The set of files holding the selection, used both to exclude them and to detect a test
    // context.
    Set<PsiFile> files = StreamEx.of(myDeclarations).map(PsiElement::getContainingFile).toSet();
    // test files are offered only when moving out of a test file
    boolean inTests = StreamEx.of(files).anyMatch(GoTestFinder::isTestFile);
    // Returns bare names, so "util.go" becomes "util". Source files are dropped, and test files
    // stay only when some source file is a test file.
    return StreamEx.of(directory.getFiles()).remove(files::contains)
      .filter(file -> inTests || !GoTestFinder.isTestFile(file))
      .select(GoFile.class)
      .map(PsiFileImpl::getName)
      .map(FileUtil::getNameWithoutExtension)
      .toList();
  }

  @NotNull
  @Override
  protected List<ValidationInfo> validate(@NotNull String directoryPath, @NotNull String fileName, @NotNull String packageName) {
    List<ValidationInfo> infos = super.validate(directoryPath, fileName, packageName);
    PsiDirectory directory = findDirectory(directoryPath);
    if (directory != null) {
      // The entered name has no extension, so ".go" is appended before the lookup. If the
      // directory does not resolve, this check is skipped.
      PsiFile file = directory.findFile(fileName + ".go");
      if (file != null && StreamEx.of(myDeclarations).map(PsiElement::getContainingFile).anyMatch(file::equals)) {
        infos.add(new ValidationInfo("The target file should differ from the source file.", myFileComboBox));
      }
    }
    return infos;
  }

  @NotNull
  @Override
  protected GoDeclarationInfoModel createDeclarationInfoModel(@NotNull List<GoDeclarationInfo> infos) {
    return new GoDeclarationInfoModel(infos);
  }

  @NotNull
  @Override
  protected BaseRefactoringProcessor getRefactoringProcessor(@NotNull GoDeclarationInfoModel model) {
    // The processor receives the model, whose checked entries decide which declarations move.
    return new GoMoveDeclarationProcessor(getProject(), model, isOpenInEditor());
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    return myDirectoryComboBox;
  }

  @NotNull
  @Override
  protected String getRecentDirectoriesKey() {
    return "GoMoveDeclarationDialog.RECENT_KEY";
  }

  @NotNull
  @Override
  protected String getOpenInEditorText() {
    return "Open moved in editor";
  }

  @NotNull
  @Override
  protected String getHelpId() {
    return "MovetoPackageRefactoring";
  }
}
