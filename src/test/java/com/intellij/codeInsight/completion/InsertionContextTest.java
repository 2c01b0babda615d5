package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.PsiFile;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InsertionContextTest {
  private static InsertionContext context(Document document, int start, int tail) {
    Editor editor = new EditorImpl(document, null, tail);
    OffsetMap map = new OffsetMap(document);
    map.addOffset(CompletionInitializationContext.START_OFFSET, start);
    map.addOffset(InsertionContext.TAIL_OFFSET, tail);
    return new InsertionContext(map, '\n', (PsiFile)null, editor);
  }

  @Test
  void callParenthesesAndTailFollowTheEdits() {
    Document document = new DocumentImpl("x := foo\n");
    InsertionContext context = context(document, 5, 8);
    ParenthesesInsertHandler.WITH_PARAMETERS.handleInsert(context, LookupElementBuilder.create("foo"));
    TailType.insertChar(context.getEditor(), context.getTailOffset(), ',');
    assertEquals("x := foo(),\n", document.getText());
    assertEquals(5, context.getStartOffset());
    assertEquals(11, context.getTailOffset());
    document.insertString(5, "&");
    assertEquals(5, context.getStartOffset(), "text typed at the start goes before the item");
    document.insertString(0, " ");
    assertEquals(6, context.getStartOffset());
  }

  @Test
  void offsetsSurviveAWholeTextReplacement() {
    Document document = new DocumentImpl("a := b\nc := dd\n");
    InsertionContext context = context(document, 12, 14);
    document.setText("aa := b\nc := dd\n");
    assertEquals(13, context.getStartOffset());
    assertEquals(15, context.getTailOffset());
  }

  @Test
  void camelHumpsMatchWordStarts() {
    CamelHumpMatcher matcher = new CamelHumpMatcher("nBF", false);
    assertTrue(matcher.prefixMatches("newBufferFor"));
    assertTrue(matcher.prefixMatches("new_buffer_format"));
    assertFalse(matcher.prefixMatches("bufferNew"));
    assertFalse(new CamelHumpMatcher("Ne", true).prefixMatches("newBuffer"));
  }
}
