// Host stand-in (stubs/): walks PSI trees in pre-order, every element (tokens included).
package com.intellij.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyntaxTraverser<T> {
  public final Api<T> api;
  private final List<T> myRoots;
  private final Condition<? super T> myIgnore;

  private SyntaxTraverser(@NotNull Api<T> api, @NotNull List<T> roots, Condition<? super T> ignore) {
    this.api = api;
    myRoots = roots;
    myIgnore = ignore;
  }

  /** How to step through the tree. */
  public abstract static class Api<T> {
    @NotNull public abstract JBIterable<T> children(@NotNull T node);
    @NotNull public abstract JBIterable<T> parents(@NotNull T node);
  }

  private static final Api<PsiElement> PSI_API = new Api<PsiElement>() {
    @NotNull @Override public JBIterable<PsiElement> children(@NotNull PsiElement node) {
      List<PsiElement> children = new ArrayList<>();
      for (PsiElement c = node.getFirstChild(); c != null; c = c.getNextSibling()) children.add(c);
      return JBIterable.from(children);
    }

    @NotNull @Override public JBIterable<PsiElement> parents(@NotNull PsiElement node) {
      List<PsiElement> parents = new ArrayList<>();
      for (PsiElement p = node; p != null; p = p instanceof PsiFile ? null : p.getParent()) parents.add(p);
      return JBIterable.from(parents);
    }
  };

  @NotNull public static Api<PsiElement> psiApi() { return PSI_API; }

  @NotNull public static SyntaxTraverser<PsiElement> psiTraverser() { return new SyntaxTraverser<>(PSI_API, Collections.emptyList(), null); }

  @NotNull public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) { return psiTraverser().withRoot(root); }

  @NotNull public SyntaxTraverser<T> withRoot(T root) {
    return new SyntaxTraverser<>(api, root == null ? Collections.emptyList() : Collections.singletonList(root), myIgnore);
  }

  @NotNull public SyntaxTraverser<T> withRoots(@NotNull List<? extends T> roots) { return new SyntaxTraverser<>(api, new ArrayList<>(roots), myIgnore); }

  /** The subtrees under nodes that match are not walked (the nodes themselves are). */
  @NotNull public SyntaxTraverser<T> forceIgnore(@NotNull Condition<? super T> ignore) { return new SyntaxTraverser<>(api, myRoots, ignore); }

  /**
   * Walks every node now and returns a fixed list, where IntelliJ's traversal is lazy: later edits
   * to the tree are not seen here, and taking only the first element still visits the whole tree.
   */
  @NotNull public JBIterable<T> traverse() {
    List<T> result = new ArrayList<>();
    for (T root : myRoots) walk(root, result, true);
    return JBIterable.from(result);
  }

  private void walk(T node, List<T> result, boolean root) {
    result.add(node);
    if (!root && myIgnore != null && myIgnore.value(node)) return;
    for (T child : api.children(node)) walk(child, result, false);
  }

  @NotNull public <C> JBIterable<C> filter(@NotNull Class<C> type) { return traverse().filter(type); }

  @NotNull public List<T> toList() { return traverse().toList(); }
}
