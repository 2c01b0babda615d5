/*
 * Writes small Go modules into a temp dir and runs them through the launcher's run command with
 * the real go tool. Each test checks the printed build or test command, the program output and the
 * exit code. launch is public and static so that other tests can drive any launcher command and
 * get back all the text it printed. Beyond running a directory or main file, the tests cover
 * packages with no main function, build errors, and running only the test or testify suite method
 * at a line, using the vendored SUITE package. They also cover GoTestFunctionType's name rules and
 * how the run configuration editor saves its settings.
 */
package com.selradex.execution;

import com.intellij.idea.Launcher;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.selradex.Printed;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.application.GoApplicationRunConfigurationType;
import com.selradex.execution.testing.GoTestFunctionType;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The run command on directories and test files, with the real go tool. */
public class GoRunConfigurationsTest {
  /** testify's suite runner as far as the tests need it: the methods -testify.m selects run. */
  private static final String SUITE = """
    package suite
    import ("flag"; "reflect"; "regexp"; "testing")
    var m = flag.String("testify.m", "", "")
    type Suite struct{}
    func Run(t *testing.T, s interface{}) {
    	v := reflect.ValueOf(s)
    	for i := 0; i < v.NumMethod(); i++ {
    		if name := v.Type().Method(i).Name; regexp.MustCompile(*m).MatchString(name) && name[:4] == "Test" {
    			t.Run(name, func(*testing.T) { v.Method(i).Call(nil) })
    		}
    	}
    }
    """;

  @TempDir Path dir;

  /**
   * Printed.by returns what the launcher printed while running the given arguments.
   */
  public static String launch(String... args) throws Throwable {
    return Printed.by(() -> Launcher.run(args, System.out));
  }

  /**
   * Creates parent directories as needed and returns the written file's path.
   */
  private Path write(String path, String text) throws IOException {
    Path file = dir.resolve(path);
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text);
  }

  @Test
  void runsMainPackageAndReportsWhatCannotRun() throws Throwable {
    write("go.mod", "module example.com/app\n\ngo 1.19\n");
    // fmt.Println writes hello 42, println writes oops, and os.Exit(3) ends the process with exit
    // code 3.
    write("app/main.go", "package main\n\nimport (\"fmt\"; \"os\")\n\nfunc main() {\n\tfmt.Println(\"hello\", twice(21))\n\tprintln(\"oops\")\n\tos.Exit(3)\n}\n");
    write("app/util.go", "package main\n\nfunc twice(x int) int { return 2 * x }\n");
    // Running the directory builds its files by name.
    String run = launch("run", dir.resolve("app").toString());
    assertTrue(run.startsWith("Go Build 'go build main.go util.go'\n"), run);
    assertTrue(run.contains("hello 42\n") && run.contains("oops\n") && run.endsWith("\n\nProcess finished with exit code 3\n"), run);
    String main = launch("run", dir.resolve("app/main.go") + ":1");
    assertTrue(main.startsWith("Go Build 'go build example.com/app/app'\n") && main.contains("hello 42\n") && main.endsWith("\n\nProcess finished with exit code 3\n"), main);

    write("lib/lib.go", "package lib\n\nfunc Twice(x int) int { return 2 * x }\n");
    // The lib package builds, but it is not run because it has no main function.
    assertEquals("Go Build 'go build lib.go'\nError: Run after build is not possible: the file has no main function\n",
                 launch("run", dir.resolve("lib").toString()));

    write("bad/main.go", "package main\n\nfunc main() { undefined() }\n");
    String bad = launch("run", dir.resolve("bad/main.go").toString());
    // Column 15 is where the undefined call starts in "func main() { undefined() }".
    assertTrue(bad.contains("go build failed:\n# command-line-arguments\nbad/main.go:3:15: undefined: undefined"), bad);
  }

  /** In a module of its own and in one under GOPATH (dir/go as user.home is dir), where the suite has its path after vendor/. */
  @ParameterizedTest
  @ValueSource(strings = {"", "go/src/example.com/t/"})
  void runsJustTheTestAtTheLine(String module) throws Throwable {
    // user.home is pointed at the temp dir so that GOPATH lies under it; finally restores the old
    // value even on failure.
    String home = System.getProperty("user.home");
    System.setProperty("user.home", dir.toString());
    try {
      runJustTheTestAtTheLine(module);
    }
    finally {
      System.setProperty("user.home", home);
    }
  }

  private void runJustTheTestAtTheLine(String module) throws Throwable {
    // module is either empty, for a module at the temp root, or a path under GOPATH.
    write(module + "go.mod", "module example.com/t\n\ngo 1.19\n\nrequire github.com/stretchr/testify v1.8.0\n");
    // modules.txt lists the suite package, so the go tool builds from the vendor copy without
    // fetching anything.
    write(module + "vendor/modules.txt", "# github.com/stretchr/testify v1.8.0\n## explicit\ngithub.com/stretchr/testify/suite\n");
    write(module + "vendor/github.com/stretchr/testify/suite/suite.go", SUITE);
    write(module + "calc.go", "package calc\n\nfunc Add(a, b int) int { return a + b }\n");
    Path test = write(module + "calc_test.go", """
      package calc

      import ("testing"; "github.com/stretchr/testify/suite")

      type CalcSuite struct{ suite.Suite }

      func (s *CalcSuite) TestAdd() {
      \tif Add(1, 2) != 3 { panic(Add(1, 2)) }
      }
      func (s *CalcSuite) TestOther() {}

      func TestCalc(t *testing.T) { suite.Run(t, new(CalcSuite)) }
      func TestPlain(t *testing.T) {}
      """);
    String method = launch("run", test + ":8");
    assertTrue(method.startsWith("Go Test 'TestAdd in example.com/t'\n") && method.contains("--- PASS: TestCalc/TestAdd"), method);
    assertFalse(method.contains("TestOther") || method.contains("TestPlain"), method);
    assertTrue(method.endsWith("\nProcess finished with exit code 0\n"), method);

    String plain = launch("run", test + ":13");
    assertTrue(plain.contains("--- PASS: TestPlain") && !plain.contains("TestCalc"), plain);
  }

  @Test
  void suiteWithoutTestMethodsRunsAsWithoutTestify() throws Throwable {
    write("go.mod", "module example.com/s\n\ngo 1.19\n\nrequire github.com/stretchr/testify v1.8.0\n");
    write("vendor/modules.txt", "# github.com/stretchr/testify v1.8.0\n## explicit\ngithub.com/stretchr/testify/suite\n");
    write("vendor/github.com/stretchr/testify/suite/suite.go", SUITE);
    Path test = write("shapes_test.go", """
      package shapes

      import ("testing"; "github.com/stretchr/testify/suite")

      type BaseSuite struct{ suite.Suite }

      func TestArea(t *testing.T) {}
      """);
    String run = launch("run", test + ":5");
    assertTrue(run.startsWith("Go Test 'go test example.com/s'\n") && run.contains("--- PASS: TestArea"), run);
  }

  @Test
  void testFunctionsByName() {
    assertEquals(GoTestFunctionType.TEST, GoTestFunctionType.fromName("Test"));
    assertEquals(GoTestFunctionType.BENCHMARK, GoTestFunctionType.fromName("BenchmarkAdd"));
    // As in go test, the text after the prefix may not start with a lowercase letter, so Testify
    // is no test function.
    assertNull(GoTestFunctionType.fromName("Testify"));
  }

  @Test
  void editorAppliesWhatIsTypedAndTheSettingsAreKept() throws Exception {
    Project project = ProjectManager.getInstance().openProject(dir);
    GoApplicationConfiguration configuration = (GoApplicationConfiguration)GoApplicationRunConfigurationType.getInstance()
      .getConfigurationFactories()[0].createTemplateConfiguration(project);
    SettingsEditor<GoApplicationConfiguration> editor = configuration.createSettingsEditorGroup().getEditors().get(0).second;
    editor.resetFrom(configuration);
    // Index 1 is the kind combo and index 3 the path field, following the editor's layout.
    List<Component> fields = List.of(((Container)editor.getComponent()).getComponents());
    ((JComboBox<?>)fields.get(1)).setSelectedItem(GoApplicationConfiguration.Kind.DIRECTORY);
    ((JTextField)fields.get(3)).setText("/src/cmd");
    editor.applyTo(configuration);
    Element element = new Element("configuration");
    // Writing and then reading into a fresh template configuration checks that what the editor
    // applied is persisted.
    configuration.writeExternal(element);
    GoApplicationConfiguration read = (GoApplicationConfiguration)configuration.getFactory().createTemplateConfiguration(project);
    read.readExternal(element);
    assertEquals(GoApplicationConfiguration.Kind.DIRECTORY, read.getKind());
    assertEquals("go build cmd/", read.suggestedName());
  }
}
