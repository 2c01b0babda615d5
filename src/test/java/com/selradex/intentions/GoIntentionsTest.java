/*
 * Runs Go intentions end to end through the inherited apply. Each case writes a main.go with a
 * caret marker into a fresh module directory, invokes an intention by its shown name with any
 * answers, and compares the printed file text. The cases cover import aliases, declaration
 * rewrites, export and comments, struct filling, code generation, go:generate, format arguments
 * and the go-to intentions. When an intention is not offered, the output starts with "error:
 * nothing named", and several cases assert exactly that. ourDir and ourCount are shared static
 * state, and applyWithUtil depends on reading ourCount before apply increments it.
 */
package com.selradex.intentions;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoIntentionsTest extends IntentionTestBase {
  @Test
  void importAliases() throws IOException {
    // On the import path the caret offers an explicit alias; on a qualified usage it offers a dot
    // import, which also removes the fmt. qualifier from usages.
    assertEquals("import fmt \"fmt\"\n\nvar _ = fmt.Sprint()\n", apply("import <caret>\"fmt\"\n\nvar _ = fmt.Sprint()\n", "Add import alias"));
    assertEquals("import . \"fmt\"\n\nvar _ = Sprint()\n", apply("import \"fmt\"\n\nvar _ = <caret>fmt.Sprint()\n", "Add dot import alias"));
    // Removing the dot alias puts the os. qualifier back on Args.
    assertEquals("import \"os\"\n\nvar _ = os.Args\n", apply("import <caret>. \"os\"\n\nvar _ = Args\n", "Remove dot import alias"));
  }

  /** On the module's own package "p/util": its usages are qualified, its type named. */
  @Test
  void importedFromTheModule() throws IOException {
    assertEquals("import \"p/util\"\n\nvar f = util.Box{V: util.Twice(1)}\n", applyWithUtil("import <caret>. \"p/util\"\n\nvar f = Box{V: Twice(1)}\n", "Remove dot import alias"));
    // The written type is qualified with util because the package is imported without a dot.
    assertEquals("import \"p/util\"\n\nvar f util.Box = util.Box{V: 1}\n", applyWithUtil("import \"p/util\"\n\nvar <caret>f = util.Box{V: 1}\n", "Specify type explicitly"));
  }

  /** Applies the intention in a module that holds the package util. */
  private static String applyWithUtil(String code, String name) throws IOException {
    // ourCount is not yet incremented here, so this is the directory apply then uses for main.go,
    // putting util inside module p and making "p/util" importable.
    Path util = Files.createDirectories(ourDir.resolve("p" + ourCount).resolve("util"));
    Files.writeString(util.resolve("util.go"), "package util\n\ntype Box struct{ V int }\n\nfunc Twice(x int) int { return 2 * x }\n");
    return apply(code, name);
  }

  @Test
  void varDeclarations() throws IOException {
    // The expected text has no spaces around :=, so the comparison pins the exact spacing the
    // intention prints.
    assertEquals("func f() {\n\tx:=1\n\t_ = x\n}\n", apply("func f() {\n\tvar <caret>x = 1\n\t_ = x\n}\n", "Convert to short var declaration"));
    assertEquals("func f() {\n\tvar x = g()\n\t_ = x\n}\n\nfunc g() int { return 1 }\n",
                 apply("func f() {\n\t<caret>x := g()\n\t_ = x\n}\n\nfunc g() int { return 1 }\n", "Convert to var declaration"));
    assertEquals("var a, b int = 1, 2\n", apply("var <caret>a, b = 1, 2\n", "Specify type explicitly"));
    String converted = apply("func f() {\n\tvar (\n\t\t<caret>c = 3 // count\n\t\td = 4\n\t)\n\t_, _ = c, d\n}\n", "Convert to short var declaration");
    // Only the start and a single occurrence of the trailing comment are checked: spacing after
    // the converted spec is left open, but the comment must not be duplicated.
    assertTrue(converted.startsWith("func f() {\n\tc:=3") && converted.indexOf("// count") == converted.lastIndexOf("// count"), converted);
    // A spec of several names fed by one call: the other specs of its group stay, its type goes.
    assertEquals("func f() {\n\ta, b  :=  g()\n\t\n\tvar (\n\t\tc = 3\n\t)\n\t_, _, _ = a, b, c\n}\n\nfunc g() (int, int) { return 1, 2 }\n",
                 apply("func f() {\n\tvar (\n\t\t<caret>a, b int = g()\n\t\tc = 3\n\t)\n\t_, _, _ = a, b, c\n}\n\nfunc g() (int, int) { return 1, 2 }\n",
                       "Convert to short var declaration"));
  }

  @Test
  void declarationParensAndComma() throws IOException {
    assertEquals("var (\n\ta = 1\n)\n", apply("var <caret>a = 1\n", "Add parens to declaration"));
    assertEquals("const a = 1 // one\n", apply("const (\n\t<caret>a = 1 // one\n)\n", "Remove parens from declaration"));
    // Merging up joins the caret's spec into the previous one, names and values kept in file
    // order.
    assertEquals("var a, b = 1, \"b\"\n", apply("var a = 1\nvar <caret>b = \"b\"\n", "Merge declaration up via comma"));
    // A blank line ends the run.
    assertEquals("var pp = 0\n\nvar (\n\tn1 = 1\n\tn2 = 2\n\tn3 = 3\n)\n\nvar zz = 9\n",
                 apply("var pp = 0\n\nvar n1 = 1\nvar <caret>n2 = 2\nvar n3 = 3\n\nvar zz = 9\n", "Merge all declarations"));
  }

  @Test
  void export() throws IOException {
    assertEquals("type t struct{ X int }\n\nvar _ = t{X: 1}.X\n", apply("type t struct{ <caret>x int }\n\nvar _ = t{x: 1}.x\n", "Export"));
    // The added comment line starts with the spec's name and a trailing space; when such a comment
    // already exists, as in the next case, the intention is not offered.
    assertEquals("type (\n\tA int\n\t// B \n\tB int\n)\n", apply("type (\n\tA int\n\t<caret>B int\n)\n", "Add comment"));
    assertTrue(apply("type (\n\tA int\n\t// B is b.\n\t<caret>B int\n)\n", "Add comment").startsWith("error: nothing named 'Add comment'"));
    // On a spec of several names, the comment names the one at the caret, B.
    assertEquals("var (\n\t// B \n\ta, B = 1, 2\n)\n", apply("var (\n\ta, <caret>B = 1, 2\n)\n", "Add comment"));
  }

  /**
   * The struct holds an int, a local struct type and a pointer to an imported type, so the filled
   * zero values differ by kind: 0, in{} and nil, or &time.Time{} and a filled in{} when recursive.
   */
  private static final String POINT = "import \"time\"\n\ntype in struct{ n int }\n\ntype p struct {\n\tx    int\n\tin   in\n\tat   *time.Time\n}\n\n";

  @Test
  void fillFields() throws IOException {
    // Filled fields get no space after the colon, which lets the output tell them apart from keys
    // the user already typed, such as "x: 1" below.
    String filled = "\tx:0,\n\t\tin:in{},\n\t\tat:nil,\n\t}\n}\n";
    assertEquals(POINT + "func f() {\n\t_ = p{\n\t" + filled, apply(POINT + "func f() {\n\t_ = p{<caret>}\n}\n", "Fill all fields"));
    assertEquals(POINT + "func f() {\n\t_ = p{\n\t\tx: 1,\n\t\tin:in{},\n\t\tat:nil,\n\t}\n}\n",
                 apply(POINT + "func f() {\n\t_ = p{x: 1<caret>}\n}\n", "Fill fields..."));
    assertEquals(POINT + "func f() {\n\t_ = p{\n\t\tx:0,\n\t\tin:in{\n\t\t\tn:0,\n\t\t},\n\t\tat:&time.Time{},\n\t}\n}\n",
                 apply(POINT + "func f() {\n\t_ = p{<caret>}\n}\n", "Fill all fields recursively"));
    // The fields chosen by name, "Enforce multiline" unchecked, "Recursively" checked.
    assertEquals(POINT + "func f() {\n\t_ = p{ in:in{ n:0}, at:&time.Time{}}\n}\n",
                 apply(POINT + "func f() {\n\t_ = p{<caret>}\n}\n", "Fill fields...", "in, at", "Enforce multiline", "Recursively"));
    // Keys are added to the positional values, and in{}, the zero value of its field, is dropped
    // while 1 and &time.Time{} stay.
    assertEquals(POINT + "var _ = p{x:1, at:&time.Time{}}\n", apply(POINT + "var _ = p{<caret>1, in{}, &time.Time{}}\n", "Add keys and delete zero values"));
  }

  @Test
  void generate() throws IOException {
    String type = "type p struct {\n\tx int\n\tY []string\n}\n";
    // substring(5) removes "type " so the caret lands before the name. The constructor newP takes
    // the fields as lowercased parameters and returns a pointer.
    assertEquals(type + "\nfunc newP(x int, y []string) *p {\n\treturn &p{x: x, Y: y}\n}\n", apply("type <caret>" + type.substring(5), "Generate constructor"));
    // The answer "Y" limits the constructor to that one field.
    assertEquals(type + "\nfunc newP(y []string) *p {\n\treturn &p{Y: y}\n}\n", apply("type <caret>" + type.substring(5), "Generate constructor", "Y"));
    assertEquals(type + "\nfunc (p *p) SetY(Y []string) {\n\tp.Y = Y\n}\n", apply(type.replace("Y []", "<caret>Y []"), "Generate setter"));
  }

  @Test
  void runGoGenerate() throws IOException {
    Path generated = ourDir.resolve("generated.txt");
    String code = "//go:generate touch " + generated + "\n";
    // The intention's name includes the directive's command, and the file text stays unchanged;
    // the created file proves the command ran.
    assertEquals(code, apply("<caret>" + code, "Go generate 'touch " + generated + "'"));
    assertTrue(Files.exists(generated));
    // -run takes a regular expression, so the directive goes as a literal: '$' and '+' are no operators.
    String made = "touch " + ourDir.resolve("made+from_") + "$GOFILE";
    apply("<caret>//go:generate " + made + "\n", "Go generate '" + made + "'");
    assertTrue(Files.exists(ourDir.resolve("made+from_main.go")));
  }

  @Test
  void addFormatStringArgument() throws IOException {
    String call = "import \"fmt\"\n\nfunc f(x int) {\n\tfmt.Printf(%s, x)\n}\n";
    // The caret after "a" inserts "%d" there, and the answered x + 1 becomes the first argument,
    // ahead of the existing x.
    assertEquals(String.format(call, "\"a%d %d\", x + 1"), apply(String.format(call, "\"a<caret> %d\""), "Add format string argument", "x + 1"));
  }

  @Test
  void gotoIntentionsGiveWayToGutterMarks() throws IOException {
    String code = "type <caret>I interface{ M() }\n\ntype T struct{}\n\nfunc (T) M() {}\n";
    // With default settings the gutter marks handle this navigation, so neither go-to intention is
    // offered.
    assertTrue(apply(code, "Go to implementation(s)...").startsWith("error: nothing named"));
    assertTrue(apply(code, "Go to interface...").startsWith("error: nothing named"));
  }

  @Test
  void gotoIntentionsWithTheGutterMarksTurnedOffPrintTheTargets() throws IOException {
    Path config = ourDir.resolve("config");
    // This settings file turns off both gutter markers; the launcher finds it through
    // idea.config.path.
    Files.writeString(Files.createDirectories(config.resolve("options")).resolve("gutter.xml"),
                      "<application><component name=\"LineMarkerSettings\"><option name=\"Go to implementation(s)\" value=\"false\"/>" +
                      "<option name=\"Go to super\" value=\"false\"/></component></application>");
    // The property is process-wide, so it is cleared in finally to keep it from reaching later
    // tests.
    System.setProperty("idea.config.path", config.toString());
    try {
      String code = "type I interface{ m() }\n\ntype T struct{}\n\nfunc (T) m() {}\n";
      assertEquals("Choose Implementation\nmain.go:5:6: type T struct{}\n" + code, apply(code.replace("I interface", "<caret>I interface"), "Go to implementation(s)..."));
      assertEquals("Method m implements methods in 1 interface\nmain.go:3:19: type I interface{ m() }\n" + code, apply(code.replace("m() {}", "<caret>m() {}"), "Go to interface..."));
    }
    finally {
      System.clearProperty("idea.config.path");
    }
  }
}
