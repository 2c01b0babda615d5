/*
 * Flags Go files whose imports the user changed by hand and later runs the import optimizer on
 * those files. As a document listener it sees edits in every editor and marks a file when an edit
 * lands inside an import declaration, when text pasted into the import area starts with an import,
 * or when an optimize-imports undo brings imports back. The mark is user data on the PSI file.
 * optimizeUnusedManualImports clears it and optimizes each marked open file, and closing a file
 * clears it. Both reading the mark and reacting to edits need the registry switch and the
 * on-the-fly optimize setting to be on.
 */
package com.selradex.codeInsight.imports;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.intellij.codeInsight.actions.OptimizeImportsProcessor;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorBundle;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class GoManualImportDetector implements DocumentListener, FileEditorManagerListener {

  private static final Key<Boolean> GO_HAS_MANUAL_IMPORT = Key.create("GO_HAS_MANUAL_IMPORT");
  /**
   * There is no MULTILINE flag, so ^ matches only at the start of the pasted text. For example,
   * "import (" matches, but "x := 1\nimport (" does not.
   */
  private static final Pattern IMPORT_PATTERN = Pattern.compile("^import([ (])");

  private final Project myProject;

  private GoManualImportDetector(@NotNull Project project) {
    myProject = project;
    // The listener is tied to the project's lifetime and hears changes to all documents, so
    // documentChanged filters out non-Go files itself.
    EditorFactory.getInstance().getEventMulticaster().addDocumentListener(this, project);
  }

  private static boolean isEnabled(@NotNull Project project) {
    return Registry.is("go.manual.import.detector.enabled") && GoImportsSettings.getInstance(project).isOptimizeImportsOnTheFly();
  }

  /**
   * Optimize imports for all open files with manually changed imports.
   */
  public static void optimizeUnusedManualImports(@NotNull Project project) {
    if (!isEnabled(project)) {
      return;
    }

    PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
    for (VirtualFile virtualFile : FileEditorManager.getInstance(project).getOpenFiles()) {
      Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
      // Open files without a document or that are not Go files come out as null here and are
      // skipped.
      GoFile file = document != null ? ObjectUtils.tryCast(psiDocumentManager.getPsiFile(document), GoFile.class) : null;
      if (file != null && hasManualImport(file)) {
        // The mark is cleared before optimizing, so the file is not optimized again until a new
        // manual edit marks it.
        resetManualImport(file);
        // The optimizer's processFile result runs as one undoable write command under the standard
        // optimize-imports command name, with the file as the affected element.
        WriteCommandAction.runWriteCommandAction(
          project, 
          OptimizeImportsProcessor.COMMAND_NAME, 
          null, 
          new GoImportOptimizer().processFile(file), 
          file
        );
      }
    }
  }

  public static boolean hasManualImport(@NotNull PsiFile file) {
    // A missing mark counts as false, and so does any mark while detection is disabled.
    return isEnabled(file.getProject()) && Boolean.TRUE.equals(file.getUserData(GO_HAS_MANUAL_IMPORT));
  }

  public static void resetManualImport(@NotNull PsiFile file) {
    file.putUserData(GO_HAS_MANUAL_IMPORT, null);
  }

  private static void setHasManualImport(@NotNull PsiFile file) {
    file.putUserData(GO_HAS_MANUAL_IMPORT, true);
  }

  @Override
  public void documentChanged(@NotNull DocumentEvent event) {
    if (!isEnabled(myProject)) return;

    String commandName = CommandProcessor.getInstance().getCurrentCommandName();
    // Changes made outside any command have no name and are ignored.
    if (commandName == null) return;

    GoFile file = ObjectUtils.tryCast(PsiDocumentManager.getInstance(myProject).getPsiFile(event.getDocument()), GoFile.class);
    if (file == null) return;

    if (commandName.equals("Undo Optimize Imports")) {
      // undoing optimize imports brings the removed imports back, treat them as manual
      setHasManualImport(file);
      return;
    }

    // The names come from the editor's localized bundle, so they match in any IDE language.
    boolean isTyping = commandName.equals(EditorBundle.message("typing.in.editor.command.name"));
    boolean isPaste = commandName.equals(EditorBundle.message("paste.command.name"));

    if (isTyping || isPaste) {
      GoImportList importList = file.getImportList();
      List<GoImportDeclaration> imports = importList != null ? importList.getImportDeclarationList() : null;
      // A file with no import list is never marked by typing or pasting.
      if (imports == null) return;

      int eventOffset = event.getOffset();
      // process stops and returns false as soon as the predicate fails, which happens when some
      // import's range holds the edit offset. For example, an edit at offset 15 inside an import
      // spanning 10 to 22 marks the file.
      if (!ContainerUtil.process(imports, importDeclaration -> !importDeclaration.getTextRange().contains(eventOffset))) {
        // set manual import if changes in single import
        setHasManualImport(file);
        return;
      }

      if (isPaste) {
        PsiElement firstNonImport = PsiTreeUtil.skipWhitespacesAndCommentsForward(importList);
        // The import area ends where the first element after the import list begins, skipping
        // whitespace and comments. If nothing follows, it ends at the end of the file.
        int importAreaUpperBound = firstNonImport != null ? firstNonImport.getTextRange().getStartOffset() : file.getTextLength();
        if (eventOffset < importAreaUpperBound /* in imports area */) {
          CharSequence fragment = event.getNewFragment();
          if (IMPORT_PATTERN.matcher(fragment).find()) {
            // set manual import if, paste an import block, or part of import block, or an import on same line with other declaration
            setHasManualImport(file);
          }
        }
      }
    }
  }


  @Override
  public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
    // Clearing the mark on close means reopening the file starts with no manual-import state.
    Document document = FileDocumentManager.getInstance().getDocument(file);
    PsiFile psiFile = document != null ? PsiDocumentManager.getInstance(myProject).getPsiFile(document) : null;
    if (psiFile != null) {
      resetManualImport(psiFile);
    }
  }
}
