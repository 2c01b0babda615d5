// Host stand-in (stubs/): lexes the whole text, records the parser's markers in order and builds the
// tree from them. White space and comments are skipped while parsing; a node starts after the white
// space before it and ends before the white space after it, so those go to the enclosing node.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LeafElements;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PsiBuilderImpl implements PsiBuilder {
  private final ParserDefinition myDefinition;
  private final CharSequence myText;
  private final TokenSet mySkipped;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private final List<Object> myProduction = new ArrayList<>();
  private int myCurrent;

  public PsiBuilderImpl(@NotNull ParserDefinition definition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    myDefinition = definition;
    myText = text;
    mySkipped = TokenSet.orSet(definition.getWhitespaceTokens(), definition.getCommentTokens());
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) {
      myTypes.add(lexer.getTokenType());
      myStarts.add(lexer.getTokenStart());
      lexer.advance();
    }
    myStarts.add(text.length());
  }

  private final class StartMarker implements Marker {
    int myStart;
    int myEnd = -1;
    IElementType myType;
    String myError;

    StartMarker(int start) { myStart = start; }

    @NotNull @Override public Marker precede() {
      StartMarker marker = new StartMarker(myStart);
      myProduction.add(myProduction.lastIndexOf(this), marker);
      return marker;
    }

    @Override public void drop() { myProduction.remove(myProduction.lastIndexOf(this)); }

    @Override public void rollbackTo() {
      myCurrent = myStart;
      int index = myProduction.lastIndexOf(this);
      myProduction.subList(index, myProduction.size()).clear();
    }

    /**
     * There is no check that markers started after this one are done, unlike IntelliJ, which
     * throws for a later marker still open.
     */
    @Override public void done(@NotNull IElementType type) { finish(type, myCurrent, myProduction.size()); }

    @Override public void error(@NotNull String message) {
      myError = message;
      done(TokenType.ERROR_ELEMENT);
    }

    private void finish(IElementType type, int end, int productionIndex) {
      myType = type;
      while (end > myStart && mySkipped.contains(myTypes.get(end - 1))) end--;
      myEnd = end;
      myProduction.add(productionIndex, new DoneMarker(this));
    }
  }

  private static final class DoneMarker {
    final StartMarker myStart;

    DoneMarker(StartMarker start) { myStart = start; }
  }

  private void skipWhitespace() {
    while (myCurrent < myTypes.size() && mySkipped.contains(myTypes.get(myCurrent))) myCurrent++;
  }

  @Override public IElementType getTokenType() {
    skipWhitespace();
    return myCurrent < myTypes.size() ? myTypes.get(myCurrent) : null;
  }

  @Override public String getTokenText() {
    skipWhitespace();
    return myCurrent < myTypes.size() ? myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString() : null;
  }

  @Override public void advanceLexer() {
    skipWhitespace();
    if (myCurrent < myTypes.size()) myCurrent++;
  }

  @Override public boolean eof() { return getTokenType() == null; }

  @NotNull @Override public Marker mark() {
    if (!myProduction.isEmpty()) skipWhitespace();
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override public void error(@NotNull String message) { mark().error(message); }

  @Override public IElementType lookAhead(int steps) {
    int index = myCurrent;
    for (int step = -1; index < myTypes.size(); index++) {
      if (mySkipped.contains(myTypes.get(index))) continue;
      if (++step == steps) return myTypes.get(index);
    }
    return null;
  }

  @NotNull @Override public ASTNode getTreeBuilt() {
    StartMarker root = (StartMarker)myProduction.get(0);
    CompositeElement rootNode = root.myType instanceof IFileElementType ? new FileElement(root.myType) : new CompositeElement(root.myType);
    Deque<CompositeElement> stack = new ArrayDeque<>();
    stack.push(rootNode);
    int token = 0;
    for (int i = 1; i < myProduction.size(); i++) {
      Object item = myProduction.get(i);
      if (item instanceof StartMarker) {
        StartMarker marker = (StartMarker)item;
        // A marker never done is skipped and its tokens go to the enclosing node, where IntelliJ
        // reports an unbalanced tree.
        if (marker == root || marker.myType == null) continue;
        token = addTokens(stack.peek(), token, marker.myStart);
        CompositeElement node = new CompositeElement(marker.myType);
        if (marker.myError != null) node.putUserData(PsiErrorElementImpl.ERROR_DESCRIPTION, marker.myError);
        stack.peek().rawAddChild(node);
        stack.push(node);
      }
      else {
        StartMarker marker = ((DoneMarker)item).myStart;
        if (marker == root) continue;
        token = addTokens(stack.pop(), token, marker.myEnd);
      }
    }
    // Tokens past the root's end join the root here, while IntelliJ reports tokens outside the
    // root element.
    addTokens(rootNode, token, myTypes.size());
    return rootNode;
  }

  private CharSequence text(int from, int to) { return myText.subSequence(myStarts.get(from), myStarts.get(to)); }

  private int addTokens(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) parent.rawAddChild(LeafElements.create(myTypes.get(i), text(i, i + 1), myDefinition));
    return Math.max(from, to);
  }
}
