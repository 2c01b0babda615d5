/*
 * Validates rune literals, giving at most one error each: a missing closing quote, an empty or
 * multi-character body, or a bad escape sequence. Literals without a char child return at once.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoLiteral;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoRuneLiteralSpecChecker extends GoSpecCheckerBase<GoLiteral> {
  public GoRuneLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoLiteral literal) {
    PsiElement rune = literal.getChar();
    if (rune == null) return;
    String fullText = rune.getText();
    // A lone ' is both the opening and the closing quote, so it is treated as unclosed rather than
    // empty.
    if (!fullText.equals("'") && StringUtil.endsWithChar(fullText, '\'')) {
      String text = StringUtil.unquoteString(fullText, '\'');
      if (!StringUtil.startsWithChar(text, '\\')) {
        // Counting code points lets a character outside the Basic Multilingual Plane, stored as
        // two UTF-16 chars, count as one; for 'ab' the count is 2 and the error is "Too many
        // characters".
        if (text.codePointCount(0, text.length()) != 1) {
          myHolder.createErrorAnnotation(literal, GoInspectionMessage.message(text.isEmpty() ? "Empty rune literal" : "Too many characters in rune literal"));
        }
      }
      else {
        // A body starting with a backslash goes to the shared escape checker; a null result means
        // the escape is accepted.
        GoInspectionMessage errorMessage = GoStringLiteralSpecChecker.checkEscapeSequence(text, true, true);
        if (errorMessage != null) {
          myHolder.createErrorAnnotation(literal, errorMessage);
        }
      }
    }
    else {
      myHolder.createErrorAnnotation(literal, GoInspectionMessage.message("Closing ' expected"));
    }
  }
}
