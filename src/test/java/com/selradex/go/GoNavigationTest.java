/*
 * Creates one module at class setup. main.go holds the interface shape, its implementers square,
 * *rect and box (which embeds square), and total and main, which call area. The geo and plane
 * packages follow, where plane.Big embeds geo.Square. Each test then runs a launcher command
 * (super, implementations, markers or usages) through Printed.out and compares the printed lines.
 * Positions are file:line:column, with line numbers given by the trailing comments in project().
 * The files are static and shared by all tests, and one test adds a separate names module.
 */
package com.selradex.go;

import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.PresetAnswers;
import com.selradex.Printed;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Go to super and implementation, line markers and find usages on an interface, two implementing types and calls. */
class GoNavigationTest {
  @TempDir static Path dir;
  static String main;

  @BeforeAll
  static void project() throws IOException {
    Files.writeString(dir.resolve("go.mod"), "module example.com/shapes\n\ngo 1.19\n");
    main = dir.resolve("main.go").toString();
    Files.writeString(Path.of(main), "package main\n\n" +
                                     "type shape interface {\n\tarea() int\n}\n\n" +                       // 3, 4
                                     "type square struct{ s int }\n\n" +                                    // 7
                                     "func (q square) area() int { return q.s * q.s }\n\n" +                // 9
                                     "type rect struct{ w, h int }\n\n" +                                   // 11
                                     "func (r *rect) area() int { return r.w * r.h }\n\n" +                 // 13
                                     "type box struct{ square }\n\n" +                                      // 15
                                     "func (b box) area() int { return 0 }\n\n" +                           // 17
                                     "func total(shapes ...shape) (sum int) {\n" +                          // 19
                                     "\tfor _, s := range shapes {\n\t\tsum += s.area()\n\t}\n\treturn\n}\n\n" +  // 21
                                     "func main() { println(total(square{2}, &rect{1, 2}), square{3}.area()) }\n"); // 26
    Files.createDirectories(dir.resolve("geo"));
    Files.createDirectories(dir.resolve("plane"));
    Files.writeString(dir.resolve("geo/geo.go"), "package geo\n\ntype Shape interface {\n\tArea() int\n}\n\ntype Square struct{ S int }\n\n" +
                                                 "func (q Square) Area() int { return q.S * q.S }\n\nfunc Total(shapes ...Shape) (sum int) { return }\n");
    Files.writeString(dir.resolve("plane/plane.go"), "package plane\n\nimport \"example.com/shapes/geo\"\n\ntype Big struct{ geo.Square }\n\n" +
                                                     "var n = geo.Total(Big{}) + geo.Square{}.Area()\n");
  }

  private static List<String> run(String... args) {
    String text = Printed.out(args);
    // An empty output becomes an empty list rather than the single empty string that split would
    // give.
    return text.isEmpty() ? List.of() : List.of(text.split("\n"));
  }

  @Test
  void gotoSuperListsTheInterfaceAndItsMethod() {
    // 9:18 lies in square's area method, whose super is the interface method at 4:2. 7:7 lies in
    // the square type, whose super is shape.
    assertEquals(List.of("main.go:4:2: area() int"), run("super", main + ":9:18"));
    assertEquals(List.of("main.go:3:6: type shape interface {"), run("super", main + ":7:7"));
  }

  @Test
  void implementationsOfTheInterfaceAndOfItsMethod() {
    // 3:7 lies in shape. *rect counts through its pointer receiver, and box counts through its own
    // area.
    assertEquals(List.of("main.go:7:6: type square struct{ s int }", "main.go:11:6: type rect struct{ w, h int }", "main.go:15:6: type box struct{ square }"),
                 run("implementations", main + ":3:7"));
    // 21:12 is the s.area() call inside total; its implementations are the three area methods.
    assertEquals(List.of("main.go:9:17: func (q square) area() int { return q.s * q.s }", "main.go:13:16: func (r *rect) area() int { return r.w * r.h }",
                         "main.go:17:14: func (b box) area() int { return 0 }"),
                 run("implementations", main + ":21:12"));
  }

  @Test
  void anInterfaceMethodFoundThroughAnEmbeddingInterfaceIsNoImplementationOfItself() throws IOException {
    Path module = Files.createDirectories(dir.resolve("names"));
    Files.writeString(module.resolve("go.mod"), "module example.com/names\n");
    String names = Files.writeString(module.resolve("names.go"), "package names\n\ntype Namer interface {\n\tName() string\n}\n\ntype Named interface{ Namer }\n").toString();
    // 4:2 is Name in Namer. Embedding Namer in Named gives it neither an implementation nor a
    // marker.
    assertEquals(List.of(), run("implementations", names + ":4:2"));
    assertTrue(run("markers", names).stream().noneMatch(marker -> marker.startsWith(names + ":4:2")));
  }

  @Test
  void markersOfImplementedImplementingAndShadowingMethods() {
    List<String> markers = run("markers", main);
    assertTrue(markers.contains(main + ":4:2: Go to implementation(s): Click or press Ctrl+Alt+B to navigate"), markers::toString);
    assertTrue(markers.contains(main + ":9:17: Go to super method: Click or press Ctrl+U to navigate"), markers::toString);
    // box.area shadows the area that box gets from its embedded square, so square's method carries
    // both markers.
    assertTrue(markers.contains(main + ":9:17: Go to shadowing method(s): Click or press Ctrl+Alt+B to navigate"), markers::toString);
    assertTrue(markers.contains(main + ":13:16: Go to super method: Click or press Ctrl+U to navigate"), markers::toString);
  }

  /** The question whether to search the interface method's usages too: Yes (the first choice), No, Cancel as the launcher's answer. */
  @Test
  void usagesOfAMethodWithOrWithoutTheInterfaceMethod() {
    // Column 64 is the direct call square{3}.area() in main.
    String call = "main.go:26:64: func main() { println(total(square{2}, &rect{1, 2}), square{3}.area()) }";
    // Clears any leftover answer, so the first run takes the default Yes.
    PresetAnswers.clear();
    // Yes also searches the interface method, which adds the s.area() call in total.
    assertEquals(List.of("main.go:21:12: sum += s.area()", call), run("usages", main + ":9:18"));
    // No returns only the direct call.
    assertEquals(List.of(call), run("usages", main + ":9:18", String.valueOf(Messages.NO)));
    // Cancel stops the search, so nothing is printed.
    assertEquals(List.of(), run("usages", main + ":9:18", String.valueOf(Messages.CANCEL)));
    // shape is used only as the parameter type of total.
    assertEquals(List.of("main.go:19:22: func total(shapes ...shape) (sum int) {"), run("usages", main + ":3:7"));
  }

  /** Across the module's packages: "example.com/shapes/geo" is the directory geo beside go.mod. */
  @Test
  void navigationBetweenTheModulesPackages() {
    String geo = dir.resolve("geo/geo.go").toString(), plane = dir.resolve("plane/plane.go").toString();
    String use = "var n = geo.Total(Big{}) + geo.Square{}.Area()";
    PresetAnswers.clear();
    // 11:6 is Total in geo.go, called once from plane.
    assertEquals(List.of("plane/plane.go:7:13: " + use), run("usages", geo + ":11:6"));
    // 9:17 is Square's Area method, called once from plane.
    assertEquals(List.of("plane/plane.go:7:41: " + use), run("usages", geo + ":9:17"));
    // Square's usages are its method's receiver, the embedding in Big and the composite literal.
    assertEquals(List.of("geo/geo.go:9:9: func (q Square) Area() int { return q.S * q.S }", "plane/plane.go:5:22: type Big struct{ geo.Square }",
                         "plane/plane.go:7:32: " + use), run("usages", geo + ":7:6"));
    // Big has Area through its embedded Square, so its super is geo.Shape.
    assertEquals(List.of("geo/geo.go:3:6: type Shape interface {"), run("super", plane + ":5:6"));
    assertEquals(List.of("geo/geo.go:7:6: type Square struct{ S int }", "plane/plane.go:5:6: type Big struct{ geo.Square }"), run("implementations", geo + ":3:6"));
    // plane.go has exactly one marker, the one on Big.
    assertEquals(List.of(plane + ":5:6: Go to super: Click or press Ctrl+U to navigate"), run("markers", plane));
    assertTrue(run("markers", geo).contains(geo + ":3:6: Go to implementation(s): Click or press Ctrl+Alt+B to navigate"));
  }
}
