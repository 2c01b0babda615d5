/*
 * Tests the Go annotator's checks and quick fixes on Go snippets written under a shared temporary
 * root, which is opened as a project. One test runs the launcher's inspect command and expects the
 * annotator to report that it did not load. Every other test goes through annotate. annotate
 * builds the annotator's nested MyGoVisitor by reflection around a GoAnnotationHolder that wraps a
 * host AnnotationHolderImpl, then hands it each composite element and comment of the file.
 * messages reduces the annotations to their texts, and apply runs one named quick fix in a write
 * command and returns the document text. file puts each snippet in its own numbered package
 * directory, so snippets never share a package.
 */
package com.selradex.highlighting;

import com.selradex.psi.GoCompositeElement;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.idea.Launcher;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The annotator's checks begin behind the purchase check: its visitor and the spec checkers run
 * here with a GoAnnotationHolder over the host's annotation holder; the annotator itself refuses.
 */
class GoAnnotatorTest {
  /**
   * Static, so JUnit makes one directory for the whole class and every snippet from file(String)
   * lands under the same project root; ourPackages keeps their package directories apart.
   */
  @TempDir static Path root;
  /**
   * Suffix of the next package directory; file post-increments it, so snippets go to p0, p1, p2
   * and so on, and it is never reset between tests.
   */
  private static int ourPackages;

  @Test
  void annotatorRefusesWithoutLicence() throws Exception {
    // The lic directory is outside the pN naming used by file, so this package cannot collide with
    // a snippet's package.
    Path file = Files.writeString(Files.createDirectories(root.resolve("lic")).resolve("a.go"), "package a\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The print stream flushes automatically and encodes as UTF-8, the same charset used to read
    // the captured bytes back below.
    Launcher.run(new String[]{"inspect", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8));
    // The captured output is the failure message, so a missing line shows what was printed
    // instead.
    assertTrue(out.toString(StandardCharsets.UTF_8).contains("Annotator com.selradex.highlighting.GoAnnotator did not load: " +
                                                             "java.lang.IllegalStateException: No licence"), out.toString());
  }

  /** Wrong code gets the message, the right code nothing; '|' ends a line. */
  @ParameterizedTest
  @CsvSource(delimiter = '#', quoteCharacter = '`', textBlock = """
    package _ # package p # Invalid package name
    func f() { break } # func f() { for { break } } # Break statement not inside a for loop, select or switch
    func f() { continue } # func f() { for { continue } } # Continue statement not inside a for loop
    func f() # func f() {} # Missing function body
    var init = 1 # func init() {} # Cannot declare init - must be a function
    var s = "abc"[0:1:2] # var s = []int{1}[0:1:1] # Invalid operation "abc"[0:1:2] (3-index slice of string)
    func f() { fallthrough } # func f(x int) { switch x { case 1: fallthrough|case 2: } } # Fallthrough statement out of place
    func f(x int) { switch x { case 1: fallthrough } } # func f(x int) { switch x { case 1: } } # Cannot fallthrough final case in switch
    var m = map[int]int{1} # var m = map[int]int{1: 1} # Missing key in map literal
    var x int|var y = x.(int) # var x interface{}|var y = x.(int) # Invalid type assertion: x.(int) (non-interface type int on left)
    var s = make([2]int) # var s = make([]int, 2) # Cannot make type [2]int
    var n = len(1) # var n = len("a") # Invalid argument for len
    func g() {}|var x = g() # func g() int { return 1 }|var x = g() # g() used as value, but it returns nothing
    package main|func main() int { return 0 } # package main|func main() {} # Function main must have no arguments and no return values
    var a [-1]int # var a [1]int # Invalid array bound -1: must be non-negative
    var a = a + 1 # var b = 1|var a = b + 1 # Cyclic definition detected
    /* x # /* x */ # End of file in comment
    func f() { if {} } # func f() { if true {} else {} } # Missing condition in if statement
    func f(x int) { if x > 0|{|} } # func f(x int) { if x > 0 {|} } # Unexpected newline, expecting { after if clause
    func f() { if y := 1 y > 0 {} } # func f() { if y := 1; y > 0 {} } # Missing semicolon or newline
    func f(i interface{}) { _ = i.(type) } # func f(i interface{}) { switch i.(type) {} } # Use of .(type) outside type switch
    func f(n int) { switch n.(type) {} } # func f(n interface{}) { switch v := n.(type) { default: _ = v } } # Invalid type switch guard: n.(type) (non-interface type int on left)
    var m = make(1) # var m = make([]int, 1) # 1 is not a type
    var v int|var z v # type v int|var z v # v is not a type
    func f(a int, string) {} # func f(a, b int, c string) {} # Function has both named and unnamed parameters '(a int, string)'
    type F func(a int, string) # type F func(int, string) # Function type has both named and unnamed parameters '(a int, string)'
    import "fmt"|var x = fmt # import "fmt"|var x = fmt.Sprint() # Use of package fmt without selector
    type T int|var x = T # type T int|var x = T(1) # Type T is not an expression
    func g() (int, int) { return 1, 2 }|func f() { switch g() {} } # func g() int { return 1 }|func f() { switch g() {} } # Multiple-value g() (int, int) in single-value context
    func f() { 1 = 2 } # func f(x int) { x = 2 } # Cannot assign to 1
    func f(a int) { a = 1, 2 } # func f(a int) { a = 1 } # Assignment count mismatch: 1 = 2
    const c # const c = 1 # Missing value in const declaration
    var v = 1|const c = v # const v = 1|const c = v|var a [2]int|const n = len(a) # Const initializer 'v' is not a constant
    const (|a, b = 1, 2|c|) # const (|a, b = 1, 2|c = 3|d|) # Extra expression in const declaration
    func g() {}|func f() { defer g } # func g() {}|func f() { defer g() } # Expression in defer must be function call
    func g() {}|func f() { go (g()) } # func g() {}|func f() { go g() } # Expression in go must not be parenthesized
    func f(x int) { x } # func f(x int) { _ = x } # x evaluated but not used
    func f() { for i := 0; i < 1; j := 1 {} } # func f() { for i := 0; i < 1; i++ {} } # Cannot declare in post statement of for loop
    func f(c chan int) { for a, b := range c {} } # func f(c chan int) { for a := range c { _ = a } } # Too many variables in range
    func f(a int, []int) {} # func f(a int, b []int) {} # Function has both named and unnamed parameters '(a int, []int)'
    func f(a ...int, b int) {} # func f(a int, b ...int) {} # Can only use '...' as final argument in list
    func f() { 1++ } # func f(a int) { a++ } # Cannot assign to 1
    type I interface { _() } # type I interface { m() } # Method name in interface cannot be blank
    type I interface { m(); m() } # type I interface { m(); n() } # Duplicate method <code>m</code>
    type I interface { J }|type J interface { I } # type I interface { J }|type J interface {} # Invalid recursive type I: I refers to J refers to I
    var r = 'ab' # var r, s = 'a', '😀' # Too many characters in rune literal
    func f() { select { default:|default: } } # func f() { select { default: } } # Multiple defaults in select
    func f() { a := 1; a := 2; _ = a } # func f() { a := 1; a = 2; _ = a } # No new variables on left side of :=
    var s = "\\q" # var s = "\\n" # Invalid escape sequence
    type S struct { []int } # type S struct { x []int } # Invalid type []int: must be typeName or *typeName
    func f(x interface{}) { switch x.(type) { default:|default: } } # func f(x interface{}) { switch x.(type) { default: } } # Multiple defaults in switch
    var a, b = 1 # var a, b = 1, 2 # Assignment count mismatch: 2 = 1
    func g(a int) {}|func f() { g() } # func g(a int, b ...int) {}|func f() { g(1); g(1, 2, 3) } # Not enough arguments in call to g
    type T struct{}|func (T) m() {}|func f() { T.m(T{}, 1) } # type T struct{}|func (T) m() {}|func f() { T.m(T{}) } # Too many arguments in call to T.m
    var x = int(1, 2) # var x = int(1) # Too many arguments to conversion to int
    var n = len("a"...) # var s = append([]int{}, []int{1}...) # Invalid use of ... with builtin len
    func f() { switch { default:|default: } } # func f() { switch { default: } } # Multiple defaults in switch
    func f(g func()) { switch g {} } # func f(g int) { switch g {} } # Cannot switch on g: type func() is not comparable
    """)
  void errorOnWrongCodeOnly(String wrong, String right, String message) throws Exception {
    // Each file call makes a new package, so the wrong and right snippets do not see each other;
    // e.g. wrong "func f()" becomes "package p\nfunc f()\n" and must yield "Missing function body"
    // among possibly other messages, while the right snippet must yield none at all.
    List<String> found = messages(file(wrong));
    // The method reference builds the failure text only when the assertion fails.
    assertTrue(found.contains(message), found::toString);
    assertEquals(List.of(), messages(file(right)));
  }

  /** One fix of each kind; '|' ends a line. */
  @ParameterizedTest
  @CsvSource(delimiter = '#', quoteCharacter = '`', textBlock = """
    func f() { break } # Replace with 'return' # func f() { return }
    func f() # Add function body # func f() {|}
    package main|func main(a int) {} # Remove parameters and results # package main|func main() {}
    var s = "abc"[0:1:2] # Delete third index # var s = "abc"[0:1]
    func f(a ...int, b int) {} # Delete ... # func f(a int, b int) {}
    func g() {}|func f() { defer (g()) } # Unwrap parentheses # func g() {}|func f() { defer g() }
    func g() {}|func f() { defer g } # Add function call parentheses # func g() {}|func f() { defer g() }
    func f() { a := 1; a := 2; _ = a } # Replace with '=' # func f() { a := 1; a = 2; _ = a }
    var a = 1, 2 # Add a blank identifier # var a, _ = 1, 2
    var a = 1, 2 # Delete the extra expression # var a = 1
    type S struct { []int } # Create wrapper type # type Wrapper []int|type S struct { Wrapper }
    func f(x int) { x } # Introduce local variable # func f(x int) { i := x }
    func g() {}|func f() { g } # Finish call expression # func g() {}|func f() { g() }
    type I interface{}|type S struct { *I } # Remove pointer # type I interface{}|type S struct { I }
    func f() { select { default:|default: } } # Navigate to duplicated default # func f() { select { default:|default: } }
    """)
  void fixRewritesFile(String code, String fix, String expected) throws Exception {
    // The expected code also goes through text, so it gains the same header and final newline;
    // "func f() {|}" becomes "package p\nfunc f() {\n}\n", and the navigation row expects the file
    // unchanged.
    assertEquals(text(expected), apply(file(code), fix));
  }

  @Test
  void exportRenamesInOtherPackage() throws Exception {
    // lib sits beside the pN directories under root, so the relative import "../lib" from pN/a.go
    // reaches it.
    Path lib = Files.createDirectories(root.resolve("lib"));
    Files.writeString(lib.resolve("lib.go"), "package lib\n\nfunc hidden() {}\n");
    // Created after lib.go is written, so the project opened on root already holds the other
    // package.
    PsiFile file = file("import \"../lib\"|var x = lib.hidden");
    assertEquals(text("import \"../lib\"|var x = lib.Hidden"), apply(file, "Export"));
    // The Export fix must rename the declaration in lib.go as well, so that file's PSI text is
    // checked after the fix.
    PsiFile libFile = PsiManager.getInstance(file.getProject()).findFile(LocalFileSystem.getInstance().findFileByNioFile(lib.resolve("lib.go")));
    assertEquals("package lib\n\nfunc Hidden() {}\n", libFile.getText());
  }

  /** The other package is found through the module's path, from the directory holding go.mod. */
  @Test
  void unexportedFunctionOfTheModulesOtherPackage(@TempDir Path module) throws Exception {
    // The module path example.com/x makes the import "example.com/x/lib" point at the lib
    // directory beside go.mod.
    Files.writeString(module.resolve("go.mod"), "module example.com/x\n");
    Files.writeString(Files.createDirectories(module.resolve("lib")).resolve("lib.go"), "package lib\n\nfunc hidden() {}\n");
    // The module directory, not the shared root, is the project root here; the expected list has
    // exactly one element, so no other message may appear.
    assertEquals(List.of("Cannot refer to unexported function hidden"), messages(file(module, "import \"example.com/x/lib\"|var x = lib.hidden")));
  }

  @Test
  void literalsAndAliasesNeedNewerGo(@TempDir Path sdk) throws Exception {
    // The expected messages need a Go version below 1.9 and below 1.13, and go1.8 in the VERSION
    // file of the SDK home gives that version.
    Files.writeString(sdk.resolve("VERSION"), "go1.8");
    // The same temporary directory is both the project root and the SDK home.
    PsiFile file = file(sdk, "var x = 1_000|type A = int");
    // The SDK is set after the project is opened but before annotation, so the version checks see
    // go1.8; the messages follow the walk's order, literal line first.
    GoSdkService.getInstance(file.getProject()).setSdk(GoSdk.fromHomePath(sdk.toString()));
    assertEquals(List.of("Digit separator is supported starting with Go 1.13", "Type aliases are available since Go 1.9"), messages(file));
  }

  private static List<String> messages(PsiFile file) throws Exception {
    // Keeps the holder's order, which is the order in which the walk met the elements.
    return annotate(file).stream().map(Annotation::getMessage).collect(Collectors.toList());
  }

  private static String text(String code) {
    // Snippets that start with "package" keep their own clause and all others get "package p";
    // e.g. "var x int|var y = x.(int)" becomes "package p\nvar x int\nvar y = x.(int)\n".
    return (code.startsWith("package") ? "" : "package p\n") + code.replace('|', '\n') + "\n";
  }

  private static String apply(PsiFile file, String name) throws Exception {
    // Takes the first quick fix of any annotation whose text equals the name; orElseThrow fails
    // the test when no annotation offers it.
    IntentionAction fix = annotate(file).stream().flatMap(a -> a.getQuickFixes().stream()).filter(f -> f.getText().equals(name)).findFirst().orElseThrow();
    Project project = file.getProject();
    // The document is fetched before the fix runs, and the same document is read after it.
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // The editor argument is null, so the fix must work from the project and file alone; the write
    // command allows PSI changes.
    WriteCommandAction.runWriteCommandAction(project, () -> fix.invoke(project, null, file));
    // Committing before the read brings the document and PSI in step.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    return document.getText();
  }

  private static PsiFile file(String code) throws Exception {
    // Every snippet of the parameterized tests shares the class's root and so the same project
    // root.
    return file(root, code);
  }

  /** A new package in the project at the root. */
  private static PsiFile file(Path root, String code) throws Exception {
    // Post-increment: the current counter value names the directory, then the counter moves on for
    // the next call.
    Path path = Files.writeString(Files.createDirectories(root.resolve("p" + ourPackages++)).resolve("a.go"), text(code));
    // The root, not the package directory, is opened, so sibling directories such as lib belong to
    // the project.
    Project project = ProjectManager.getInstance().openProject(root);
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path));
  }

  private static List<Annotation> annotate(PsiFile file) throws Exception {
    // A fresh holder per call, so annotations of earlier calls never mix in; the holder itself is
    // the list that is returned.
    AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(file));
    // The nested class is loaded by its binary name with '$', and its constructor taking a
    // GoAnnotationHolder is not public, hence setAccessible.
    Constructor<?> constructor = Class.forName(GoAnnotator.class.getName() + "$MyGoVisitor").getDeclaredConstructor(GoAnnotationHolder.class);
    constructor.setAccessible(true);
    PsiElementVisitor visitor = (PsiElementVisitor)constructor.newInstance(new GoAnnotationHolder(holder));
    // The visitor does not descend on its own, so this walking visitor hands it each element.
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        // Only composite elements and comments go to the visitor; comments must be included for
        // checks such as "End of file in comment".
        if (element instanceof GoCompositeElement || element instanceof PsiComment) element.accept(visitor);
        // Without this call the walk would stop at the file and no child would be visited.
        super.visitElement(element);
      }
    });
    return holder;
  }
}
