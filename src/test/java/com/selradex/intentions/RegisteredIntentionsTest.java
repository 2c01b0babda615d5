/*
 * Applies each intention once through the shared apply helper and compares the rewritten Go file.
 * BOOL is a format template for a function returning its %s expression, so input and expected
 * texts differ only in that expression.
 */
package com.selradex.intentions;

import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The negate, flip, invert-if, split and merge intentions, one rewrite each. */
class RegisteredIntentionsTest extends IntentionTestBase {
  private static final String BOOL = "func f(a, b, c bool) bool {\n\treturn %s\n}\n";

  @Test
  void negate() throws IOException {
    String code = String.format(BOOL, "a || b <caret>&& (c || a)");
    // Negating the && at the caret rewrites only that operand of the ||. The recursive form also
    // pushes the negation into the group, turning c || a into !c && !a.
    assertEquals(String.format(BOOL, "a || !(!b || !(c || a))"), apply(code, "Negate '&&' to '||'"));
    assertEquals(String.format(BOOL, "a || !(!b || !c && !a)"), apply(code, "Negate '&&' to '||' recursively"));
    // The topmost variants act on the outer || even though the caret sits on &&.
    assertEquals(String.format(BOOL, "!(!a && !(b && (c || a)))"), apply(code, "Negate topmost '||' to '&&'"));
    assertEquals(String.format(BOOL, "!(!a && (!b || !c && !a))"), apply(code, "Negate topmost '||' to '&&' recursively"));
  }

  @Test
  void flip() throws IOException {
    // Flipping swaps the operands along with the operator, and the expected text has no spaces
    // around <.
    assertEquals(String.format(BOOL, "len(\"\")<1"), apply(String.format(BOOL, "1 <caret>> len(\"\")"), "Flip '>' to '<'"));
    // an operand of the same precedence keeps its grouping
    assertEquals("func f(a, b, c int) int {\n\treturn c*(a % b)\n}\n", apply("func f(a, b, c int) int {\n\treturn a % b <caret>* c\n}\n", "Flip '*'"));
  }

  @Test
  void invertIf() throws IOException {
    // Inverting negates x > 0 to x <= 0 and swaps the two branches.
    assertEquals("func f(x int) int {\n\tif x <= 0 {\n\t\tx++\n\t} else {\n\t\treturn 1\n\t}\n\treturn x\n}\n",
                 apply("func f(x int) int {\n\t<caret>if x > 0 {\n\t\treturn 1\n\t} else {\n\t\tx++\n\t}\n\treturn x\n}\n", "Invert if"));
  }

  @Test
  void split() throws IOException {
    String group = "func f() {\n\tvar (\n\t\ta = 1\n\t\t<caret>b = 2 // two\n\t\tc = 3\n\t)\n}\n";
    assertEquals("func f() {\n\tvar a = 1\n\tvar (\n\t\tb = 2 // two\n\t\tc = 3\n\t)\n}\n", apply(group, "Split declarations into two groups"));
    // Splitting all gives each spec its own var, and the trailing comment stays with b.
    assertEquals("func f() {\n\tvar a = 1\n\tvar b = 2 // two\n\tvar c = 3\n}\n", apply(group, "Split all declarations"));
    assertEquals("var a = 1\nvar b = \"b\"\n", apply("var a, <caret>b = 1, \"b\"\n", "Split declarations by comma"));
  }

  @Test
  void merge() throws IOException {
    assertEquals("const (\n\ta = 1\n\tb = 2\n)\n", apply("const a = 1\nconst <caret>b = 2\n", "Merge declaration up"));
    assertEquals("type (\n\tA int\n\tB string\n\tC bool\n)\n\nfunc f() {}\n",
                 apply("type A int\ntype <caret>B string\ntype C bool\n\nfunc f() {}\n", "Merge all declarations"));
  }
}
