/*
 * Parses one Go source into a PSI file once, then checks type identity, assignability with its
 * failure details, expected types, zero values, presentation text and const-initializer analysis
 * against declarations picked from it by name. The parsed file sits in a static field that a
 * single @BeforeAll method fills, so every test reads the same tree. Small helpers find a var or
 * type spec by name and turn it into the type or the compatibility result a test asserts on.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.selradex.psi.impl.expectedTypes.GoExpectedType;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypes;
import com.selradex.psi.impl.typesCompatibility.GoDoesNotImplementInterfaceDetails;
import com.selradex.psi.impl.typesCompatibility.GoSimpleIncompatibilityDetails;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatibilityInfo;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.selradex.util.GoZeroValue;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The type system on a file of package main against the installed SDK's builtin declarations.
 */
class GoTypeUtilTest {
  /**
   * Each var in f pairs a declared type with one initializer, so `assignment` can check that
   * single pair. Names are unique because the lookups take the first match. The const line mixes
   * constant operands with `n` and `len(s)`, which the const-initializer test expects to be
   * reported.
   */
  private static final String SOURCE = String.join("\n",
    "package main",
    "type I interface{ M() }",
    "type T struct{}",
    "func (t *T) M() {}",
    "type V struct{}",
    "func (V) M() {}",
    "type MyInt int",
    "type A []int",
    "type B []int",
    "type S = []int",
    "type E struct{ V }",
    "type Tagged struct{ x int `a` }",
    "type Tagged2 struct{ x int `b` }",
    "// Deprecated: use T.",
    "type Old struct{ a, b int; f func(x int, s ...string) (int, error) }",
    "func f(n int, s ...string) (int, error) {",
    "  var bad int = \"s\"",
    "  var widened float64 = 1",
    "  var integral int = 2.0",
    "  var fraction int = 2.5",
    "  var nilPtr *int = nil",
    "  var nilInt int = nil",
    "  var byValue I = T{}",
    "  var byPointer I = &T{}",
    "  var valueMethod I = V{}",
    "  var promoted I = E{}",
    "  var noMethod I = MyInt(1)",
    "  var unnamed A = []int{}",
    "  var otherNamed A = B{}",
    "  var alias S = A{}",
    "  var both chan int",
    "  var recv <-chan int = both",
    "  var send chan<- int = recv",
    "  var back chan int = recv",
    "  var b byte",
    "  var str string = \"\"",
    "  var zero float64 = 0x0",
    "  var u uint8 = b",
    "  const k, nk = 1 << 3 + len(\"ab\") + MyInt(2), -n * 2 + len(s)",
    "  f(1, \"a\", \"b\")",
    "  f(n, s...)",
    "  (*V).M(nil)",
    "  widened = 3",
    "  return n, nil",
    "}");

  private static GoFile file;

  @BeforeAll
  static void parse(@TempDir Path dir) throws Exception {
    Path path = Files.writeString(dir.resolve("main.go"), SOURCE);
    PsiManager manager = PsiManager.getInstance(ProjectManager.getInstance().openProject(dir));
    file = (GoFile)manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(path));
  }

  @Test
  void namedTypesAreIdenticalOnlyToThemselves() {
    // S is an alias of []int, while A and B are two distinct named types with the same underlying
    // []int.
    GoType a = typeSpec("A").getSpecType(), b = typeSpec("B").getSpecType(), s = typeSpec("S").getSpecType();
    assertTrue(GoTypeUtil.identical(a, a, null));
    assertFalse(GoTypeUtil.identical(a, b, null));
    assertTrue(GoTypeUtil.identical(a.getUnderlyingType(file), b.getUnderlyingType(file), null));
    assertTrue(GoTypeUtil.identical(s, a.getUnderlyingType(file), null), "an alias is the type it names");
    assertTrue(GoTypeUtil.identical(varType("b"), varType("u"), null), "byte is uint8");
    GoType tagged = typeSpec("Tagged").getSpecType().getUnderlyingType(file), tagged2 = typeSpec("Tagged2").getSpecType().getUnderlyingType(file);
    // Tagged and Tagged2 differ only in a field tag (`a` vs `b`). They are not identical when the
    // fourth argument is false and are identical when it is true, so that flag decides whether
    // tags are compared.
    assertFalse(GoTypeUtil.identical(tagged, tagged2, true, false, file));
    assertTrue(GoTypeUtil.identical(tagged, tagged2, true, true, file));
  }

  @Test
  void untypedConstantsFitByKind() {
    // Untyped constants fit when their value is representable in the target. 2.0 has no fractional
    // part, so it fits int, while 2.5 does not.
    assertFalse(assignment("bad").areCompatible(), "a string constant is not assignable to int");
    assertTrue(assignment("widened").areCompatible(), "an int constant is assignable to float64");
    assertTrue(assignment("integral").areCompatible());
    assertFalse(assignment("fraction").areCompatible());
  }

  @Test
  void nilFitsOnlyTypesWithNil() {
    assertTrue(assignment("nilPtr").areCompatible());
    // assertSame works because CANNOT_BE_NIL is a single shared constant of the details type.
    assertSame(GoSimpleIncompatibilityDetails.CANNOT_BE_NIL, assignment("nilInt").getDetails());
  }

  @Test
  void interfacesAreSatisfiedByMethodSets() {
    // M has a pointer receiver on T, so the value T{} lacks M in its method set. The details carry
    // the method that is missing from it.
    GoTypesCompatibilityInfo byValue = assignment("byValue");
    assertInstanceOf(GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod.class, byValue.getDetails());
    assertEquals("M", ((GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod)byValue.getDetails()).getMethod().getName());
    assertTrue(assignment("byPointer").areCompatible());
    assertTrue(assignment("valueMethod").areCompatible());
    assertTrue(assignment("promoted").areCompatible(), "M is promoted from the embedded V");
    GoTypesCompatibilityInfo noMethod = assignment("noMethod");
    assertInstanceOf(GoDoesNotImplementInterfaceDetails.MethodMissing.class, noMethod.getDetails());
    assertEquals("I", ((GoDoesNotImplementInterfaceDetails)noMethod.getDetails()).getInterfaceType().getPresentationText());
  }

  @Test
  void namedAndUnnamedTypesAndChannelDirections() {
    // Channel rules: a bidirectional chan may go to a receive-only one, but a receive-only chan
    // fits neither a send-only nor a bidirectional variable.
    assertTrue(assignment("unnamed").areCompatible());
    assertFalse(assignment("otherNamed").areCompatible());
    assertTrue(assignment("alias").areCompatible(), "the alias is unnamed []int");
    assertTrue(assignment("recv").areCompatible());
    assertFalse(assignment("send").areCompatible());
    assertFalse(assignment("back").areCompatible());
  }

  @Test
  void expectedTypesOfArgumentsAssignmentsAndReturns() {
    // Filtering on the text prefix "f(" keeps, in document order, f(1, "a", "b") and f(n, s...).
    // It leaves out (*V).M(nil), len(...) and MyInt(2).
    List<GoCallExpr> calls = PsiTreeUtil.findChildrenOfType(file, GoCallExpr.class).stream()
      .filter(call -> call.getText().startsWith("f(")).collect(Collectors.toList());
    List<GoExpression> arguments = calls.get(0).getArgumentList().getExpressionList();
    assertEquals("int", expected(arguments.get(0)));
    // The third argument "b" is the second value matched to `...string`, so its expected type is
    // the element type string, marked variadic.
    GoExpectedType variadic = GoTypeUtil.getExpectedTypes(arguments.get(2)).asList().get(0);
    assertEquals("string", variadic.getPresentationText());
    assertTrue(variadic.isVariadic());
    GoExpression spread = calls.get(1).getArgumentList().getExpressionList().get(1);
    // In f(n, s...), checking the spread s against its expected type succeeds. Checking n, the
    // first argument of that same call, yields INVALID_USE_OF_TRIPLE_DOT.
    assertTrue(GoTypeUtil.getExpectedTypes(spread).checkCompatibleWith(spread, true, true, null).get(0).getCompatibilityInfo().areCompatible());
    GoExpression notSpread = calls.get(1).getArgumentList().getExpressionList().get(0);
    assertSame(GoSimpleIncompatibilityDetails.INVALID_USE_OF_TRIPLE_DOT,
               GoTypeUtil.getExpectedTypes(notSpread).checkCompatibleWith(notSpread, true, true, null).get(0).getCompatibilityInfo().getDetails());

    // The first assignment statement is `widened = 3`, since var declarations are specs and not
    // assignment statements. Its expected type comes from widened's float64.
    GoAssignmentStatement assignment = PsiTreeUtil.findChildOfType(file, GoAssignmentStatement.class);
    assertEquals("float64", expected(assignment.getExpressionList().get(0)));
    // The values of `return n, nil` are expected to match f's results (int, error) position by
    // position.
    List<GoExpression> returned = PsiTreeUtil.findChildOfType(file, GoReturnStatement.class).getExpressionList();
    assertEquals("int", expected(returned.get(0)));
    assertEquals("error", expected(returned.get(1)));
    GoCallExpr methodExpression = PsiTreeUtil.findChildrenOfType(file, GoCallExpr.class).stream()
      .filter(call -> call.getText().startsWith("(*V)")).findFirst().get();
    // A method expression on *V takes the receiver as an extra first parameter, so nil there is
    // expected to be a *V.
    assertEquals("*V", expected(methodExpression.getArgumentList().getExpressionList().get(0)), "(*V).M takes a *V first");
    // nil is compatible with the expected error because error is an interface type.
    assertTrue(GoTypeUtil.getExpectedTypes(returned.get(1)).checkCompatibleWith(returned.get(1), true, false, null).get(0)
                 .getCompatibilityInfo().areCompatible(), "nil is an error");
  }

  @Test
  void zeroValues() {
    assertEquals("0", GoZeroValue.getText(varType("widened"), null));
    assertEquals("\"\"", GoZeroValue.getText(varType("str"), null));
    assertEquals("nil", GoZeroValue.getText(varType("nilPtr"), null));
    assertEquals("nil", GoZeroValue.getText(varType("byValue"), null));
    // `of` produces the composite literal T{} for the struct type T. The two-argument getText
    // instead returns the given fallback for this type.
    assertEquals("T{}", GoZeroValue.of(typeSpec("T").getSpecType()).getText());
    assertEquals("fallback", GoZeroValue.getText(typeSpec("T").getSpecType(), "fallback"));
    // isZeroValue judges the literal's value, not its spelling: 0x0 counts as a float64 zero and
    // "" as a string zero, but 1 does not.
    assertTrue(GoZeroValue.isZeroValue(varSpec("zero").getExpressionList().get(0), varType("zero")));
    assertTrue(GoZeroValue.isZeroValue(varSpec("str").getExpressionList().get(0), varType("str")));
    assertFalse(GoZeroValue.isZeroValue(varSpec("widened").getExpressionList().get(0), varType("widened")));
  }

  @Test
  void presentationMethodsAndDeprecation() {
    GoType old = typeSpec("Old").getSpecType().getUnderlyingType(file);
    // The one-line form groups a and b under one type and keeps parameter names and the variadic
    // `...string`.
    assertEquals("struct {a, b int; f func(x int, s ...string) (int, error)}", GoPsiPresentationBuilder.create().oneline().build(old));
    assertEquals("struct{...}", GoPsiPresentationBuilder.create().withoutStructureAndInterfaceContent().build(old));
    // HTML output escapes the `<` of the receive-only arrow as &lt;.
    assertEquals("&lt;-chan int", GoPsiPresentationBuilder.create().html().build(varSpec("recv").getType()));
    // Old carries a preceding `// Deprecated:` comment; T has none.
    assertTrue(typeSpec("Old").isDeprecated());
    assertFalse(typeSpec("T").isDeprecated());
    // E declares no methods itself; M reaches its method list through the embedded V.
    assertEquals(List.of("M"), typeSpec("E").getAllMethods().stream().map(GoNamedElement::getName).collect(Collectors.toList()));
  }

  @Test
  void nonConstantPartsOfConstInitializers() {
    List<String> found = new java.util.ArrayList<>();
    // Only one const spec exists. Its two initializers are `1 << 3 + len("ab") + MyInt(2)`, where
    // every part is constant, and `-n * 2 + len(s)`, where n and len(s) are reported. len of a
    // string constant counts as constant, but len of a slice does not.
    for (GoExpression e : PsiTreeUtil.findChildOfType(file, GoConstSpec.class).getExpressionList()) {
      GoExpressionUtil.processNonConstantExpressions(e, part -> found.add(part.getText()));
    }
    assertEquals(List.of("n", "len(s)"), found);
  }

  /**
   * Joins all expected types with " or ", so a single expected type gives just its presentation
   * text.
   */
  private static String expected(GoExpression expression) {
    GoExpectedTypes types = GoTypeUtil.getExpectedTypes(expression);
    return types.asList().stream().map(GoExpectedType::getPresentationText).collect(Collectors.joining(" or "));
  }

  /**
   * Checks the spec's declared type against the type of its first initializer, with the
   * initializer passed as the context of the check.
   */
  private static GoTypesCompatibilityInfo assignment(String name) {
    GoVarSpec spec = varSpec(name);
    GoExpression value = spec.getExpressionList().get(0);
    return GoTypeUtil.checkAssignable(spec.getType(), value.getGoType(null), true, value);
  }

  private static GoType varType(String name) {
    return varSpec(name).getVarDefinitionList().get(0).getGoType(null);
  }

  /**
   * Matches on the first var definition's name and throws NoSuchElementException when none
   * matches.
   */
  private static GoVarSpec varSpec(String name) {
    return PsiTreeUtil.findChildrenOfType(file, GoVarSpec.class).stream()
      .filter(spec -> name.equals(spec.getVarDefinitionList().get(0).getName())).findFirst().orElseThrow();
  }

  /**
   * Searches only the file's top-level type specs.
   */
  private static GoTypeSpec typeSpec(String name) {
    return file.getTypes().stream().filter(spec -> name.equals(spec.getName())).findFirst().orElseThrow();
  }
}
