// Host stand-in (stubs/): navigation of the PSI tree.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiTreeUtil {
  private static boolean isInstance(PsiElement element, Class<?>[] classes) {
    for (Class<?> aClass : classes) if (aClass.isInstance(element)) return true;
    return false;
  }

  @SuppressWarnings("unchecked")
  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
    if (element == null) return null;
    // The containing file is never tested against the classes, so asking for PsiFile.class gives
    // null here, whereas the platform returns the file. A PsiFile passed in does not end the walk
    // either: the search goes on from its parent, where the platform gives null at once.
    for (PsiElement e = element.getParent(); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (isInstance(e, classes)) return (T)e;
    }
    return null;
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    return !strict && aClass.isInstance(element) ? aClass.cast(element) : getParentOfType(element, aClass);
  }

  @SuppressWarnings("unchecked")
  @SafeVarargs
  public static <T extends PsiElement> T getNonStrictParentOfType(PsiElement element, Class<? extends T>... classes) {
    if (element == null) return null;
    return isInstance(element, classes) ? (T)element : getParentOfType(element, classes);
  }

  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
    T result = null;
    for (T e = getParentOfType(element, aClass); e != null; e = getParentOfType(e, aClass)) result = e;
    return result;
  }

  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (aClass.isInstance(c)) return aClass.cast(c);
    }
    return null;
  }

  @NotNull
  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (aClass.isInstance(c)) result.add(aClass.cast(c));
    }
    return result;
  }

  /** The first descendant of the class, in document order. */
  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (aClass.isInstance(c)) return aClass.cast(c);
      T found = findChildOfType(c, aClass);
      if (found != null) return found;
    }
    return null;
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element != null) collect(element, aClass, result);
    return result;
  }

  private static <T extends PsiElement> void collect(PsiElement element, Class<T> aClass, List<T> result) {
    for (PsiElement c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (aClass.isInstance(c)) result.add(aClass.cast(c));
      collect(c, aClass, result);
    }
  }

  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  @SafeVarargs
  public static PsiElement skipSiblingsForward(PsiElement element, Class<? extends PsiElement>... classes) {
    if (element == null) return null;
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (!isInstance(e, classes)) return e;
    }
    return null;
  }

  @SafeVarargs
  public static PsiElement skipSiblingsBackward(PsiElement element, Class<? extends PsiElement>... classes) {
    if (element == null) return null;
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (!isInstance(e, classes)) return e;
    }
    return null;
  }

  public static PsiElement skipWhitespacesForward(PsiElement element) { return skipSiblingsForward(element, PsiWhiteSpace.class); }
  public static PsiElement skipWhitespacesBackward(PsiElement element) { return skipSiblingsBackward(element, PsiWhiteSpace.class); }
  public static PsiElement skipWhitespacesAndCommentsForward(PsiElement element) {
    return skipSiblingsForward(element, PsiWhiteSpace.class, PsiComment.class);
  }
  public static PsiElement skipWhitespacesAndCommentsBackward(PsiElement element) {
    return skipSiblingsBackward(element, PsiWhiteSpace.class, PsiComment.class);
  }

  @SafeVarargs
  public static PsiElement skipParentsOfType(PsiElement element, Class<? extends PsiElement>... classes) {
    if (element == null) return null;
    for (PsiElement e = element.getParent(); e != null; e = e.getParent()) {
      if (!isInstance(e, classes)) return e;
    }
    return null;
  }

  /** The siblings from the first to the last, both included. */
  @NotNull
  public static List<PsiElement> getElementsOfRange(@NotNull PsiElement first, @NotNull PsiElement last) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement e = first; e != null; e = e.getNextSibling()) {
      result.add(e);
      if (e == last) break;
    }
    return result;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (e == ancestor) return true;
      if (e instanceof PsiFile) break;
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findFirstParent(PsiElement element, Condition<? super PsiElement> condition) {
    return (T)findFirstParent(element, false, condition);
  }

  public static PsiElement findFirstParent(PsiElement element, boolean strict, Condition<? super PsiElement> condition) {
    for (PsiElement e = strict && element != null ? element.getParent() : element; e != null; e = e.getParent()) {
      if (condition.value(e)) return e;
      if (e instanceof PsiFile) break;
    }
    return null;
  }

  /** The child of the ancestor on the way to the element. */
  public static PsiElement findPrevParent(@NotNull PsiElement ancestor, @NotNull PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getParent() != ancestor) e = e.getParent();
    return e;
  }

  public static PsiElement findCommonParent(@NotNull List<? extends PsiElement> elements) {
    PsiElement common = elements.isEmpty() ? null : elements.get(0);
    for (PsiElement element : elements) common = findCommonParent(common, element);
    return common;
  }

  public static PsiElement findCommonParent(PsiElement first, PsiElement second) {
    for (PsiElement e = first; e != null; e = e.getParent()) {
      if (isAncestor(e, second, false)) return e;
      if (e instanceof PsiFile) break;
    }
    return null;
  }

  public static PsiElement firstChild(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getFirstChild() != null) e = e.getFirstChild();
    return e;
  }

  public static PsiElement lastChild(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  public static PsiElement nextLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e.getNextSibling() != null) return firstChild(e.getNextSibling());
    }
    return null;
  }

  public static PsiElement prevLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e.getPrevSibling() != null) return lastChild(e.getPrevSibling());
    }
    return null;
  }

  public static PsiElement nextLeaf(@NotNull PsiElement element, boolean skipEmptyElements) {
    PsiElement leaf = nextLeaf(element);
    while (skipEmptyElements && leaf != null && leaf.getTextLength() == 0) leaf = nextLeaf(leaf);
    return leaf;
  }

  /** The stand-in's PSI has no stubs: the parent of the type in the tree. */
  public static <T extends PsiElement> T getStubOrPsiParentOfType(PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  /** The stand-in's PSI has no stubs: the parent in the tree. */
  public static PsiElement getStubOrPsiParent(PsiElement element) {
    return element != null ? element.getParent() : null;
  }

  /** The nearest element of the class from the element (or its parent when strict) up, unless one of the stopAt classes comes first. */
  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
    // As in the varargs overload, the file is never matched, and a strict walk that starts at a
    // PsiFile goes on to its parent. In the platform, a matching file is returned, and a file
    // passed with strict gives null.
    for (PsiElement e = element == null || !strict ? element : element.getParent(); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      if (isInstance(e, stopAt)) return null;
    }
    return null;
  }
}
