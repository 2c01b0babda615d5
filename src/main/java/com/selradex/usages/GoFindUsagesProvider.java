/*
 * Decides which Go elements support find usages and names each kind in messages. It also splits a
 * file's text into searchable words with the Go lexer: identifiers as code, and the
 * identifier-like runs inside comments and string literals.
 */
package com.selradex.usages;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.lexer.GoLexer;
import com.selradex.psi.*;
import com.intellij.lang.cacheBuilder.WordOccurrence;
import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * Find usages of Go names: which elements can be searched for, what each is called in messages, and
 * the words of a Go file (its identifiers, and the words of its comments and string literals).
 */
public class GoFindUsagesProvider implements FindUsagesProvider {
  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement element) {
    // && binds tighter than ||: a named element needs a non-null name, while an import spec
    // qualifies without one.
    return element instanceof GoNamedElement && ((GoNamedElement)element).getName() != null || element instanceof GoImportSpec;
  }

  @NotNull
  @Override
  public String getType(@NotNull PsiElement element) {
    // The checks run in order and the first match wins; an element of no listed kind gets an empty
    // string.
    if (element instanceof GoMethodDeclaration || element instanceof GoMethodSpec) return "method";
    if (element instanceof GoFunctionDeclaration) return "function";
    if (element instanceof GoFunctionLit) return "function literal";
    if (element instanceof GoFunctionType) return "function type";
    if (element instanceof GoConstDefinition) return "constant";
    if (element instanceof GoParamDefinition) return "parameter";
    if (element instanceof GoReceiver) return "receiver";
    if (element instanceof GoVarDefinition) return "variable";
    if (element instanceof GoTypeSpec) return "type";
    if (element instanceof GoFieldDefinition || element instanceof GoAnonymousFieldDefinition) return "field";
    if (element instanceof GoLabelDefinition) return "label";
    if (element instanceof GoImportSpec) return "import";
    return "";
  }

  @NotNull
  @Override
  public WordsScanner getWordsScanner() {
    return (text, processor) -> {
      GoLexer lexer = new GoLexer();
      lexer.start(text);
      // The loop ends when the lexer reports no token, that is, at the end of the text.
      for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
        WordOccurrence.Kind kind = type == GoTypes.IDENTIFIER ? WordOccurrence.Kind.CODE
                                   : GoParserDefinition.Lazy.COMMENTS.contains(type) ? WordOccurrence.Kind.COMMENTS
                                   : GoParserDefinition.Lazy.STRING_LITERALS.contains(type) ? WordOccurrence.Kind.LITERALS
                                   : null;
        // Keywords, operators, numbers and whitespace produce no words.
        if (kind == null) continue;
        int end = lexer.getTokenEnd();
        // Splits the token into runs of Java identifier characters: the comment "// fooBar baz"
        // gives "fooBar" and "baz". The outer i++ then steps past the character that ended the
        // run, which is never part of a word.
        for (int i = lexer.getTokenStart(); i < end; i++) {
          if (!Character.isJavaIdentifierPart(text.charAt(i))) continue;
          int start = i;
          while (i < end && Character.isJavaIdentifierPart(text.charAt(i))) i++;
          // A false answer from the processor ends the whole scan, not just this token.
          if (!processor.process(new WordOccurrence(text, start, i, kind))) return;
        }
      }
    };
  }
}
