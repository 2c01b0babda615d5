package com.selradex.intentions;

import com.intellij.idea.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

class GoIntentionsTest {
  @TempDir static Path ourDir;
  private static int ourCount;

  /**
   * Applies the intention at the caret of a file of package main (a project of its own) through the
   * launcher; returns what it prints, the package clause left out.
   */
  static String apply(String code, String name) throws IOException {
    Path file = Files.createDirectories(ourDir.resolve("p" + ourCount++)).resolve("main.go");
    String text = "package main\n\n" + code;
    String before = text.substring(0, text.indexOf("<caret>"));
    Files.writeString(file, text.replace("<caret>", ""));
    String at = before.split("\n", -1).length + ":" + (before.length() - before.lastIndexOf('\n'));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Launcher.run(new String[]{"apply", file + ":" + at, name}, new PrintStream(out, true, UTF_8));
    return out.toString(UTF_8).replace("package main\n\n", "");
  }

  @Test
  void importAliases() throws IOException {
    assertEquals("import fmt \"fmt\"\n\nvar _ = fmt.Sprint()\n", apply("import <caret>\"fmt\"\n\nvar _ = fmt.Sprint()\n", "Add import alias"));
    assertEquals("import . \"fmt\"\n\nvar _ = Sprint()\n", apply("import \"fmt\"\n\nvar _ = <caret>fmt.Sprint()\n", "Add dot import alias"));
    assertEquals("import \"os\"\n\nvar _ = os.Args\n", apply("import <caret>. \"os\"\n\nvar _ = Args\n", "Remove dot import alias"));
  }

  @Test
  void varDeclarations() throws IOException {
    assertEquals("func f() {\n\tx:=1\n\t_ = x\n}\n", apply("func f() {\n\tvar <caret>x = 1\n\t_ = x\n}\n", "Convert to short var declaration"));
    assertEquals("func f() {\n\tvar x = g()\n\t_ = x\n}\n\nfunc g() int { return 1 }\n",
                 apply("func f() {\n\t<caret>x := g()\n\t_ = x\n}\n\nfunc g() int { return 1 }\n", "Convert to var declaration"));
    assertEquals("var a, b int = 1, 2\n", apply("var <caret>a, b = 1, 2\n", "Specify type explicitly"));
  }

  @Test
  void declarationParensAndComma() throws IOException {
    assertEquals("var (\n\ta = 1\n)\n", apply("var <caret>a = 1\n", "Add parens to declaration"));
    assertEquals("const a = 1 // one\n", apply("const (\n\t<caret>a = 1 // one\n)\n", "Remove parens from declaration"));
    assertEquals("var a, b = 1, \"b\"\n", apply("var a = 1\nvar <caret>b = \"b\"\n", "Merge declaration up via comma"));
  }
}
