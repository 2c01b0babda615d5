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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoImportsSettingsTest {
  private static final String MAIN = "package main\n\nimport \"fmt\"\n\nfunc main() { fmt.Println() }\n";

  /** Opens main.go of a project whose go.imports.xml sets optimizing on the fly, pastes an import, optimizes. */
  private static String pasteImportAndOptimize(Path dir, boolean onTheFly) throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/go.imports.xml"), "<project version=\"4\"><component name=\"GoImports\">" +
                                                           "<option name=\"optimizeImportsOnTheFly\" value=\"" + onTheFly + "\"/></component></project>");
    Files.writeString(dir.resolve("main.go"), MAIN);
    Project project = ProjectManager.getInstance().openProject(dir);
    Document document = FileEditorManager.getInstance(project)
      .openTextEditor(new OpenFileDescriptor(project, LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("main.go"))), true).getDocument();
    CommandProcessor.getInstance().executeCommand(project, () -> document.insertString(MAIN.indexOf("\nfunc"), "import \"os\"\n"), "Paste", null);
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    GoManualImportDetector.optimizeUnusedManualImports(project);
    return document.getText();
  }

  @Test
  void pastedImportIsOptimizedOnlyWhereTheProjectSettingsSaySo(@TempDir Path dir) throws Exception {
    assertEquals(MAIN, pasteImportAndOptimize(dir.resolve("on"), true));
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    try {
      assertTrue(pasteImportAndOptimize(dir.resolve("off"), false).contains("import \"os\""));
    }
    finally {
      System.setOut(stdout);
    }
    // the IDE's code style took the first project's settings; the second one's differ
    assertTrue(buffer.toString(StandardCharsets.UTF_8).contains("Obsolete imports code style settings detected [actions: Review code style settings, Don't Show Again]"), buffer.toString());
  }
}
