/*
 * Tells the diff viewer which parts of Go text to skip when comparing, namely whitespace and the
 * import list. `accepts` limits this to Go and languages that are a kind of Go.
 * `computeIgnoredRanges` parses the given text into a throwaway PSI file and walks its tree,
 * collecting the ranges of those elements. Offsets are relative to the passed text, since the file
 * is built from it.
 */
package com.selradex.diff;

import com.selradex.GoLanguage;
import com.selradex.psi.GoImportList;
import com.intellij.diff.lang.LangDiffIgnoredRangeProvider;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoDiffIgnoredRangeProvider extends LangDiffIgnoredRangeProvider {
  @Override
  protected boolean accepts(@NotNull Project project, @NotNull Language language) {
    return language.isKindOf(GoLanguage.INSTANCE);
  }

  @Override
  protected @NotNull List<TextRange> computeIgnoredRanges(@NotNull Project project,
                                                          @NotNull CharSequence text,
                                                          @NotNull Language language) {
    // Building and walking PSI needs read access, so the whole computation runs inside a read
    // action that returns the list.
    return ReadAction.compute(() -> {
      List<TextRange> result = new ArrayList<>();

      // The file is created in memory from the text alone, so element offsets line up with the
      // text being diffed.
      PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText("", language, text);
      psiFile.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(PsiElement element) {
          // Empty elements add nothing to ignore, so they and their subtrees are skipped.
          if (element.getTextLength() == 0) return;

          if (element instanceof PsiWhiteSpace ||
              element instanceof GoImportList) {
            result.add(element.getTextRange());
          }
          else {
            // Only elements that are not ignored are descended into, so no collected range lies
            // inside another.
            super.visitElement(element);
          }
        }
      });

      return result;
    });
  }

  @Override
  public @NotNull String getDescription() {
    return "Ignore imports and formatting";
  }
}
