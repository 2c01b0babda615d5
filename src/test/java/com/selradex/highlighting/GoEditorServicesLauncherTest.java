/*
 * Checks the launcher's hints, injections and diff commands against what they print. write gives
 * the directory a go.mod for module m and a main-package file. launch runs a command on the file
 * paths and returns its printed text; in the hints and injection expectations that text begins
 * with a 0 line. Positions are line:column in the written file, whose first two lines are the
 * package clause and a blank line.
 */
package com.selradex.highlighting;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.selradex.Printed.launch;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Parameter hints, SQL injection and the diff's ignored ranges, as the launcher prints them. */
class GoEditorServicesLauncherTest {
  private static String write(Path dir, String name, String body) throws Exception {
    Files.writeString(dir.resolve("go.mod"), "module m\n");
    return Files.writeString(dir.resolve(name), "package main\n\n" + body).toString();
  }

  @Test
  void hintsNameSimpleArgumentsFieldsAndResults(@TempDir Path dir) throws Throwable {
    String file = write(dir, "main.go", "type point struct{ x, y int }\n\nfunc add(a, b int, _ string) (sum int, err error) {\n\treturn a + b, nil\n}\n\n" +
                                        "func main() {\n\ts, _ := add(1, -2, \"x\")\n\t_ = point{3, 4}\n\tadd(s, len(\"a\"), \"\")\n}\n");
    assertEquals("0\n6:16: err\n10:14: a\n10:17: b\n11:12: x\n11:15: y\n12:13: v\n", launch("hints", file));
    Files.createDirectories(dir.resolve("geo"));
    Files.writeString(dir.resolve("geo/geo.go"), "package geo\n\nfunc Scale(factor, by int) int { return factor * by }\n");
    assertEquals("0\n5:19: factor\n5:22: by\n", launch("hints", write(dir, "use.go", "import \"m/geo\"\n\nvar n = geo.Scale(2, 3)\n")));
  }

  @Test
  void sqlIsInjectedIntoQueriesOfDatabaseSql(@TempDir Path dir) throws Throwable {
    String file = write(dir, "main.go", "import \"database/sql\"\n\nfunc main() {\n\tdb, _ := sql.Open(\"x\", \"y\")\n\tdb.Query(\"SELECT 1\")\n" +
                                        "\tq := \"DELETE FROM t\"\n\tdb.Exec(q)\n\tquery(\"SELECT 2\")\n}\n\nfunc query(s string) {}\n");
    assertEquals("0\n7:12-7:20: SQL: SELECT 1\n8:8-8:21: SQL: DELETE FROM t\n", launch("injections", file));
    // A vendored package with a Get method whose query is its second parameter.
    Path sqlx = Files.createDirectories(dir.resolve("vendor/github.com/jmoiron/sqlx"));
    Files.writeString(sqlx.resolve("sqlx.go"), "package sqlx\n\ntype DB struct{}\n\nfunc (db *DB) Get(dest interface{}, query string, args ...interface{}) error { return nil }\n");
    String get = write(dir, "get.go", "import \"github.com/jmoiron/sqlx\"\n\nfunc get(db *sqlx.DB, n *int) { db.Get(n, \"SELECT 3\") }\n");
    assertEquals("0\n5:44-5:52: SQL: SELECT 3\n", launch("injections", get));
  }

  @Test
  void diffIgnoresImportsAndSpacingOnly(@TempDir Path dir) throws Throwable {
    String a = write(dir, "a.go", "import \"fmt\"\n\nfunc main() {\n\tfmt.Println(1+2)\n}\n");
    String b = write(dir, "b.go", "import (\n\t\"fmt\"\n\t\"os\"\n)\n\n\nfunc main()  {\n    fmt.Println( 1 + 2 )\n}\n");
    String c = write(dir, "c.go", "import \"fmt\"\n\nfunc main() {\n\tfmt.Println(1-2)\n}\n");
    // b differs from a only in imports and spacing, so its ignored ranges are listed; split with a
    // limit of 3 drops the first two output lines.
    assertEquals(b + ": Ignore imports and formatting ignores 1:8-1:9 1:13-3:1 3:1-6:2 6:2-9:1 9:5-9:6 9:12-9:14 9:15-10:5 10:17-10:18 " +
                 "10:19-10:20 10:21-10:22 10:23-10:24 10:25-11:1 11:2-12:1\nIgnore imports and formatting: no differences", launch("diff", a, b).split("\n", 3)[2].trim());
    // a and c differ in 1+2 against 1-2. The DOTALL pattern greedily removes everything up to the
    // last newline, leaving only the final line.
    assertEquals("Ignore imports and formatting: the files differ", launch("diff", a, c).trim().replaceAll("(?s).*\n", ""));
  }
}
