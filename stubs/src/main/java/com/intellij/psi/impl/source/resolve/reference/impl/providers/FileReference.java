// Host stand-in (stubs/): one segment of a path; it resolves to the child of that name of what the
// segment before it resolves to (for the first segment: of the set's default contexts).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileReference implements PsiReference {
  private final FileReferenceSet mySet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(@NotNull FileReferenceSet set, @NotNull TextRange range, int index, @NotNull String text) {
    mySet = set;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  @NotNull public FileReferenceSet getFileReferenceSet() { return mySet; }
  public int getIndex() { return myIndex; }
  @NotNull @Override public PsiElement getElement() { return mySet.getElement(); }
  @NotNull @Override public TextRange getRangeInElement() { return myRange; }
  @NotNull @Override public String getCanonicalText() { return myText; }

  /** The directories and files of the segment's name in its contexts. */
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) { return innerResolve(); }

  protected ResolveResult @NotNull [] innerResolve() {
    Collection<PsiFileSystemItem> contexts = new ArrayList<>();
    if (myIndex == 0) {
      contexts.addAll(mySet.getDefaultContexts());
    }
    else {
      for (ResolveResult result : mySet.getReference(myIndex - 1).multiResolve(false)) {
        if (result.getElement() instanceof PsiFileSystemItem) contexts.add((PsiFileSystemItem)result.getElement());
      }
    }
    List<ResolveResult> results = new ArrayList<>();
    for (PsiFileSystemItem context : contexts) {
      // This stub looks the segment up only as a child name, where the IntelliJ Platform resolves
      // "." to the context itself and ".." to its parent.
      VirtualFile child = context.getVirtualFile() != null ? context.getVirtualFile().findChild(myText) : null;
      if (child == null) continue;
      PsiDirectory directory = child.isDirectory() ? getElement().getManager().findDirectory(child) : null;
      PsiFileSystemItem item = directory != null ? directory : getElement().getManager().findFile(child);
      if (item != null) results.add(new PsiElementResolveResult(item));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override public PsiFileSystemItem resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 && results[0].getElement() instanceof PsiFileSystemItem ? (PsiFileSystemItem)results[0].getElement() : null;
  }

  @Override public PsiElement handleElementRename(@NotNull String newElementName) {
    // Unlike the IntelliJ Platform, which rewrites the segment's text to the new name, this stub
    // always throws.
    throw new IncorrectOperationException("Renaming path segments is not supported");
  }

  @Override public boolean isReferenceTo(@NotNull PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      if (element.equals(result.getElement())) return true;
    }
    return false;
  }
}
