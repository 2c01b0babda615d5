/*
 * Runs refactorings through the launcher on a fresh Go module per call and compares what it
 * prints: prompts and dialog answers as "[Title] ..." lines, then each changed file as "--- name"
 * followed by its new text. Each `refactor` call builds a numbered directory with a go.mod, writes
 * the given files and passes "refactor", the kind, "<first file>:<location>" and any preset
 * answers. Locations are line:column, or a range of two, with a tab counting as one column.
 */
package com.selradex.refactor;

import com.selradex.Printed;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The refactorings as the launcher runs them on a module: what they print and the files they change. */
class GoRefactoringsTest {
  /**
   * In SUM, 8:14 is the v of `v * 2`. The range 7:2-8:20 runs from `v := a + b` to just past the
   * end of the first Println line, whose text is 19 columns long.
   */
  private static final String SUM = "package main\n\nimport \"fmt\"\n\nfunc main() {\n\ta, b := 2, 3\n\tv := a + b\n\tfmt.Println(v * 2)\n\tfmt.Println(1 - v)\n}\n";
  /**
   * JUnit gives each test method a new instance and temp directory.
   */
  @TempDir Path temp;
  /**
   * Counts modules made within one test, so repeated `refactor` calls write to m0, m1, ... instead
   * of sharing files.
   */
  private int myCount;

  /** Runs the launcher's refactor on a new module of the files (name, text, name, text...), the location in the first. */
  private String refactor(String[] files, String kind, String location, String... answers) throws Throwable {
    Path dir = Files.createDirectories(temp.resolve("m" + myCount++));
    Files.writeString(dir.resolve("go.mod"), "module example.com/m\n\ngo 1.19\n");
    for (int i = 0; i < files.length; i += 2) {
      // Creates parent folders so nested names such as c/c.go can be written.
      Files.createDirectories(dir.resolve(files[i]).getParent());
      Files.writeString(dir.resolve(files[i]), files[i + 1]);
    }
    String[] command = {"refactor", kind, dir.resolve(files[0]) + ":" + location};
    // copyOf pads the array to its final length, and the answers are then copied in after the
    // three command words.
    String[] all = Arrays.copyOf(command, 3 + answers.length);
    System.arraycopy(answers, 0, all, 3, answers.length);
    return Printed.launch(all);
  }

  private String refactor(String file, String text, String kind, String location, String... answers) throws Throwable {
    return refactor(new String[]{file, text}, kind, location, answers);
  }

  @Test
  void extractTwoStatementsIntoAFunctionNamedByTheAnswer() throws Throwable {
    // Statements 7-8 become `sum`. v is returned because the later `1 - v` still uses it, and a
    // and b become parameters because they are defined outside the range.
    assertEquals("0\n--- main.go\npackage main\n\nimport \"fmt\"\n\nfunc main() {\n\ta, b := 2, 3\n\tv := sum(a, b)\n\tfmt.Println(1 - v)\n}\n\n" +
                 "func sum(a int, b int) int {\n\tv := a + b\n\tfmt.Println(v * 2)\n\treturn v\n}\n",
                 refactor("main.go", SUM, "extract-method", "7:2-8:20", "sum"));
    String loop = "package main\n\nfunc main() {\n\tfor i := 0; i < 3; i++ {\n\t\tif i == 1 {\n\t\t\tcontinue\n\t\t}\n\t\tprintln(i)\n\t}\n}\n";
    // With no answers given, extraction is refused: the range 5:3-8:13 holds a `continue` whose
    // loop lies outside it.
    assertEquals("0\n[Extract Method or Function] Continue statement interrupts execution flow\n", refactor("main.go", loop, "extract-method", "5:3-8:13"));
    // a returned call that does not resolve has unknown nilness
    String unresolved = "package main\n\nfunc f(x int) error {\n\tif x > 0 {\n\t\treturn wrap(x)\n\t}\n\treturn nil\n}\n";
    assertTrue(refactor("main.go", unresolved, "extract-method", "4:2-6:3", "check").contains("\t\treturn wrap(x), true\n"));
  }

  @Test
  void inlineAVariableAtEveryUsage() throws Throwable {
    // Inlining from a usage at 8:14 replaces both uses of v, wraps `a + b` in parentheses and
    // deletes the definition.
    assertEquals("0\n--- main.go\npackage main\n\nimport \"fmt\"\n\nfunc main() {\n\ta, b := 2, 3\n\tfmt.Println((a + b) * 2)\n\tfmt.Println(1 - (a + b))\n}\n",
                 refactor("main.go", SUM, "inline", "8:14"));
    // Turning the first Println into `v = 2` gives v two definitions that reach its later use, so
    // the inline stops with that message.
    assertTrue(refactor("main.go", SUM.replace("\tfmt.Println(v * 2)", "\tv = 2"), "inline", "7:2").endsWith("No single definition of the variable reaches all its uses\n"));
    String pair = "package main\n\nfunc two() (int, int) {\n\treturn 1, 2\n}\n\nfunc main() {\n\ta, b := two()\n\tprintln(a, b)\n}\n";
    // 9:10 is the a in `println(a, b)`. a comes from a two-result call, so it cannot be inlined.
    assertTrue(refactor("main.go", pair, "inline", "9:10").endsWith("Variable 'a' is defined in a multi-value context\n"));
  }

  /** The usage in the module's other package is replaced too, and its import dropped. */
  @Test
  void inlineAConstantUsedFromAnotherPackage() throws Throwable {
    // 3:7 in c/c.go is Sides. The constant is removed from c/c.go, main.go gets 4 in its place,
    // and the emptied import leaves an extra blank line.
    assertEquals("0\n--- c/c.go\npackage c\n\n--- main.go\npackage main\n\n\nfunc main() {\n\tprintln(4)\n}\n",
                 refactor(new String[]{"c/c.go", "package c\n\nconst Sides = 4\n", "main.go", "package main\n\nimport \"example.com/m/c\"\n\nfunc main() {\n\tprintln(c.Sides)\n}\n"},
                          "inline", "3:7"));
  }

  @Test
  void moveATypeAndItsMethodToAnotherFile() throws Throwable {
    String a = "package main\n\n// T counts.\ntype T struct {\n\tn int\n}\n\nfunc (t T) Show() {\n\tprintln(t.n)\n}\n\nfunc main() {\n\tT{two()}.Show()\n}\n";
    // 3:1-10:2 spans T's doc comment through Show's closing brace. Both move to the end of b.go,
    // the only other file.
    assertEquals("0\n[Move] OK\n--- a.go\npackage main\n\nfunc main() {\n\tT{two()}.Show()\n}\n--- b.go\npackage main\n\nfunc two() int {\n\treturn 2\n}\n\n" +
                 "// T counts.\ntype T struct {\n\tn int\n}\n\nfunc (t T) Show() {\n\tprintln(t.n)\n}\n", refactor(new String[]{"a.go", a, "b.go", "package main\n\nfunc two() int {\n\treturn 2\n}\n"}, "move", "3:1-10:2"));
    // The import the moved function needs goes after the package clause, before the doc comment of the target's first declaration.
    String hello = "package main\n\nimport \"fmt\"\n\nfunc hello() {\n\tfmt.Println(Double(2))\n}\n";
    // 5:6 is the name of hello.
    assertTrue(refactor(new String[]{"a.go", hello, "b.go", "package main\n\n// Double doubles.\nfunc Double(x int) int {\n\treturn 2 * x\n}\n"}, "move", "5:6")
                 .endsWith("--- b.go\npackage main\n\nimport \"fmt\"\n\n// Double doubles.\nfunc Double(x int) int {\n\treturn 2 * x\n}\n\nfunc hello() {\n\tfmt.Println(Double(2))\n}\n"));
    // No other file to move to.
    assertEquals("0\n[Move] OK is disabled (The target file name should not be empty.): Cancel\n", refactor("a.go", a, "move", "4:6"));
  }

  /** Texts typed into the Change Signature dialog: its name, a click on Add, the new row's cells; the conflicts the change meets are asked. */
  @Test
  void changeSignatureTakesTypedNameAndParameters() throws Throwable {
    String scale = "package main\n\nfunc scale(x float64) float64 {\n\tk := 2.0\n\treturn x * k\n}\n\nfunc main() {\n\tprintln(scale(3.0))\n}\n";
    // Answers, in order: the new name, a click on Add, then the new row's name, type and default
    // value. The row goes first, so the one call receives 1.5 before 3.0.
    assertEquals("0\n[Change Signature] type scale2\n[Change Signature] click Add\n[Change Signature] type y\n[Change Signature] type float64\n" +
                 "[Change Signature] type 1.5\n[Change Signature] OK\n--- main.go\n" +
                 scale.replace("scale(x", "scale2(y float64, x").replace("scale(3.0", "scale2(1.5, 3.0"),
                 refactor("main.go", scale, "change-signature", "3:6", "scale2", "Add", "y", "float64", "1.5"));
    // Renaming the parameter to k clashes with `k := 2.0` in the body. The problems prompt ends in
    // Cancel, and no file section follows it.
    assertTrue(refactor("main.go", scale, "change-signature", "3:6", "scale", "k", "0", "1").endsWith(
      "[Problems Detected] <html>Renamed parameter <b><code>k</code></b> will redeclare variable of the same name<br>Continue?</html> -> Cancel\n"));
    // 8:6 is main. Renaming it is reported because the new name would no longer start the program.
    assertTrue(refactor("main.go", scale, "change-signature", "8:6", "start", "0", "1").endsWith(
      "[Problems Detected] <html>Function <b><code>main</code></b> will no longer start the application<br>Continue?</html> -> Cancel\n"));
  }

  @Test
  void introduceAndExtractInterfaceThroughTheSupportProvider() throws Throwable {
    // At 8:14 the popup offers v and v * 2, and v is taken. "This one" replaces only that
    // occurrence, so the second Println keeps v.
    assertEquals("0\n[Expressions] v | v * 2 -> v\n[Introduce Variable] Replace all 2 occurrences? -> This one\n--- main.go\n" +
                 SUM.replace("\tfmt.Println(v", "\ti := v\n\tfmt.Println(i"), refactor("main.go", SUM, "introduce-variable", "8:14", "0", "1"));
    // v is a variable, so introducing a constant from it is refused.
    assertTrue(refactor("main.go", SUM, "introduce-constant", "8:14").endsWith("The expression should be constant\n"));
    String point = "package main\n\ntype P struct{}\n\nfunc (p P) X() int {\n\treturn 1\n}\n";
    // 3:6 is P. The new interface goes right after P's declaration and lists P's method X.
    assertEquals("0\n[Extract Interface] Interface name: Xer\n--- main.go\n" + point.replace("{}\n", "{}\n\ntype Xer interface {\n\tX() int\n}\n"),
                 refactor("main.go", point, "extract-interface", "3:6", "Xer"));
  }
}
