// Host stand-in (stubs/): what an insert handler works on after a completion item's lookup string
// was inserted: file, editor, document, the character that finished completion and the item's start
// and tail offsets, which follow later edits.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  /** The end of the inserted item; text inserted right at it goes before it. */
  public static final OffsetKey TAIL_OFFSET = OffsetKey.create("tailOffset", true);

  private final OffsetMap myOffsetMap;
  private final char myCompletionChar;
  private final PsiFile myFile;
  private final Editor myEditor;
  private boolean myAddCompletionChar = true;

  public InsertionContext(@NotNull OffsetMap offsetMap, char completionChar, @NotNull PsiFile file, @NotNull Editor editor) {
    myOffsetMap = offsetMap;
    myCompletionChar = completionChar;
    myFile = file;
    myEditor = editor;
  }

  @NotNull public PsiFile getFile() { return myFile; }
  @NotNull public Editor getEditor() { return myEditor; }
  @NotNull public Document getDocument() { return myEditor.getDocument(); }
  @NotNull public Project getProject() { return myFile.getProject(); }
  @NotNull public OffsetMap getOffsetMap() { return myOffsetMap; }
  public char getCompletionChar() { return myCompletionChar; }

  public int getStartOffset() { return myOffsetMap.getOffset(CompletionInitializationContext.START_OFFSET); }
  public int getTailOffset() { return myOffsetMap.getOffset(TAIL_OFFSET); }
  public void setTailOffset(int offset) { myOffsetMap.addOffset(TAIL_OFFSET, offset); }

  public void commitDocument() { PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument()); }

  /** Whether the character that finished completion is still to be typed after the item. */
  public boolean shouldAddCompletionChar() { return myAddCompletionChar; }
  public void setAddCompletionChar(boolean addCompletionChar) { myAddCompletionChar = addCompletionChar; }
}
