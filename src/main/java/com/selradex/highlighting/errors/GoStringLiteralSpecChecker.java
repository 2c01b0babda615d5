package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.highlighting.GoStringLiteralLexer;
import com.selradex.inspections.GoDecodedStringLiteralRangeConverter;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoStringLiteral;
import com.intellij.lang.injection.InjectedLanguageManager;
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

public class GoStringLiteralSpecChecker extends GoSpecCheckerBase<GoStringLiteral> {
  private static final String BAD_OCTAL_ESCAPE =
    "Octal escape must contain three octal digits, the first one must be less than or equal to 3";
  private static final String INVALID_HEX_ESCAPE_SEQUENCE_SYNTAX = "\\x must be followed by two hexadecimal digits";
  private static final String INVALID_UNICODE_ESCAPE_SEQUENCE_SYNTAX = "\\u must be followed by four hexadecimal digits";
  private static final String INVALID_LONG_UNICODE_ESCAPE_SEQUENCE_SYNTAX = "\\U must be followed by eight hexadecimal digits";
  private static final String INVALID_ESCAPE_SEQUENCE = "Invalid escape sequence";
  private static final String INVALID_CODE_POINT = "Invalid Unicode code point";

  public GoStringLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {super(holder);}

  @Override
  public void check(@NotNull GoStringLiteral o) {
    if (o.getRawString() != null) return;

    int length = o.getTextLength();
    if (length == 1 || getChars(o).charAt(length - 1) != '"' || length == 3 && o.textMatches("\"\\\"")) {
      myHolder.createErrorAnnotation(o, GoInspectionMessage.message("New line in string"));
      return;
    }

    if (!o.textContains('\\')) return;

    StringLiteralLexerAdapter lexer = new StringLiteralLexerAdapter(o);
    while (lexer.getTokenType() != null) {
      IElementType tokenType = lexer.getTokenType();
      if (tokenType == StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN) {
        createErrorAnnotation(o, lexer.getTokenRange(), invalidEscapeSequenceMessage(lexer.getTokenText()));
      }
      else if (tokenType == StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN) {
        String tokenText = lexer.getTokenText();
        if (tokenText.startsWith("\\") && containsDigitsOnly(tokenText.substring(1))) {
          createErrorAnnotation(o, lexer.getTokenRange(), GoInspectionMessage.message(BAD_OCTAL_ESCAPE));
        }
        else {
          createErrorAnnotation(o, lexer.getTokenRange(), GoInspectionMessage.message(INVALID_ESCAPE_SEQUENCE));
        }
      }
      else if (tokenType == StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN) {
        GoInspectionMessage problem = checkEscapeSequence(lexer.getTokenText(), false, false);
        if (problem != null) createErrorAnnotation(o, lexer.getTokenRange(), problem);
      }

      lexer.advance();
      ProgressManager.checkCanceled();
    }
  }

  @NotNull
  private static CharSequence getChars(@NotNull GoStringLiteral o) {
    return Optional.of(o)
      .map(GoStringLiteral::getString)
      .map(s -> ObjectUtils.tryCast(s, LeafPsiElement.class))
      .map(LeafElement::getChars)
      .orElse("");
  }

  @NotNull
  private static GoInspectionMessage invalidEscapeSequenceMessage(@NotNull String tokenText) {
    if (tokenText.startsWith("\\x")) return GoInspectionMessage.message(INVALID_HEX_ESCAPE_SEQUENCE_SYNTAX);
    if (tokenText.startsWith("\\u")) return GoInspectionMessage.message(INVALID_UNICODE_ESCAPE_SEQUENCE_SYNTAX);
    if (tokenText.startsWith("\\U")) return GoInspectionMessage.message(INVALID_LONG_UNICODE_ESCAPE_SEQUENCE_SYNTAX);
    return GoInspectionMessage.message(INVALID_ESCAPE_SEQUENCE);
  }

  @Nullable
  public static GoInspectionMessage checkEscapeSequence(@NotNull String text, boolean fullCheck, boolean isRune) {
    assert text.startsWith("\\");

    if (fullCheck && text.startsWith("\\x")) {
      if (text.length() != 4 || !containsHexDigitsOnly(text.substring(2))) {
        return GoInspectionMessage.message(INVALID_HEX_ESCAPE_SEQUENCE_SYNTAX);
      }
      return null;
    }

    if (text.startsWith("\\u")) {
      String codePoint = text.substring(2);
      if (fullCheck) {
        if (codePoint.length() != 4 || !containsHexDigitsOnly(codePoint)) {
          return GoInspectionMessage.message(INVALID_UNICODE_ESCAPE_SEQUENCE_SYNTAX);
        }
      }
      assert codePoint.length() == 4;
      if (isSurrogateCodePoint(codePoint)) {
        return GoInspectionMessage.message(INVALID_CODE_POINT);
      }
      return null;
    }

    if (text.startsWith("\\U")) {
      String codePoint = text.substring(2);
      if (fullCheck) {
        if (codePoint.length() != 8 || !containsHexDigitsOnly(codePoint)) {
          return GoInspectionMessage.message(INVALID_LONG_UNICODE_ESCAPE_SEQUENCE_SYNTAX);
        }
      }
      assert codePoint.length() == 8;

      if (codePoint.startsWith("0000") && isSurrogateCodePoint(codePoint.substring(4))) {
        return GoInspectionMessage.message(INVALID_CODE_POINT);
      }
      // eight hex digits may exceed the int range, so parse as long
      if (!codePoint.startsWith("000") && Long.parseLong(codePoint, 0x10) > 0x10FFFF) {
        return GoInspectionMessage.message(INVALID_CODE_POINT);
      }
      return null;
    }

    if (text.length() > 1 && StringUtil.isDecimalDigit(text.charAt(1))) {
      char firstDigit = text.charAt(1);
      if (text.length() == 4 && '0' <= firstDigit && firstDigit <= '3' && containsOctalDigitsOnly(text.substring(2))) return null;
      return GoInspectionMessage.message(BAD_OCTAL_ESCAPE);
    }

    if (fullCheck) {
      return isValidSingleCharEscape(text, isRune) ? null : GoInspectionMessage.message(INVALID_ESCAPE_SEQUENCE);
    }

    return text.equals(isRune ? "\\\"" : "\\'") ? GoInspectionMessage.message(INVALID_ESCAPE_SEQUENCE) : null;
  }

  private static boolean isSurrogateCodePoint(@NotNull String codePoint) {
    assert codePoint.length() == 4;
    char c0 = codePoint.charAt(0);
    char c1 = codePoint.charAt(1);
    return (c0 == 'd' || c0 == 'D') && (c1 == '8' || c1 == '9' || 'a' <= c1 && c1 <= 'f' || 'A' <= c1 && c1 <= 'F');
  }

  private static boolean containsHexDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); ++i) if (!StringUtil.isHexDigit(s.charAt(i))) return false;
    return true;
  }

  private static boolean containsDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); ++i) if (!StringUtil.isDecimalDigit(s.charAt(i))) return false;
    return true;
  }

  private static boolean containsOctalDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); ++i) if (!StringUtil.isOctalDigit(s.charAt(i))) return false;
    return true;
  }

  private static boolean isValidSingleCharEscape(@NotNull String text, boolean isRune) {
    assert text.startsWith("\\");
    if (text.length() != 2) return false;
    char c = text.charAt(1);
    return c == 'a' || c == 'b' || c == 'f' || c == 'n' || c == 'r' || c == 't' || c == 'v' || c == '\\' || (isRune ? c == '\'' : c == '"');
  }

  private void createErrorAnnotation(@NotNull GoStringLiteral element, @NotNull TextRange range, @NotNull GoInspectionMessage message) {
    myHolder.createErrorAnnotation(range.shiftRight(element.getTextOffset()), message);
  }

  /**
   * Lexes the literal's text (unescaped text when the literal is in an injected fragment)
   * and maps token ranges back to offsets within the literal.
   */
  private static class StringLiteralLexerAdapter {
    @NotNull GoStringLiteralLexer myLexer;
    boolean myLiteralIsInjected;
    @NotNull GoDecodedStringLiteralRangeConverter myConverter;

    StringLiteralLexerAdapter(@NotNull GoStringLiteral literal) {
      myLexer = new GoStringLiteralLexer();

      InjectedLanguageManager injectionManager = InjectedLanguageManager.getInstance(literal.getProject());
      myLiteralIsInjected = injectionManager.isInjectedFragment(literal.getContainingFile());
      if (myLiteralIsInjected) {
        myLexer.start(injectionManager.getUnescapedText(literal));
      }
      else {
        myLexer.start(literal.getText());
      }

      myConverter = new GoDecodedStringLiteralRangeConverter(literal);
    }

    @Nullable
    IElementType getTokenType() {
      return myLexer.getTokenType();
    }

    @NotNull
    String getTokenText() {
      return myLexer.getTokenText();
    }

    @NotNull
    TextRange getTokenRange() {
      if (myLiteralIsInjected) {
        TextRange range = myConverter.computeRange(myLexer.getTokenStart() - 1, myLexer.getTokenEnd() - 1);
        if (range == null) {
          throw new IllegalStateException("Failed to compute escape sequence range");
        }
        return range;
      }

      return new TextRange(myLexer.getTokenStart(), myLexer.getTokenEnd());
    }

    void advance() {
      myLexer.advance();
    }
  }
}
