// Host stand-in (stubs/): the references of a slash-separated path in a string element, one per segment.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileReferenceSet {
  private final String myPath;
  private final PsiElement myElement;
  private final int myStartInElement;
  private List<FileReference> myReferences;

  public FileReferenceSet(@NotNull String path, @NotNull PsiElement element, int startInElement) {
    myPath = path;
    myElement = element;
    myStartInElement = startInElement;
  }

  @NotNull public PsiElement getElement() { return myElement; }
  @NotNull public String getPathString() { return myPath; }

  /** The directories the first segment is looked up in. */
  @NotNull public Collection<PsiFileSystemItem> getDefaultContexts() { return Collections.emptyList(); }

  @NotNull protected FileReference createFileReference(@NotNull TextRange range, int index, @NotNull String text) {
    return new FileReference(this, range, index, text);
  }

  @NotNull public List<FileReference> getAllReferences() {
    if (myReferences == null) {
      myReferences = new ArrayList<>();
      int start = 0;
      // Empty segments get no reference in this stub, so "a//b" gives two, at offsets 0 and 3; the
      // platform keeps one for an empty last segment, as in "dir/".
      for (String segment : myPath.split("/", -1)) {
        TextRange range = TextRange.from(myStartInElement + start, segment.length());
        if (!segment.isEmpty()) myReferences.add(createFileReference(range, myReferences.size(), segment));
        start += segment.length() + 1;
      }
    }
    return myReferences;
  }

  public FileReference getReference(int index) {
    List<FileReference> references = getAllReferences();
    return index >= 0 && index < references.size() ? references.get(index) : null;
  }
}
