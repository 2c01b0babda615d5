package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoStringLiteral;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionMessageWithI18n.message;

public class GoStringLiteralSpecChecker extends GoSpecCheckerBase<GoStringLiteral> {


  public GoStringLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoStringLiteral literal) {
    if (literal.getRawString() != null) {
      // raw strings are OK, nothing to check here.
      return;
    }

    int length = literal.getTextLength();
    if (length == 1 || getChars(literal).charAt(length - 1) != '\"' || length == 3 && literal.textMatches("\"\\\"")) {
      myHolder.newErrorAnnotation(literal, GoInspectionMessageWithI18n.message("go.error.annotator.new.line.in.string")).create();
      return;
    }

    if (!literal.textContains('\\')) {
      return;
    }

    GoStringLiteralLexerAdapter lexer = new GoStringLiteralLexerAdapter(literal);
    for (GoStringLiteralToken token : lexer) {
      IElementType tokenType = token.getType();
      if (tokenType == StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN) {
        createErrorAnnotation(literal, token.getRange(), invalidEscapeSequenceMessage(token.getText()));
      }
      else if (tokenType == StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN) {
        String tokenText = token.getText();
        if (tokenText.startsWith("\\") && containsDigitsOnly(tokenText.substring(1))) {
          createErrorAnnotation(literal, token.getRange(), message("go.error.annotator.bad.octal.escape"));
        }
        else {
          createErrorAnnotation(literal, token.getRange(), message("go.error.annotator.invalid.escape.sequence"));
        }
      }
      else if (tokenType == StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN) {
        GoInspectionMessage problem = checkEscapeSequence(token.getText(), false, false);
        if (problem != null) {
          createErrorAnnotation(literal, token.getRange(), problem);
        }
      }
      ProgressManager.checkCanceled();
    }
  }

  @NotNull
  private static CharSequence getChars(@NotNull GoStringLiteral literal) {
    return Optional.of(literal)
      .map(GoStringLiteral::getString)
      .map(s -> ObjectUtils.tryCast(s, LeafPsiElement.class))
      .map(LeafElement::getChars)
      .orElse("");
  }

  @NotNull
  private static GoInspectionMessage invalidEscapeSequenceMessage(@NotNull String tokenText) {
    if (tokenText.startsWith("\\x")) {
      return message("go.error.annotator.invalid.hex.escape.sequence.syntax");
    }
    if (tokenText.startsWith("\\u")) {
      return message("go.error.annotator.invalid.unicode.escape.sequence.syntax");
    }
    if (tokenText.startsWith("\\U")) {
      return message("go.error.annotator.invalid.long.unicode.escape.sequence.syntax");
    }
    return message("go.error.annotator.invalid.escape.sequence");
  }

  @Nullable
  public static GoInspectionMessage checkEscapeSequence(@NotNull String text, boolean fullCheck, boolean isRune) {
    assert text.startsWith("\\");

    if (fullCheck && text.startsWith("\\x")) {
      if (text.length() != 4 || !containsHexDigitsOnly(text.substring(2))) {
        return message("go.error.annotator.invalid.hex.escape.sequence.syntax");
      }
    }
    else if (text.startsWith("\\u")) {
      String codePoint = text.substring(2);
      if (fullCheck && (codePoint.length() != 4 || !containsHexDigitsOnly(codePoint))) {
        return message("go.error.annotator.invalid.unicode.escape.sequence.syntax");
      }

      assert codePoint.length() == 4;
      if (isSurrogateCodePoint(codePoint)) {
        return message("go.error.annotator.invalid.unicode.code.point");
      }
    }
    else if (text.startsWith("\\U")) {
      String codePoint = text.substring(2);
      if (fullCheck && (codePoint.length() != 8 || !containsHexDigitsOnly(codePoint))) {
        return message("go.error.annotator.invalid.long.unicode.escape.sequence.syntax");
      }

      assert codePoint.length() == 8;
      if (codePoint.startsWith("0000") && isSurrogateCodePoint(codePoint.substring(4))) {
        return message("go.error.annotator.invalid.unicode.code.point");
      }
      if (!codePoint.startsWith("000") && Long.parseLong(codePoint, 16) > 0x10FFFF) {
        // three leading zeroes imply the value can't be bigger than 0x10FFFF
        return message("go.error.annotator.invalid.unicode.code.point");
      }
    }
    else if (text.length() > 1 && StringUtil.isDecimalDigit(text.charAt(1))) {
      char firstDigit = text.charAt(1);
      if (text.length() != 4 || !('0' <= firstDigit && firstDigit <= '3') || !containsOctalDigitsOnly(text.substring(2))) {
        return message("go.error.annotator.bad.octal.escape");
      }
    }
    else if (fullCheck) {
      return isValidSingleCharEscape(text, isRune) ? null : message("go.error.annotator.invalid.escape.sequence");
    }
    else {
      // a quote escape that is not allowed in this kind of literal
      return text.equals(isRune ? "\\\"" : "\\'") ? message("go.error.annotator.invalid.escape.sequence") : null;
    }
    return null;
  }

  private static boolean isSurrogateCodePoint(@NotNull String codePoint) {
    assert codePoint.length() == 4;
    char c0 = codePoint.charAt(0);
    char c1 = codePoint.charAt(1);
    return (c0 == 'd' || c0 == 'D') && (c1 == '8' || c1 == '9' || 'a' <= c1 && c1 <= 'f' || 'A' <= c1 && c1 <= 'F');
  }

  private static boolean containsHexDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!StringUtil.isHexDigit(s.charAt(i))) return false;
    }
    return true;
  }

  private static boolean containsDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!StringUtil.isDecimalDigit(s.charAt(i))) return false;
    }
    return true;
  }

  private static boolean containsOctalDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!StringUtil.isOctalDigit(s.charAt(i))) return false;
    }
    return true;
  }

  private static boolean isValidSingleCharEscape(@NotNull String text, boolean isRune) {
    assert text.startsWith("\\");
    if (text.length() != 2) {
      return false;
    }

    char c = text.charAt(1);
    return
      c == 'a' || c == 'b' || c == 'f' || c == 'n' || c == 'r' || c == 't' || c == 'v' || c == '\\' || (isRune ? c == '\'' : c == '"');
  }

  private void createErrorAnnotation(@NotNull GoStringLiteral literal, @NotNull TextRange range, @NotNull GoInspectionMessage message) {
    myHolder.newErrorAnnotation(range.shiftRight(literal.getTextOffset()), message).create();
  }
}
