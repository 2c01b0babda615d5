package com.selradex.intentions;

import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GoIntentionsTest extends IntentionTestBase {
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
