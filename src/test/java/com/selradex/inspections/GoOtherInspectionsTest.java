/*
 * Runs the launcher's inspect and apply commands on WRONG and checks the problems reported, the
 * text each fix writes, and that two ignore fixes change settings until reset. launch fails the
 * test whenever the launcher exits with a code other than 0 and returns everything printed
 * meanwhile. write pairs main.go with a go.mod declaring go 1.19. The tests work in myDir.
 */
package com.selradex.inspections;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.idea.Launcher;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.openapi.util.Disposer;
import com.selradex.Printed;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class GoOtherInspectionsTest {
  public static final String WRONG = String.join("\n",
    "package main", "", "import (", "\t\"encoding/json\"", "\tfmt \"fmt\"", "\t\"os\"", "\t\"os\"", ")", "",
    "type T struct {", "\tname string `json:\"name\"`", "\tAge  int    `json:age`", "}", "",
    "func h() {}", "func h() {}", "func h() {}", "", "func mayFail() error { return nil }", "",
    "func main() {", "\tx := 1", "\tswitch x {", "\tcase 1:", "\tcase 1:", "\t}", "\tvar t T",
    "\terr := json.Unmarshal(nil, t)", "\tfmt.Println(\"value %d\", x, err)", "\tfmt.Sprintf(\"%d %s\", x)", "\tmayFail()",
    "\tfor i, i := range []int{} {", "\t}", "}", "");
  /**
   * An instance field, so JUnit gives each test method its own directory.
   */
  @TempDir Path myDir;

  /** Runs the launcher; what it and the host print is the result. */
  public static String launch(String... args) throws Throwable {
    // A one-element array lets the lambda hand the exit code out.
    int[] code = new int[1];
    String out = Printed.by(() -> code[0] = Launcher.run(args, System.out));
    // The printed text is the failure message, so a nonzero exit shows what the launcher said.
    assertEquals(0, code[0], out);
    return out;
  }

  public static String write(Path dir, String text) throws IOException {
    // go.mod is rewritten each call, so the directory always declares go 1.19.
    Files.writeString(dir.resolve("go.mod"), "module example.com/p\n\ngo 1.19\n");
    return Files.writeString(dir.resolve("main.go"), text).toString();
  }

  @Test
  void inspectionsReportWrongCodeOnly() throws Throwable {
    String out = launch("inspect", write(myDir, WRONG));
    for (String problem : new String[]{
      "5:2: WEAK_WARNING: Redundant alias [fixes: Delete alias]",
      "6:2: ERROR: os redeclared as imported package name [fixes: Optimize imports, Delete import, Navigate to duplicate]",
      "11:2: WARNING: Unexported field with tag [fixes: Export field]", "12:14: WARNING: Bad syntax for struct tag value",
      "15:6: ERROR: h redeclared in this package [fixes: View all duplicates]",
      "24:7: ERROR: Duplicate case 1 [fixes: Navigate to duplicated case]",
      "28:29: WARNING: Unmarshal argument must be a pointer [fixes: Prepend '&']",
      "29:14: WARNING: Possible formatting directive in \"value %d\" [fixes: Convert 'fmt.Println' to format function]",
      "30:18: WARNING: No argument for verb: argument index = 2, arguments count = 1",
      "30:6: WARNING: Result of fmt.Sprintf(\"%d %s\", x) is not used [fixes: Ignore explicitly, Ignore unused call result, Introduce local variable]",
      "31:2: WARNING: Unhandled error [fixes: Ignore explicitly, Do not report this method/function anymore]",
      "32:9: ERROR: i repeated on left side of := [fixes: Rename 'i']"}) {
      // contains is used, so other lines may appear and the order of problems is not checked.
      assertTrue(out.contains(problem), problem + " in\n" + out);
    }
    // The correct file goes into its own subdirectory, so write gives it a separate main.go and
    // go.mod.
    String right = String.join("\n", "package main", "", "import (", "\t\"encoding/json\"", "\t\"fmt\"", ")", "",
      "type T struct {", "\tName string `json:\"name,omitempty\" xml:\"-\"`", "}", "", "func main() {", "\tvar t T",
      "\tswitch t.Name {", "\tcase \"a\", \"b\":", "\t}", "\terr := json.Unmarshal(nil, &t)",
      "\ts := fmt.Sprintf(\"%d %s %[1]v %%\", 1, t.Name)", "\t_, _ = fmt.Println(s, err)", "}", "");
    // The annotator refuses to load (purchase check); its line is all that may stand.
    assertEquals("", launch("inspect", write(Files.createDirectory(myDir.resolve("right")), right)).replaceFirst("Annotator .* did not load: .*\n", ""));
  }

  /** In the expected text, ~ is a tab and | a line break. */
  @ParameterizedTest
  @CsvSource(delimiter = ';', quoteCharacter = '`', value = {
    "5:2  ; Delete alias                             ; ~\"encoding/json\"|~\"fmt\"|~\"os\"",
    "7:2  ; Delete import                            ; ~\"os\"|)",
    "7:2  ; Optimize imports                         ; ~fmt \"fmt\"|)",
    "11:2 ; Export field                             ; ~Name string",
    "28:29; Prepend '&'                              ; json.Unmarshal(nil, &t)",
    "29:14; Convert 'fmt.Println' to format function ; fmt.Printf(\"value %d\\n\", x, err)",
    "30:6 ; Ignore explicitly                        ; ~_ = fmt.Sprintf(",
    "30:6 ; Introduce local variable                 ; ~sprintf := fmt.Sprintf(",
    "32:9 ; Rename 'i'                               ; for i, j := range",
    "15:6 ; View all duplicates                      ; Duplicates of 'h'",
    "24:7 ; Navigate to duplicated case              ; Navigate to"})
  void fixesMendTheFile(String location, String fix, String expected) throws Throwable {
    // The Rename 'i' row expects "for i, j := range", so "j" is the preset answer; it is cleared
    // right after the apply.
    PresetAnswers.preset("j");
    // The location is appended to the path as path:line:col, and fix names the fix to apply.
    String out = launch("apply", write(myDir, WRONG) + ":" + location, fix);
    PresetAnswers.clear();
    assertTrue(out.contains(expected.replace('~', '\t').replace('|', '\n')), out);
    // Counts "os" in the output as the number of split pieces minus one: Delete import leaves 1 of
    // the two imports, Optimize imports leaves 0, and every other fix leaves both.
    assertEquals(fix.startsWith("Delete import") ? 1 : fix.startsWith("Optimize") ? 0 : 2, out.split("\"os\"").length - 1, out);
  }

  @Test
  void ignoreFixesChangeTheSettingsInTheProfile() throws Throwable {
    // Empty disposable that the inspection's state reset is tied to, so disposing it in the
    // finally block restores the settings.
    Disposable reset = () -> {};
    ((GoUnusedCallResultInspection)PluginManagerCore.getBeans("com.intellij.localInspection").stream()
      .filter(bean -> "GoUnusedCallResult".equals(bean.getAttribute("shortName"))).findFirst().orElseThrow().getInstance())
      .resetStateOnDispose(reset);
    // Every mayFail becomes check; the call starts at column 2, so positions 30:6 and 31:2 stay
    // the same.
    String file = write(myDir, WRONG.replace("mayFail", "check"));
    try {
      launch("apply", file + ":30:6", "Ignore unused call result");
      launch("apply", file + ":31:2", "Do not report this method/function anymore");
      String out = launch("inspect", file);
      // With both ignore settings saved, neither the unused Sprintf result nor the unhandled error
      // is reported.
      assertFalse(out.contains("WARNING: Result of fmt.Sprintf") || out.contains("Unhandled error"), out);
    }
    finally {
      // Runs even when an assertion fails, so later tests start from reset settings.
      Disposer.dispose(reset);
    }
    // After the reset the Sprintf warning is reported again.
    assertTrue(launch("inspect", file).contains("WARNING: Result of fmt.Sprintf"));
    // The options command must list a table with the header Import Path | Function Name and a row
    // errors | New.
    assertTrue(launch("options", "GoUnusedCallResult").contains("[Import Path | Function Name]\nerrors | New"));
  }
}
