/*
 * Checks that unused imports pasted into a Go file are optimized away only in projects whose
 * .idea/go.imports.xml turns optimizing on the fly on. project writes that settings file, and
 * pasteImportAndOptimize builds on it: it opens the project, writes and opens main.go, inserts an
 * unused import as a "Paste" command, commits the document and runs
 * GoManualImportDetector.optimizeUnusedManualImports, returning the editor text. Both tests open a
 * first project with the setting on and then a second with it off, and expect the
 * obsolete-settings notification only for the second. The second test drives the same case through
 * the launcher's apply command.
 */
package com.selradex.codeInsight.imports;

import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.selradex.Printed.by;
import static com.selradex.Printed.launch;
import static org.junit.jupiter.api.Assertions.*;

class GoImportsSettingsTest {
  /**
   * Imports only fmt and uses it, so once a pasted unused import is removed the text equals MAIN
   * exactly.
   */
  private static final String MAIN = "package main\n\nimport \"fmt\"\n\nfunc main() { fmt.Println() }\n";

  /**
   * The notification as it appears in printed output: its text, then its actions in brackets.
   */
  private static final String NOTIFICATION = "Obsolete imports code style settings detected [actions: Review code style settings, Don't Show Again]";

  /** A project whose go.imports.xml sets optimizing on the fly. */
  private static Path project(Path dir, boolean onTheFly) throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    // The boolean is concatenated into the XML as the literal true or false.
    Files.writeString(dir.resolve(".idea/go.imports.xml"), "<project><component name=\"GoImports\"><option name=\"optimizeImportsOnTheFly\" value=\"" +
                                                           onTheFly + "\"/></component></project>");
    return dir;
  }

  /** Opens main.go of a project whose go.imports.xml sets optimizing on the fly, pastes an import, optimizes. */
  private static String pasteImportAndOptimize(Path dir, boolean onTheFly) throws Exception {
    project(dir, onTheFly);
    Project project = ProjectManager.getInstance().openProject(dir);
    Document document = FileEditorManager.getInstance(project).openTextEditor(
      new OpenFileDescriptor(project, LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("main.go"), MAIN))), true).getDocument();
    // indexOf("\nfunc") is the newline of the blank line before func, so the import is inserted on
    // its own line after the fmt import and the blank line before func stays.
    CommandProcessor.getInstance().executeCommand(project, () -> document.insertString(MAIN.indexOf("\nfunc"), "import \"os\"\n"), "Paste", null);
    // The PSI must reflect the inserted text before the detector looks for the pasted import.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    GoManualImportDetector.optimizeUnusedManualImports(project);
    return document.getText();
  }

  @Test
  void pastedImportIsOptimizedOnlyWhereTheProjectSettingsSaySo(@TempDir Path dir) throws Throwable {
    // With optimizing on, the pasted "os" import is removed and the text is back to MAIN.
    assertEquals(MAIN, pasteImportAndOptimize(dir.resolve("on"), true));
    // the IDE's code style took the first project's settings; the second one's differ
    assertTrue(by(() -> assertTrue(pasteImportAndOptimize(dir.resolve("off"), false).contains("import \"os\"")))
                 .contains(NOTIFICATION));
  }

  @Test
  void applyInASecondProjectWithOtherSettingsNotifies(@TempDir Path dir) throws Throwable {
    // true runs first, so the project with the setting off is always the second one opened.
    for (boolean onTheFly : new boolean[]{true, false}) {
      Path main = Files.writeString(project(dir.resolve(String.valueOf(onTheFly)), onTheFly).resolve("main.go"), "package main\n\nvar x = 1 + 2\n");
      // The notification is expected only when optimizing is off, that is, only in the second
      // project.
      assertEquals(!onTheFly, launch("apply", main + ":3:9", "Flip '+'").contains(NOTIFICATION));
    }
  }
}
