package com.selradex.refactor.util;

import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An element with the comments that belong to it: the ones on the lines right above it and the
 * ones after it on its last line. Moving or replacing the holder moves the comments along.
 */
public class GoCommentsHolder<T extends PsiElement> {
  @NotNull private final List<PsiComment> myUpperComments;
  @NotNull private final T myElement;
  @NotNull private final List<PsiComment> myAfterComments;

  private GoCommentsHolder(@NotNull List<PsiComment> upperComments, @NotNull T element, @NotNull List<PsiComment> afterComments) {
    myUpperComments = upperComments;
    myElement = element;
    myAfterComments = afterComments;
  }

  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> create(@NotNull T element) {
    return create(element, element);
  }

  /**
   * The element with the comments that stand around another one, e.g. a spec with the comments
   * of the declaration it came from.
   */
  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> create(@NotNull T element, @NotNull PsiElement commentsOwner) {
    return new GoCommentsHolder<>(upperComments(commentsOwner), element, afterComments(commentsOwner));
  }

  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> elementOnly(@NotNull T element) {
    return new GoCommentsHolder<>(Collections.emptyList(), element, Collections.emptyList());
  }

  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> withComments(@NotNull List<PsiComment> upperComments, @NotNull T element,
                                                                        @NotNull List<PsiComment> afterComments) {
    return new GoCommentsHolder<>(upperComments, element, afterComments);
  }

  @NotNull
  private static List<PsiComment> upperComments(@NotNull PsiElement element) {
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      // An empty element (the import list of a file without imports) stands between no comment and its element; a
      // synthetic semicolon, empty too, ends the line of the comment before it.
      if (e instanceof PsiWhiteSpace && e.getText().indexOf('\n') == e.getText().lastIndexOf('\n') || e.getTextLength() == 0 && !GoPsiImplUtil.isSemicolon(e)) continue;
      if (!(e instanceof PsiComment)) break;
      result.add(0, (PsiComment)e);
    }
    return result;
  }

  @NotNull
  private static List<PsiComment> afterComments(@NotNull PsiElement element) {
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (e instanceof PsiWhiteSpace && !e.textContains('\n')) continue;
      if (!(e instanceof PsiComment)) break;
      result.add((PsiComment)e);
    }
    return result;
  }

  @NotNull
  public T getElement() {
    return myElement;
  }

  @NotNull
  public List<PsiComment> getUpperComments() {
    return myUpperComments;
  }

  @NotNull
  public List<PsiComment> getAfterComments() {
    return myAfterComments;
  }

  /**
   * The first element of the holder: its first upper comment, or the element.
   */
  @NotNull
  public PsiElement startElement() {
    return myUpperComments.isEmpty() ? myElement : myUpperComments.get(0);
  }

  @NotNull
  public PsiElement endElement() {
    return myAfterComments.isEmpty() ? myElement : myAfterComments.get(myAfterComments.size() - 1);
  }

  /**
   * Adds copies of the comments and the element before the anchor, each upper comment on a line
   * of its own; returns what was added, the element first.
   */
  @NotNull
  public List<PsiElement> addBefore(@NotNull PsiElement anchor) {
    PsiElement parent = anchor.getParent();
    List<PsiElement> comments = new ArrayList<>();
    for (PsiComment comment : myUpperComments) {
      comments.add(parent.addBefore(comment, anchor));
      parent.addBefore(GoElementFactory.createNewLine(anchor.getProject()), anchor);
    }
    List<PsiElement> result = new ArrayList<>();
    result.add(parent.addBefore(myElement, anchor));
    PsiElement last = result.get(0);
    for (PsiComment comment : myAfterComments) comments.add(last = parent.addAfter(comment, last));
    result.addAll(comments);
    return result;
  }

  /**
   * Puts the other holder in the place of this one, comments included.
   */
  @NotNull
  public List<PsiElement> replace(@NotNull GoCommentsHolder<? extends PsiElement> replacement) {
    List<PsiElement> added = replacement.addBefore(startElement());
    deleteAsChildRange(this, this);
    return added;
  }

  /**
   * Deletes everything from the start of the first holder to the end of the second, which stand
   * in one parent.
   */
  public static void deleteAsChildRange(@NotNull GoCommentsHolder<? extends PsiElement> first, @NotNull GoCommentsHolder<? extends PsiElement> last) {
    first.startElement().getParent().deleteChildRange(first.startElement(), last.endElement());
  }
}
