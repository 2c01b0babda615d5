package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoLiteral;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Performs all spec-related checks for the all rune literals (except escape sequences which are checked by {@link GoStringLiteralSpecChecker})
 */
public class GoRuneLiteralSpecChecker extends GoSpecCheckerBase<GoLiteral> {

  public GoRuneLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoLiteral literal) {
    PsiElement rune = literal.getChar();
    if (rune == null) return;

    String fullText = rune.getText();
    // A lone quote is only the opening quote. Any text not ending in a quote is unterminated.
    if (fullText.equals("'") || !StringUtil.endsWithChar(fullText, '\'')) {
      myHolder.newErrorAnnotation(literal, GoInspectionMessageWithI18n.message("go.error.annotator.closing.single.quote.expected")).create();
      return;
    }

    // What remains is the content between the quotes, e.g. "'ab'" becomes "ab".
    String text = StringUtil.unquoteString(fullText, '\'');

    // invalid escape sequence
    if (StringUtil.startsWithChar(text, '\\')) {
      // Escapes are validated by the string checker. Returning skips the length check, since a
      // valid escape like "\n" is two characters long.
      GoInspectionMessage problem = GoStringLiteralSpecChecker.checkEscapeSequence(text, true, true);
      if (problem != null) myHolder.newErrorAnnotation(literal, problem).create();
      return;
    }
    // code below is executed if rune literal doesn't have escape sequence

    // invalid character literal (empty or more than one character)
    if (text.codePointCount(0, text.length()) != 1) {
      // "''" gives the empty-literal error, "'ab'" the too-many-characters error.
      GoInspectionMessage message = text.isEmpty() ?
                                    GoInspectionMessageWithI18n.message("go.error.annotator.empty.rune.literal") :
                                    GoInspectionMessageWithI18n.message("go.error.annotator.too.many.characters.in.rune.literal");
      myHolder.newErrorAnnotation(literal, message).create();
    }
  }
}
