/*
 * Walks the tokens of an interpreted (non-raw) Go string literal, turning each lexer token into a
 * token object with its text, its range inside the literal and that range shifted to file offsets.
 * The constructor starts one lexer over the literal text. Inside an injected fragment whose
 * unescaped text differs, it lexes that unescaped text instead, and the converter maps offsets
 * back to the literal. All iterators share this single lexer, so tokens are consumed once: a
 * second iterator resumes where the first stopped.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoStringLiteralLexer;
import com.selradex.inspections.GoDecodedStringLiteralRangeConverter;
import com.selradex.psi.GoStringLiteral;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public class GoStringLiteralLexerAdapter implements Iterable<GoStringLiteralToken> {
  @NotNull private final GoStringLiteral myLiteral;
  @NotNull private final GoStringLiteralLexer myLexer;
  /**
   * True only when the lexer runs over unescaped injected text, whose offsets do not line up with
   * the literal's own text and must go through the converter.
   */
  private final boolean myNeedRangeConversion;
  @NotNull private final GoDecodedStringLiteralRangeConverter myConverter;

  public GoStringLiteralLexerAdapter(@NotNull GoStringLiteral literal) {
    if (literal.getRawString() != null) {
      throw new IllegalArgumentException("GoStringLiteralLexer doesn't support raw string literals");
    }
    myLiteral = literal;
    myLexer = new GoStringLiteralLexer();
    String text = literal.getText();
    InjectedLanguageManager injectionManager = InjectedLanguageManager.getInstance(literal.getProject());
    String unescapedInjectedText = injectionManager.isInjectedFragment(literal.getContainingFile()) ? injectionManager.getUnescapedText(literal) : null;
    // When the unescaped text equals the literal text, offsets already match, so plain lexing is
    // used and no conversion is needed.
    if (unescapedInjectedText != null && !unescapedInjectedText.equals(text)) {
      myLexer.start(unescapedInjectedText);
      myNeedRangeConversion = true;
    }
    else {
      myLexer.start(text);
      myNeedRangeConversion = false;
    }
    myConverter = new GoDecodedStringLiteralRangeConverter(literal, false);
  }

  @NotNull
  @Override
  public Iterator<GoStringLiteralToken> iterator() {
    return new Iterator<GoStringLiteralToken>() {
      @Override
      public boolean hasNext() {
        // The lexer reports a null token type once its input is exhausted.
        return myLexer.getTokenType() != null;
      }

      @Override
      public GoStringLiteralToken next() {
        IElementType type = myLexer.getTokenType();
        if (type == null) {
          throw new NoSuchElementException();
        }
        String text = myLexer.getTokenText();
        TextRange range = getTokenRange();
        // Example: a token at 2..4 in a literal whose text offset is 100 gets the absolute range
        // 102..104.
        TextRange absoluteRange = range.shiftRight(myLiteral.getTextOffset());
        GoStringLiteralToken next = new GoStringLiteralToken(type, text, range, absoluteRange);
        // Advancing must come after the token's start and end are read, because it moves those
        // offsets on to the next token.
        myLexer.advance();
        return next;
      }

      @NotNull
      private TextRange getTokenRange() {
        if (myNeedRangeConversion) {
          // A null result means the lexer's offsets could not be mapped back onto the literal,
          // which is reported as a failure rather than returning a wrong range.
          TextRange range = myConverter.computeRange(myLexer.getTokenStart(), myLexer.getTokenEnd());
          if (range == null) {
            throw new IllegalStateException("Failed to compute escape sequence range");
          }
          return range;
        }
        return new TextRange(myLexer.getTokenStart(), myLexer.getTokenEnd());
      }
    };
  }
}
