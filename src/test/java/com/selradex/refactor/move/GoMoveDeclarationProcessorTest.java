/*
 * Tests moving Go function declarations, once through GoMoveDeclarationProcessor driven by a
 * GoDeclarationInfoModel as the Move dialog would fill it, and once through the launcher's
 * "refactor move" command. The first test marks which functions go and which get exported, runs
 * the processor while a preset answer cancels the conflict dialog, then runs it again so the move
 * happens. It then compares both files on disk. The second test moves across packages and checks
 * that usages are rewritten to go through an import of the target package.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.selradex.Printed;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Moving declarations as the Move dialog sets them up: the target, and which go and which change their visibility. */
class GoMoveDeclarationProcessorTest {
  /**
   * A fresh directory for each test; each test writes its own go.mod and Go files into it.
   */
  @TempDir Path dir;

  @Test
  void exportedOnTheWayWithTheirUsagesAfterTheConflictsAreAnswered() throws Throwable {
    Files.writeString(dir.resolve("go.mod"), "module example.com/m\n\ngo 1.19\n");
    Files.writeString(dir.resolve("b.go"), "package main\n");
    // init and main both call twice, so renaming twice on export has to reach a call in the moved
    // code and a call in the code left behind.
    Files.writeString(dir.resolve("main.go"), "package main\n\nimport \"fmt\"\n\nfunc init() {\n\tfmt.Println(twice(1))\n}\n\n" +
                                              "func twice(n int) int {\n\treturn n * 2\n}\n\nfunc main() {\n\tfmt.Println(twice(3))\n}\n");
    Project project = ProjectManager.getInstance().openProject(dir);
    GoFile file = (GoFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("main.go")));
    List<GoDeclarationInfo> infos = new ArrayList<>();
    for (GoNamedElement function : file.getFunctions()) {
      GoDeclarationInfo info = new GoDeclarationInfo(function);
      // Every function except main is checked, so init and twice move and main stays in main.go.
      info.setChecked(!function.getName().equals("main"));
      // Only twice is marked for export; the expected text shows it renamed to Twice at its
      // declaration and at both calls.
      info.setExported(function.getName().equals("twice"));
      infos.add(info);
    }
    GoDeclarationInfoModel model = new GoDeclarationInfoModel(infos);
    model.setDirectoryPath(dir.toString());
    // The file name is given without ".go"; the expected result shows the declarations landing in
    // the existing b.go.
    model.setFileName("b");
    model.setPackageName("main");
    // Answer index 1 is taken for the next dialog; the printed line shows that this picks Cancel.
    PresetAnswers.preset(1);
    // Moving init raises the initialization-order conflict; the run is cancelled, so nothing moves
    // here.
    assertEquals("[Problems Detected] <html>Moving of function <b><code>init</code></b> may affect initialization order of the application<br>" +
                 "Continue?</html> -> Cancel\n", Printed.by(() -> new GoMoveDeclarationProcessor(project, model, false).run()));
    // A fresh processor on the same model, not preset to cancel; the expected files below show the
    // move done.
    new GoMoveDeclarationProcessor(project, model, false).run();
    // The edits live in documents until saved, and Files.readString only sees what is on disk.
    FileDocumentManager.getInstance().saveAllDocuments();
    // b.go gains the fmt import because the moved init calls fmt.Println; main.go keeps its fmt
    // import for main's own call.
    assertEquals("package main\n\nimport \"fmt\"\n\nfunc main() {\n\tfmt.Println(Twice(3))\n}\n---\npackage main\n\nimport \"fmt\"\n\n" +
                 "func init() {\n\tfmt.Println(Twice(1))\n}\n\nfunc Twice(n int) int {\n\treturn n * 2\n}\n",
                 Files.readString(dir.resolve("main.go")) + "---\n" + Files.readString(dir.resolve("b.go")));
  }

  /** The launcher's move with the target directory typed into the dialog: the call is qualified with the other package's import. */
  @Test
  void toAnotherPackageTheUsagesImportIt() throws Throwable {
    Path module = Files.createDirectories(dir.resolve("x/b"));
    // The module root is x, so the package in x/b has the import path example.com/x/b, which the
    // expected import line uses.
    Files.writeString(module.resolveSibling("go.mod"), "module example.com/x\n\ngo 1.19\n");
    Files.writeString(module.resolve("b.go"), "package b\n\nfunc Half(x int) int { return x / 2 }\n");
    Files.writeString(module.resolveSibling("main.go"), "package main\n\nimport \"fmt\"\n\nfunc Twice(x int) int { return 2 * x }\n\n" +
                                                        "func main() {\n\tfmt.Println(Twice(3))\n}\n");
    assertEquals("0\n[Move] type " + module + "\n[Move] OK\n--- b/b.go\npackage b\n\nfunc Half(x int) int { return x / 2 }\n\n" +
                 "func Twice(x int) int { return 2 * x }\n--- main.go\npackage main\n\nimport \"fmt\"\n\nimport \"example.com/x/b\"\n\n" +
                 "func main() {\n\tfmt.Println(b.Twice(3))\n}\n", Printed.launch("refactor", "move", module.resolveSibling("main.go") + ":5:6", module.toString()));
    // to a package of the same name in another directory: the usage takes that directory's import
    Path same = Files.createDirectories(module.resolveSibling("other/b"));
    Files.writeString(same.resolve("c.go"), "package b\n");
    // b.go:5:6 now points at the Twice that the move above appended to b.go. The expected call
    // b1.Twice shows the second package named b being imported under a different name.
    assertTrue(Printed.launch("refactor", "move", module.resolve("b.go") + ":5:6", same.toString()).contains("\tfmt.Println(b1.Twice(3))\n"));
  }
}
