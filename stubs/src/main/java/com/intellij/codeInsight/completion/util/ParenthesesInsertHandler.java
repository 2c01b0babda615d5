// Host stand-in (stubs/): adds "()" after a completed call unless a '(' already follows the item;
// the caret goes between the parentheses when the callee takes parameters, else after them.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public abstract class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  public static final ParenthesesInsertHandler<LookupElement> NO_PARAMETERS = create(false);
  public static final ParenthesesInsertHandler<LookupElement> WITH_PARAMETERS = create(true);

  private static ParenthesesInsertHandler<LookupElement> create(boolean parameters) {
    return new ParenthesesInsertHandler<LookupElement>() {
      @Override protected boolean placeCaretInsideParentheses(@NotNull InsertionContext context, @NotNull LookupElement item) { return parameters; }
    };
  }

  protected abstract boolean placeCaretInsideParentheses(@NotNull InsertionContext context, @NotNull T item);

  @Override public void handleInsert(@NotNull InsertionContext context, @NotNull T item) {
    Document document = context.getDocument();
    CharSequence text = document.getCharsSequence();
    int tail = context.getTailOffset();
    int open = tail;
    while (open < text.length() && (text.charAt(open) == ' ' || text.charAt(open) == '\t')) open++;
    if (open == text.length() || text.charAt(open) != '(') {
      document.insertString(tail, "()");
      open = tail;
    }
    if (context.getCompletionChar() == '(') context.setAddCompletionChar(false);
    text = document.getCharsSequence();
    int close = open + 1;
    while (close < text.length() && (text.charAt(close) == ' ' || text.charAt(close) == '\t')) close++;
    boolean closed = close < text.length() && text.charAt(close) == ')';
    if (closed) context.setTailOffset(close + 1);
    context.getEditor().getCaretModel().moveToOffset(closed && !placeCaretInsideParentheses(context, item) ? close + 1 : open + 1);
  }
}
