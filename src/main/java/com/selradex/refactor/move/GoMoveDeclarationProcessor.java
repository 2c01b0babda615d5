/*
 * Carries out a move prepared by the Move dialog: usages and conflicts come from the
 * GoDeclarationInfoModel, and performRefactoring works in a fixed order. It resolves the target
 * file first, then renames declarations whose visibility changes together with their references,
 * builds the moved text while the originals still exist, rewrites references to the moved
 * declarations, deletes the originals, appends the text and optimizes imports in every touched
 * file.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.util.GoCommentsHolder;
import com.selradex.refactor.util.GoReferenceConverter;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Moves the declarations chosen in the Move dialog to the end of the target file (made from the Go
 * file template, in a directory made if missing), after exporting or unexporting those whose
 * visibility the dialog changes. The moved code names what stays behind as the target file sees it,
 * references to moved declarations name them as their files see the target package, and the
 * imports of each file touched are optimized.
 */
class GoMoveDeclarationProcessor extends BaseRefactoringProcessor {
  @NotNull private final GoDeclarationInfoModel myModel;
  /**
   * Whether the target file opens in an editor once the move is done.
   */
  private final boolean myOpenInEditor;

  GoMoveDeclarationProcessor(@NotNull Project project, @NotNull GoDeclarationInfoModel model, boolean openInEditor) {
    super(project);
    myModel = model;
    myOpenInEditor = openInEditor;
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    return myModel.findUsages();
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    // Returning false from the conflicts dialog cancels the refactoring before anything changes.
    return showConflicts(myModel.getConflicts(), refUsages.get());
  }

  @NotNull
  @Override
  protected String getCommandName() {
    return "Move";
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    // The target is resolved before any edit, so a directory that cannot be created or found ends
    // the move with nothing changed.
    GoFile target = findOrCreateTargetFile();
    if (target == null) return;
    for (GoNamedElement declaration : myModel.getDeclarationsToChangeVisibility()) {
      String name = Objects.requireNonNull(declaration.getName());
      // Go visibility follows the first letter, so an exported Foo becomes foo and an unexported
      // bar becomes Bar.
      String newName = declaration.isPublic() ? StringUtil.decapitalize(name) : StringUtil.capitalize(name);
      for (UsageInfo usage : usages) {
        // Only rename usages recorded for this very declaration are rewritten, and they are
        // renamed before the declaration itself.
        PsiReference reference = usage instanceof GoRenameUsageInfo && ((GoRenameUsageInfo)usage).getDeclaration() == declaration ? usage.getReference() : null;
        if (reference != null) reference.handleElementRename(newName);
      }
      declaration.setName(newName);
    }
    List<GoCompositeElement> moved = myModel.getDeclarationsToMoveRefined();
    StringBuilder text = new StringBuilder();
    // Text is built before references are rewritten and originals deleted; each declaration is
    // wrapped in newlines, so two declarations give "\nA\n\nB\n" with a blank line between them.
    for (GoCompositeElement declaration : moved) text.append('\n').append(movedText(declaration, target, moved)).append('\n');
    // The set keeps insertion order and drops duplicates, so each file is optimized once, the
    // target first.
    Set<GoFile> touched = new LinkedHashSet<>();
    touched.add(target);
    for (UsageInfo usage : usages) {
      PsiElement element = usage instanceof GoMoveUsageInfo ? usage.getElement() : null;
      // Only move usages that are reference expressions are rewritten, and the file holding each
      // one is recorded for import optimization.
      if (element instanceof GoReferenceExpressionBase) touched.add(requalify((GoReferenceExpressionBase)element, target));
    }
    for (GoCompositeElement declaration : moved) {
      // Source files are recorded before deletion, while the declaration still knows its file.
      touched.add((GoFile)declaration.getContainingFile());
      delete(declaration);
    }
    PsiDocumentManager documents = PsiDocumentManager.getInstance(myProject);
    Document document = Objects.requireNonNull(documents.getDocument(target));
    String targetText = document.getText();
    // A newline is added when the target does not end in one, so a target ending in "package p"
    // becomes "package p\n\ntype ...".
    document.insertString(document.getTextLength(), (targetText.endsWith("\n") ? "" : "\n") + text);
    // Committing lets the PSI see the appended declarations before imports are optimized.
    documents.commitDocument(document);
    GoRefactoringUtil.optimizeImports(touched);
    if (myOpenInEditor) GoRefactoringUtil.openEditorForRefactoring(target);
  }

  @Nullable
  private GoFile findOrCreateTargetFile() {
    VirtualFile directoryFile;
    try {
      // Missing parent directories are created too; an IOException is shown as a hint, with a
      // fallback message when it has none.
      directoryFile = VfsUtil.createDirectoryIfMissing(myModel.getDirectoryPath());
    }
    catch (IOException e) {
      CommonRefactoringUtil.showErrorHint(myProject, null, StringUtil.notNullize(e.getMessage(), "Cannot create the target directory"), getCommandName(), null);
      return null;
    }
    PsiDirectory directory = directoryFile != null ? PsiManager.getInstance(myProject).findDirectory(directoryFile) : null;
    if (directory == null) return null;
    // An existing Go file named after the model is reused; otherwise a new file is made with the
    // model's file and package names.
    PsiFile file = directory.findFile(myModel.getFileName() + ".go");
    return file instanceof GoFile ? (GoFile)file : GoRefactoringUtil.createFile(directory, myModel.getFileName(), myModel.getPackageName(), myProject);
  }

  /**
   * The declaration as the target file writes it, with its comments; a spec or definition taken out
   * of a group gets a declaration of its own.
   */
  @NotNull
  private static String movedText(@NotNull GoCompositeElement declaration, @NotNull GoFile target, @NotNull List<GoCompositeElement> moved) {
    GoCommentsHolder<GoCompositeElement> holder = GoCommentsHolder.create(declaration);
    StringBuilder text = new StringBuilder();
    for (PsiComment comment : holder.getUpperComments()) text.append(comment.getText()).append('\n');
    // A spec or definition taken out of its group lacks its keyword, so one is chosen by kind; a
    // whole top-level declaration already carries its keyword in its text and gets "".
    String keyword = declaration instanceof GoTypeSpec ? "type " : declaration instanceof GoConstSpec || declaration instanceof GoConstDefinition ? "const "
                     : declaration instanceof GoVarOrConstSpec || declaration instanceof GoVarOrConstDefinition ? "var " : "";
    text.append(keyword);
    // A definition is written alone with its name, the spec's type and its own value, so moving b
    // out of "var a, b int = 1, 2" is meant to give "var b int = 2".
    if (declaration instanceof GoVarOrConstDefinition) {
      GoVarOrConstDefinition definition = (GoVarOrConstDefinition)declaration;
      GoType type = ((GoVarOrConstSpec<?>)definition.getParent()).getType();
      GoExpression expression = definition.findExpression();
      text.append(definition.getName());
      if (type != null) text.append(' ').append(GoReferenceConverter.on(type, target).withElementsToSkip(moved).getText());
      if (expression != null) text.append(" = ").append(GoReferenceConverter.on(expression, target).withElementsToSkip(moved).getText());
    }
    else {
      text.append(GoReferenceConverter.on(declaration, target).withElementsToSkip(moved).getText());
    }
    // Trailing comments stay on the declaration's last line, each preceded by a space.
    for (PsiComment comment : holder.getAfterComments()) text.append(' ').append(comment.getText());
    return text.toString();
  }

  /** Writes the reference anew as its file names the target package; returns that file. */
  @NotNull
  private GoFile requalify(@NotNull GoReferenceExpressionBase reference, @NotNull GoFile target) {
    GoFile file = (GoFile)reference.getContainingFile();
    String targetPath = StringUtil.notNullize(target.getImportPath(false));
    // When the reference's file shares the target's import path, the empty path leaves the name
    // unqualified; otherwise the target's path is used to qualify and import it.
    String path = targetPath.equals(file.getImportPath(false)) ? "" : targetPath;
    String text = GoRefactoringUtil.convertToTextImportingReferences(reference, file, path);
    // A type reference must be replaced by a type reference element and any other reference by an
    // expression, so the new node fits where the old one stood.
    reference.replace(reference instanceof GoTypeReferenceExpression ? GoElementFactory.createTypeReferenceExpression(myProject, text)
                                                                     : GoElementFactory.createExpression(myProject, text));
    return file;
  }

  /** Deletes the declaration with its comments, the line break ending it and the blank line before it. */
  private static void delete(@NotNull GoCompositeElement declaration) {
    // When the spec holds other definitions, only this definition is removed and the spec with the
    // rest stays in place.
    if (declaration instanceof GoVarOrConstDefinition && ((GoVarOrConstSpec<?>)declaration.getParent()).getDefinitionList().size() > 1) {
      ((GoVarOrConstSpec<?>)declaration.getParent()).deleteDefinition((GoVarOrConstDefinition)declaration);
      return;
    }
    // A definition alone in its spec removes the whole spec.
    PsiElement element = declaration instanceof GoVarOrConstDefinition ? declaration.getParent() : declaration;
    GoCommentsHolder<PsiElement> holder = GoCommentsHolder.create(element);
    PsiElement start = holder.startElement(), end = holder.endElement();
    PsiElement before = start.getPrevSibling(), after = end.getNextSibling();
    // The range widens only when a whitespace precedes the start or a semicolon token follows the
    // end; otherwise it runs from the first to the last element the comments holder reports.
    element.getParent().deleteChildRange(before instanceof PsiWhiteSpace ? before : start, GoPsiImplUtil.isSemicolon(after) ? after : end);
  }
}
