package com.selradex.psi.impl;

import com.selradex.GoStringUtil;
import com.selradex.highlighting.GoStringLiteralLexer;
import com.selradex.inspections.GoDecodedStringLiteralRangeConverter;
import com.selradex.psi.*;
import com.selradex.util.Complex;
import com.selradex.util.Value;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class GoExpressionEvaluatorTest {
  @TempDir Path dir;
  private int files;

  /** Parses "package main" + body and gives the expressions of the last var spec (a probe list) by their text. */
  private Map<String, GoExpression> probe(String body) throws IOException {
    Path file = dir.resolve("main" + files++ + ".go");
    Files.writeString(file, "package main\n\n" + body + "\n");
    PsiFile psi = PsiManager.getInstance(ProjectManager.getInstance().openProject(dir))
      .findFile(LocalFileSystem.getInstance().findFileByNioFile(file));
    List<GoVarSpec> specs = new ArrayList<>(PsiTreeUtil.findChildrenOfType(psi, GoVarSpec.class));
    Map<String, GoExpression> result = new LinkedHashMap<>();
    for (GoExpression e : specs.get(specs.size() - 1).getExpressionList()) result.put(e.getText(), e);
    return result;
  }

  private Map<String, Object> values(String body) throws IOException {
    Map<String, Object> result = new LinkedHashMap<>();
    probe(body).forEach((text, e) -> {
      Value<?> value = e.getValue();
      result.put(text, value == null ? null : value.get() instanceof BigDecimal ? ((BigDecimal)value.get()).stripTrailingZeros().toPlainString() : value.get());
    });
    return result;
  }

  private static BigInteger i(long value) {
    return BigInteger.valueOf(value);
  }

  @Test
  void iotaRepeatsExpressionsAndTypesOfTheGroup() throws IOException {
    Map<String, Object> v = values("""
      type Small uint8
      const (
        a = iota * 10
        b
        _
        c
        d, e = iota, iota + 100
        f, g
      )
      const h = iota
      const (
        KB = 1 << (10 * (iota + 1))
        MB
      )
      const (
        s0 Small = iota + 254
        s1
      )
      var x = a, b, c, d, e, f, g, h, KB, MB, s1, ^s1, ^s0, s1 / 2.0, len("ab") / 2.0""");
    assertEquals(List.of(i(0), i(10), i(30), i(4), i(104), i(5), i(105), i(0), i(1024), i(1 << 20), i(255), i(0), i(1), i(127), i(1)),
                 new ArrayList<>(v.values()));
  }

  @Test
  void untypedArithmeticIsExact() throws IOException {
    Map<String, Object> v = values("""
      const big = 1 << 100
      const tf float64 = 7
      var x = big, big * big >> 190, -7 / 2, -7 % 3, 0xFF &^ 0x0F, ^0, 7 / 2, 7 / 2.0, tf / 2, int8(3.0), 2.0 << 3,
        0b1010, 0o17, 017, 1_000_000, 0x_FF, 1.0 << 200 >> 199, big * 0.5, 1 / 0, 1.5 << 1, int(2.5)""");
    assertEquals(BigInteger.ONE.shiftLeft(100), v.get("big"));
    assertEquals(List.of(i(1024), i(-3), i(-1), i(0xF0), i(-1), i(3), "3.5", "3.5", i(3), i(16), i(10), i(15), i(15), i(1_000_000), i(255), i(2)),
                 new ArrayList<>(v.values()).subList(1, 17));
    assertEquals(new BigDecimal(BigInteger.ONE.shiftLeft(99)).toPlainString(), v.get("big * 0.5"));
    assertNull(v.get("1 / 0"));
    assertNull(v.get("1.5 << 1"));
    assertNull(v.get("int(2.5)"));
    Map<String, GoExpression> e = probe("const big = 1 << 100\nvar x = big, big - 1 == 1<<100 - 1, 1 << 62");
    assertNull(e.get("big").getValue().getInteger());
    assertEquals(true, e.get("big - 1 == 1<<100 - 1").getValue().getBool());
    assertEquals(1L << 62, e.get("1 << 62").getValue().getInteger());
  }

  @Test
  void floatAndComplexConstants() throws IOException {
    Map<String, Object> v = values("""
      var x = 0x1p-2, 0x1.8p1, 1e3, .5 + 1, 1_0.2_5, 2i * 2i, complex(1, 2), real(3 + 4i), imag(3 + 4i), 0123i, 0x10i, 1.5e2i""");
    assertEquals(List.of("0.25", "3", "1000", "1.5", "10.25", new Complex(-4, 0), new Complex(1, 2), "3", "4",
                         new Complex(0, 123), new Complex(0, 16), new Complex(0, 150)), new ArrayList<>(v.values()));
    Map<String, GoExpression> e = probe("var x = 1.0, 1, 2i * 2i, 1e400, 1 / 3.0 * 3");
    assertEquals(1.0, e.get("1 / 3.0 * 3").getValue().getDouble());
    assertEquals(e.get("1").getValue(), e.get("1.0").getValue());
    assertEquals(-4L, e.get("2i * 2i").getValue().getInteger());
    assertEquals(Double.POSITIVE_INFINITY, e.get("1e400").getValue().getDouble());
  }

  @Test
  void runesAndStrings() throws IOException {
    Map<String, Object> v = values("""
      const s = "ab"
      var x = 'a', '\\x41', '\\377', '\\u00e9', '世', '\\'', "\\x41\\u00e9\\n", "\\xe4\\xb8\\x96", "\\101\\t", `a\\nb`, "\\xff",
        s + "c", len("世" + s), string(65), string(-1), "\\q", '\\"', "\\'", "\\uD800"
      """);
    assertEquals(List.of(i('a'), i(0x41), i(255), i(0xe9), i(0x4e16), i('\''), "Aé\n", "世", "A\t", "a\\nb", "\uFFFD", "abc", i(5), "A", "\uFFFD"),
                 new ArrayList<>(v.values()).subList(0, 15));
    assertNull(v.get("\"\\q\""));
    assertNull(v.get("'\\\"'"));
    assertNull(v.get("\"\\'\""));
    assertNull(v.get("\"\\uD800\""));
    GoStringUtil.GoDecodedString raw = GoStringUtil.decodeStringLiteralExpression("`a\r\nb`");
    assertTrue(raw.correct);
    assertEquals("a\nb", raw.unescapedString);
    assertFalse(GoStringUtil.decodeStringLiteralExpression("\"a\"b\"").correct);
    StringBuilder escaped = new StringBuilder();
    GoStringUtil.escapeString("a\"\\\n\u0001", escaped);
    assertEquals("a\\\"\\\\\\n\\x01", escaped.toString());
  }

  @Test
  void comparisonsAndConstness() throws IOException {
    Map<String, GoExpression> e = probe("""
      const c = 2
      var v = 1
      var x = 1 < 2, "a" < "b", "é" > "z", 1 == 1.0, true && !false, "abc" == "ab" + "c", 1i == 1i, c >= 3, v + 1, v == v, len([]int{}),
        len([3]int{}), 1 / 0, -c, &v, len(f()), (&v)
      func f() [2]int { return [2]int{} }""");
    assertEquals(List.of(true, true, true, true, true, true, true, false),
                 e.values().stream().limit(8).map(x -> x.getValue().getBool()).toList());
    for (String text : List.of("v + 1", "v == v", "len([]int{})", "&v", "len(f())")) {
      assertFalse(e.get(text).isConstant(), text);
      assertNull(e.get(text).getValue(), text);
    }
    assertTrue(e.get("1 / 0").isConstant());
    assertNull(e.get("1 / 0").getValue());
    assertTrue(e.get("len([3]int{})").isConstant());
    assertEquals(3L, e.get("len([3]int{})").getValue().getInteger());
    assertEquals(-2L, e.get("-c").getValue().getInteger());
    List<PsiElement> usages = e.values().stream().flatMap(x -> PsiTreeUtil.findChildrenOfType(x, GoReferenceExpression.class).stream())
      .filter(r -> r.getText().equals("v")).map(r -> (PsiElement)r).toList();
    assertTrue(GoExpressionEvaluator.hasTakeAddressOperationInRange(usages, e.get("(&v)").getTextRange()));
    assertFalse(GoExpressionEvaluator.hasTakeAddressOperationInRange(usages, e.get("v == v").getTextRange()));
    assertNull(probe("const p = q\nconst q = p + 1\nvar x = p").get("p").getValue());
  }

  @Test
  void stringLiteralTextAndRanges() throws IOException {
    GoStringLiteral literal = (GoStringLiteral)probe("var x = \"a\\tb\\xe4\\xb8\\x96%d\"").values().iterator().next();
    assertEquals("a\tb世%d", literal.getDecodedText());
    GoDecodedStringLiteralRangeConverter converter = new GoDecodedStringLiteralRangeConverter(literal);
    assertEquals(new TextRange(2, 4), converter.computeRange(1, 2));
    assertEquals(new TextRange(5, 17), converter.computeRange(3, 4));
    assertEquals(new TextRange(17, 19), converter.computeRange(4, 6));
    assertNull(converter.computeRange(4, 9));
    assertEquals(new TextRange(0, 2), new GoDecodedStringLiteralRangeConverter(literal, false).computeRange(0, 2));

    GoStringLiteralLexer lexer = new GoStringLiteralLexer();
    lexer.start("\"a\\x4g\\400\\q\\12\\u12345\"");
    List<String> tokens = new ArrayList<>();
    for (; lexer.getTokenType() != null; lexer.advance()) {
      tokens.add((lexer.getTokenType() == StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN ? "V" :
                  lexer.getTokenType() == StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN ? "U" :
                  lexer.getTokenType() == StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN ? "C" : "S") + lexer.getTokenText());
    }
    assertEquals(List.of("S\"a", "U\\x4", "Sg", "V\\400", "C\\q", "C\\12", "V\\u1234", "S5\""), tokens);

    GoStringLiteral updated = literal.updateText("\"new\"");
    assertEquals("new", updated.getValue().getString());
    assertTrue(updated.createLiteralTextEscaper().isOneLine());
  }
}
