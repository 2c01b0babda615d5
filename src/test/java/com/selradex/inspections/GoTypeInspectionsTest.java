/*
 * Writes MAIN, which holds type errors, and OK, which is correct, into one go 1.19 module and
 * checks what the launcher's inspect and apply commands print. run rewrites all three files on
 * each call, then turns each @ in the arguments after the command into the directory path. It
 * returns the text that Printed.out produces for those arguments. The inspect test expects MAIN's
 * problems in order and none from ok.go, and each apply test expects the mended line and a
 * printout equal to main.go on disk.
 */
package com.selradex.inspections;

import com.selradex.Printed;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The type inspections and their fixes as the launcher runs them on a project importing standard
 * packages: each problem of main.go, none on ok.go, and each fix's mended line.
 */
class GoTypeInspectionsTest {
  /**
   * Problem lines: 18 return 42, 22 return io.EOF, 32 the first emit call, 33 takeWT, 34 ps, 35
   * the second emit, 39 return nil. Write has a pointer receiver, so c at 32:7 is not an io.Writer
   * while &c would be.
   */
  private static final String MAIN = String.join("\n",
    "package main",
    "",
    "import (",
    "\t\"io\"",
    "\t\"os\"",
    "\t\"strings\"",
    ")",
    "",
    "type Sink struct{}",
    "",
    "type Counter struct{ n int }",
    "",
    "func (c *Counter) Write(p []byte) (int, error) { return len(p), nil }",
    "",
    "func half(n int) int { return n / 2 }",
    "",
    "func name() string {",
    "\treturn 42",
    "}",
    "",
    "func parse(s string) (int, error) {",
    "\treturn io.EOF",
    "}",
    "",
    "func takeWT(w io.WriterTo) {}",
    "",
    "func emit(w io.Writer, a ...interface{}) {}",
    "",
    "func main() {",
    "\tvar c Counter",
    "\tvar n int32 = 4",
    "\temit(c, half(n), string(2.5), strings.ToUpper(string(\"a\")))",
    "\ttakeWT(Sink{})",
    "\tps := []*Counter{&Counter{1}}",
    "\temit(os.Stdout, ps, int(half(1)))",
    "}",
    "",
    "func none() int {",
    "\treturn nil",
    "}");
  /**
   * Must yield no problem; it mixes conversions, append with a string spread, a method expression
   * and builtins such as real and imag.
   */
  private static final String OK = String.join("\n",
    "package main",
    "",
    "import (",
    "\t\"fmt\"",
    "\t\"os\"",
    "\t\"strings\"",
    ")",
    "",
    "type Celsius float64",
    "",
    "func greet(w *os.File, names []string) (int, error) {",
    "\tvar b []byte",
    "\tb = append(b, \"x\"...)",
    "\tt := Celsius(36.6)",
    "\tif len(names) > 0 {",
    "\t\treturn fmt.Fprintln(w, strings.Join(names, \", \"), t, string(b), float64(t))",
    "\t}",
    "\treturn 0, nil",
    "}",
    "",
    "type Square struct{ side int }",
    "",
    "func (s Square) Label(scale int, unit string) string { return unit }",
    "",
    "func measure(label func(Square, int, string) string) float64 {",
    "\treturn real(1) + imag(2.5) + float64(len(label(Square{1}, 5, \"mm\")))",
    "}",
    "",
    "var measured = measure(Square.Label)");

  private static String run(Path dir, String... args) throws IOException {
    Files.writeString(dir.resolve("go.mod"), "module example.com/r\n\ngo 1.19\n");
    Files.writeString(dir.resolve("main.go"), MAIN + "\n");
    Files.writeString(dir.resolve("ok.go"), OK + "\n");
    // Starts at 1 so the command in args[0] is untouched; "@main.go:32:15" becomes the directory,
    // a slash and "main.go:32:15". The caller's array is changed in place.
    for (int i = 1; i < args.length; i++) args[i] = args[i].replace("@", dir + "/");
    return Printed.out(args);
  }

  @Test
  void inspectReportsTypeErrorsAndNothingOnCorrectCode(@TempDir Path dir) throws IOException {
    // Keeps lines that start with the directory and cuts it plus the separator, leaving e.g.
    // "main.go:18:9: ERROR: ...".
    List<String> problems = run(dir, "inspect", "@main.go", "@ok.go").lines()
      .filter(line -> line.startsWith(dir.toString())).map(line -> line.substring(dir.toString().length() + 1))
      .collect(Collectors.toList());
    List<String> expected = List.of(
      "main.go:18:9: ERROR: Cannot use 42 (type untyped int) as type string [fixes: Convert to expected type 'string']",
      "main.go:22:2: ERROR: Not enough arguments to return [fixes: Add missing return values",
      "main.go:32:7: ERROR: Cannot use c (type Counter) as type io.Writer",
      "main.go:32:15: ERROR: Cannot use n (type int32) as type int [fixes: Convert to expected type 'int'",
      "main.go:32:19: ERROR: Cannot convert expression of type untyped float to type string",
      "main.go:32:48: WARNING: Redundant type conversion [fixes: Delete conversion]",
      "main.go:33:9: ERROR: Cannot use Sink{} (type Sink) as type io.WriterTo",
      "main.go:34:19: WARNING: Redundant type declaration [fixes: Delete redundant type]",
      "main.go:35:22: WARNING: Redundant type conversion [fixes: Delete conversion]",
      "main.go:39:9: ERROR: Cannot use nil as type int in return argument");
    // Equal sizes mean ok.go adds nothing and main.go has no eleventh problem.
    assertEquals(expected.size(), problems.size(), String.join("\n", problems));
    // the fixes of the signature change follow those of these inspections
    for (int i = 0; i < expected.size(); i++) assertTrue(problems.get(i).startsWith(expected.get(i)), problems.get(i));
  }

  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "32:15 | Convert to expected type 'int' | \temit(c, half(int(n)), string(2.5), strings.ToUpper(string(\"a\")))",
    "35:22 | Delete conversion              | \temit(os.Stdout, ps, half(1))",
    "22:2  | Add missing return values      | \treturn 0, io.EOF",
    "32:7  | Prepend '&'                    | \temit(&c, half(n), string(2.5), strings.ToUpper(string(\"a\")))",
    "34:19 | Delete redundant type          | \tps := []*Counter{{1}}",
    "33:9  | Implement missing methods      | type Sink struct{}\n\nfunc (s Sink) WriteTo(w io.Writer) (n int64, err error) {\n\tpanic(\"implement me\")\n}\n\ntype Counter"
  })
  void applyPrintsTheMendedFile(String at, String fix, String mended, @TempDir Path dir) throws IOException {
    // The target is main.go at the given line and column, e.g. "@main.go:32:15" for n passed to
    // half.
    String text = run(dir, "apply", "@main.go:" + at, fix);
    assertTrue(text.contains(mended), text);
    // The printed text must equal main.go on disk, so apply writes the mended file back.
    assertEquals(Files.readString(dir.resolve("main.go")), text);
  }
}
