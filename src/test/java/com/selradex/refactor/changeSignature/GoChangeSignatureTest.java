/*
 * Exercises the quick fixes and intentions that rewrite Go function signatures, then checks the
 * resulting text of a.go and b.go. `project` opens a new module directory and sets the `dir` and
 * `project` fields. `at` then finds elements by the first occurrence of a text, `fix` applies a
 * LocalQuickFix inside a write command, and `texts` commits, saves and reads both files back from
 * disk. Some tests go through the launcher via Printed.out instead. Popup and dialog choices come
 * from PresetAnswers, which is cleared after each test.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.Printed;
import com.selradex.psi.*;
import com.selradex.quickfix.*;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JTextField;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The fixes and intentions on change signature, in a module whose functions are called from two files. */
class GoChangeSignatureTest {
  /**
   * In A, div declares one result but returns two and is called with three arguments. It is also
   * assigned to a `func(int, string) (int, error)`, and g's single result is assigned to two
   * variables. Each fix in these tests starts from one of these mismatches.
   */
  private static final String A = "package main\n\nfunc div(a, b int) int {\n\treturn a / b, a % b\n}\n\nfunc g() int {\n\treturn 1\n}\n\n" +
    "func main() {\n\tx, err := f(g())\n\tq := div(1, 2, err)\n\tvar h func(int, string) (int, error) = div\n\tx, err = g()\n\tvar y, z int = g()\n}\n";
  /**
   * In B, f returns g()'s one value for two results, and twice has parameters that its body never
   * reads.
   */
  private static final String B = "package main\n\nfunc f(a int, s string) (int, error) {\n\treturn g()\n}\n\n" +
    "func twice(unused int, other string) int {\n\treturn div(3, 4) * twice(1, \"\")\n}\n";
  /**
   * Square{3}.Area is called with one argument more than Area declares. CIRCLE adds a second
   * implementation in b.go whose call must follow any change made to the interface.
   */
  private static final String SHAPES = "package main\n\ntype Shape interface {\n\tArea(scale int) int\n}\n\ntype Square struct{ side int }\n\n" +
    "func (s Square) Area(scale int) int {\n\treturn s.side * scale\n}\n\nfunc main() {\n\tvar sh Shape = Square{2}\n\tprintln(sh.Area(1), Square{3}.Area(2, len(\"ab\")))\n}\n";
  private static final String CIRCLE = "package main\n\ntype Circle struct{}\n\nfunc (c Circle) Area(scale int) int {\n\treturn 3 * scale\n}\n\n" +
    "func use() int {\n\treturn Circle{}.Area(1)\n}\n";
  @TempDir Path temp;
  /**
   * Set by `project`, which must run before `at`, `fix` or `texts` read these fields.
   */
  private Path dir;
  private Project project;

  /**
   * The answers are cleared so that choices preset by one test are not left over for the next.
   */
  @AfterEach
  void clearAnswers() { PresetAnswers.clear(); }

  @Test
  void parameterFixesRewriteTheSignatureAndEveryCall() throws IOException {
    // Two calls of div: the dialog opens (and takes OK); the call the fix comes from stays as it is.
    String added = fix(A, B, "a.go", "div(1", GoCallExpr.class, GoChangeParametersQuickFix::new);
    assertTrue(added.contains("func div(a, b int, err error) int {") && added.contains("q := div(1, 2, err)") &&
               added.contains("return div(3, 4, nil) * twice(1, \"\")"), added);
    // The first "unused" in b.go is twice's parameter. Removing it also drops the 1 from the
    // recursive call.
    String deleted = fix(A, B, "b.go", "unused", GoParamDefinition.class, GoDeleteUnusedParameterQuickFix::new);
    assertTrue(deleted.contains("func twice(other string) int {\n\treturn div(3, 4) * twice(\"\")"), deleted);
    // The lambda runs after `fix` has opened the project, so its own `at` lookup finds `other` in
    // the same module.
    String allDeleted = fix(A, B, "b.go", "unused", GoParamDefinition.class,
                            e -> new GoDeleteAllUnusedParametersQuickFix(project, List.of(e, at("b.go", "other", GoParamDefinition.class))));
    assertTrue(allDeleted.contains("func twice() int {\n\treturn div(3, 4) * twice()"), allDeleted);
    // The text starts at the name, and the enclosing declaration is the element returned.
    String unnamed = fix(A, B, "b.go", "twice(unused", GoFunctionDeclaration.class, GoDeleteParameterNamesQuickFix::new);
    assertTrue(unnamed.contains("func twice(int, string) int {\n\treturn div(3, 4) * twice(1, \"\")"), unnamed);
  }

  @Test
  void typesInspectionOffersTheFixForAnInferredType() throws IOException {
    project("a.go", "package main\n\nfunc area(w int) int { return w }\n\nfunc main() {\n\ts := \"x\"\n\tprintln(area(s))\n}\n");
    String main = dir.resolve("a.go").toString();
    // area(s) passes the string s where int is declared. At 7:15, which is the s, apply-all runs
    // the named fix and area's parameter becomes a string.
    assertTrue(Printed.out("inspect", main).contains("Cannot use s (type string) as type int [fixes: Change 1st parameter of function 'area' from 'int' to 'string']"));
    assertTrue(Printed.out("apply-all", main + ":7:15", "Change 1st parameter of function 'area' from 'int' to 'string'").contains("func area(w string) int {"));
  }

  @Test
  void resultFixesRewriteTheResultsReturnsAndAssignments() throws IOException {
    // div returns two ints, so its results become (int, int), and the single-variable call `q :=
    // div(...)` gains a blank `_`.
    String returned = fix(A, B, "a.go", "return a / b", GoReturnStatement.class, GoChangeResultParametersQuickFix::new);
    assertTrue(returned.contains("func div(a, b int) (int, int) {") && returned.contains("q, _ := div(1, 2, err)"), returned);
    // The results of g, called by f and main, take the form its call needs; returns get zero values, a new result "_".
    String inReturn = fix(A, B, "b.go", "return g()", GoReturnStatement.class, GoChangeResultParametersInReturnQuickFix::new);
    assertTrue(inReturn.contains("func g() (int, error) {\n\treturn 1, nil") && inReturn.contains("\tx, _ = g()\n\tvar y, _ = g()"), inReturn);
    // g()'s value flows into f(a int, s string), so g takes results (int, string), and its return
    // gains "" as the zero value of the new string.
    String inCall = fix(A, B, "a.go", "f(g())", GoCallExpr.class, GoChangeResultParametersInCallQuickFix::new);
    assertTrue(inCall.contains("func g() (int, string) {\n\treturn 1, \"\"") && inCall.contains("x, _ = g()"), inCall);
    // `x, err = g()` already names two targets, so g takes (int, error) and the assignment keeps
    // its text.
    String inAssignment = fix(A, B, "a.go", "x, err = g()", GoAssignmentStatement.class, GoChangeResultParametersInAssignmentQuickFix::new);
    assertTrue(inAssignment.contains("func g() (int, error) {") && inAssignment.contains("x, err = g()"), inAssignment);
    // The var spec declares y, z int, so g takes (int, int), and its return fills the new result
    // with 0.
    String inVarSpec = fix(A, B, "a.go", "y, z int", GoVarSpec.class, GoChangeResultParametersInVarSpecQuickFix::new);
    assertTrue(inVarSpec.contains("func g() (int, int) {\n\treturn 1, 0") && inVarSpec.contains("var y, z int = g()"), inVarSpec);
  }

  @Test
  void functionTypeFixTakesTheExpectedParametersAndResults() throws IOException {
    // "div" followed by a newline occurs only where div is assigned to h. The fix takes the
    // parameters and results of h's function type, so the return gains nil for the error.
    String changed = fix(A, B, "a.go", "div\n", GoReferenceExpression.class, e -> new GoChangeSignatureFromFunctionTypeQuickFix(
      e, PsiTreeUtil.findChildOfType(at("a.go", "func(int, string)", GoFunctionType.class), GoSignature.class)));
    assertTrue(changed.contains("func div(a int, b string) (int, error) {\n\treturn a / b, nil") &&
               changed.contains("q, _ := div(1, 2, err)"), changed);
  }

  @Test
  void intentionsGroupAndExpandSharedTypes() throws IOException {
    project("a.go", A, "b.go", B);
    // 3:8 falls in the name div. Expanding writes `a int, b int`, and "Reuse signature types"
    // gives A's shared `a, b int` text.
    String location = dir.resolve("a.go") + ":3:8";
    assertEquals("--- a.go\n" + A.replace("div(a, b int)", "div(a int, b int)"), Printed.out("apply-all", location, "Expand signature types"));
    assertEquals("--- a.go\n" + A, Printed.out("apply-all", location, "Reuse signature types"));
  }

  @Test
  void methodOfAnInterfaceChangesWithTheSpecAndImplementationsOrAlone() throws IOException {
    // Choice 0 changes the interface method together with both implementations: the other calls
    // get the new parameter's zero value, and the call the fix came from keeps its own argument
    // list.
    String all = fixInEditor(0);
    assertTrue(all.contains("\tArea(scale int, len1 int) int\n") && all.contains("println(sh.Area(1, 0), Square{3}.Area(2, len(\"ab\")))") &&
               all.contains("func (c Circle) Area(scale int, len1 int) int {") && all.contains("return Circle{}.Area(1, 0)"), all);
    // Choice 1 changes only Square's method and leaves the interface spec and Circle untouched.
    String alone = fixInEditor(1);
    assertTrue(alone.contains("func (s Square) Area(scale int, len1 int) int {") && alone.contains("\tArea(scale int) int\n") &&
               alone.contains("return Circle{}.Area(1)"), alone);
  }

  /** Through the launcher: a new parameter's name avoids the signature's own; calls on an implementation lose the argument the spec loses. */
  @Test
  void addedParameterNameIsNewAndImplementationCallsLoseTheRemovedArgument() throws IOException {
    project("a.go", "package main\n\ntype Shape interface {\n\tArea(k int, unit string) int\n}\n\ntype Circle struct{}\n\n" +
                    "func (c Circle) Area(k int, unit string) int {\n\treturn k\n}\n\nfunc scale(x int) int {\n\treturn x\n}\n\n" +
                    "func main() {\n\tvar sh Shape = Circle{}\n\tvar y int8\n\tprintln(sh.Area(\"m\"), Circle{}.Area(2, \"km\"), scale(y, 2), scale(3))\n}\n");
    // The twentieth line is the println. Column 54 is the y of scale(y, 2), and column 18 is the
    // "m" argument of sh.Area.
    String location = dir.resolve("a.go") + ":20:";
    String added = Printed.out("apply-all", location + "54", "Add 'int8' as 1st parameter to function 'scale'");
    // The int8 argument y becomes a new first parameter, named x1 because x is taken, and scale(3)
    // gets 0 in that position.
    assertTrue(added.contains("func scale(x1 int8, x int) int {") && added.contains("scale(y, 2), scale(0, 3))"), added);
    String removed = Printed.out("apply-all", location + "18", "Remove 1st parameter from method 'Area'", "0");
    // The spec and Circle's implementation both lose k, and Circle{}.Area(2, "km") loses its 2.
    // The sh.Area("m") call already passes just one argument and stays the same.
    assertTrue(removed.contains("\tArea(unit string) int\n") && removed.contains("func (c Circle) Area(unit string) int {") &&
               removed.contains("println(sh.Area(\"m\"), Circle{}.Area(\"km\"), scale(y, 2), scale(0, 3))"), removed);
  }

  @Test
  void methodExpressionCallKeepsItsReceiverArgument() throws IOException {
    String square = "package main\n\ntype Square struct{ side int }\n\nfunc (s Square) Label(scale int) string {\n\treturn \"\"\n}\n\n" +
      "func main() {\n\tunit := \"mm\"\n\tprintln(Square.Label(Square{1}, 5), Square{2}.Label(3, unit))\n}\n";
    // The innermost call around Square{2} is Square{2}.Label(3, unit), which the fix leaves alone.
    // The method expression call keeps Square{1} as its first argument and gains "" for the new
    // string parameter.
    String changed = fix(square, "package main\n", "a.go", "Square{2}", GoCallExpr.class, GoChangeParametersQuickFix::new);
    assertTrue(changed.contains("println(Square.Label(Square{1}, 5, \"\"), Square{2}.Label(3, unit))"), changed);
  }

  /** Through the launcher: a method expression on a pointer type, (*T).M, is renamed with the method and keeps its receiver argument. */
  @Test
  void pointerMethodExpressionIsRenamedAndKeepsItsReceiverArgument() throws IOException {
    project("a.go", "package main\n\ntype Square struct{ S int }\n\nfunc (s *Square) Grow(by int) int {\n\treturn s.S + by\n}\n\n" +
                    "func main() {\n\ts := &Square{2}\n\tprintln((*Square).Grow(s, 2), s.Grow(3))\n}\n");
    // 5:18 is Grow. The answers give the new name, a click on Add, the row name, type and default,
    // and a final 0. The new parameter comes first, after the receiver argument of the method
    // expression call.
    String changed = Printed.out("refactor", "change-signature", dir.resolve("a.go") + ":5:18", "Enlarge", "Add", "extra", "float64", "1.5", "0");
    assertTrue(changed.contains("println((*Square).Enlarge(s, 1.5, 2), s.Enlarge(1.5, 3))"), changed);
  }

  @Test
  void conflictsAndInvalidInputChangeNothing() throws IOException {
    // The dialog takes OK; the conflict of the new parameter with a variable of the body is answered Cancel.
    PresetAnswers.preset(0, 1);
    // The body now declares err, which collides with the parameter the fix would add for the `err`
    // argument.
    String body = A.replace("return a / b", "err := 1\n\treturn a / b");
    assertEquals(body + B, fix(body, B, "a.go", "div(1", GoCallExpr.class, GoChangeParametersQuickFix::new));
    // The dialog is built directly on div. Setting its focused field to the keyword func is
    // invalid input, and after show the files still read as before.
    GoChangeSignatureDialog dialog = new GoChangeSignatureDialog(GoChangeSignatureBuilder.create(at("a.go", "func div", GoFunctionDeclaration.class)));
    ((JTextField)dialog.getPreferredFocusedComponent()).setText("func");
    dialog.show();
    assertEquals(body + B, texts());
  }

  private void project(String... files) throws IOException {
    // The directory is named after the number of entries already in temp, so each call in a test
    // gets a new p0, p1, ...
    dir = Files.createDirectory(temp.resolve("p" + temp.toFile().list().length));
    Files.writeString(dir.resolve("go.mod"), "module example.com/p\n\ngo 1.19\n");
    for (int i = 0; i < files.length; i += 2) Files.writeString(dir.resolve(files[i]), files[i + 1]);
    project = ProjectManager.getInstance().openProject(dir);
  }

  /** The innermost element of the class at the text in the file. */
  private <T extends PsiElement> T at(String file, String text, Class<T> type) {
    PsiFile psi = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(file)));
    // Takes the first occurrence of the text; the `false` lets the leaf element itself match the
    // class.
    return PsiTreeUtil.getParentOfType(psi.findElementAt(psi.getText().indexOf(text)), type, false);
  }

  /** On a new module of a.go and b.go, applies the fix made on the element as the problem would, and gives both files after it. */
  private <T extends PsiElement> String fix(String a, String b, String file, String text, Class<T> type, Function<T, LocalQuickFix> fix)
    throws IOException {
    project("a.go", a, "b.go", b);
    LocalQuickFix quickFix = fix.apply(at(file, text, type));
    // Quick fixes change PSI, so the fix runs inside a write command; the problem descriptor is
    // passed as null.
    WriteCommandAction.runWriteCommandAction(project, () -> quickFix.applyFix(project, null));
    return texts();
  }

  /** Adds an argument to a call of Square.Area as an intention in the editor, the preset answer choosing in the popup. */
  private String fixInEditor(int choice) throws IOException {
    project("a.go", SHAPES, "b.go", CIRCLE);
    // The choice must be preset before invoke, which shows the popup this answer settles.
    PresetAnswers.preset(choice);
    GoCallExpr call = at("a.go", "Square{3}", GoCallExpr.class);
    PsiFile file = call.getContainingFile();
    IntentionAction fix = new GoChangeParametersQuickFix(call);
    // The editor wraps the file's document with the caret at the call's offset, where isAvailable
    // and invoke look for it.
    EditorImpl editor = new EditorImpl(PsiDocumentManager.getInstance(project).getDocument(file), project, call.getTextOffset());
    assertTrue(fix.isAvailable(project, editor, file));
    assertEquals("<html>Add 'int' as 2nd parameter to method 'Area'</html>", fix.getText());
    WriteCommandAction.runWriteCommandAction(project, () -> fix.invoke(project, editor, file));
    return texts();
  }

  private String texts() {
    // PSI changes are first committed to the documents and then saved, so reading from disk sees
    // the fixed text and not the text written by `project`.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    FileDocumentManager.getInstance().saveAllDocuments();
    try {
      return Files.readString(dir.resolve("a.go")) + Files.readString(dir.resolve("b.go"));
    }
    catch (IOException e) {
      // Rethrown unchecked, so `texts` needs no throws clause.
      throw new UncheckedIOException(e);
    }
  }
}
