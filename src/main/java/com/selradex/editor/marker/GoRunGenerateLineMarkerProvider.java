/*
 * Puts a run mark in the gutter of each //go:generate comment in Go files. Clicking the mark runs
 * go generate for that comment through the run-generate intention, with no editor passed. Every
 * other element gets no mark.
 */
package com.selradex.editor.marker;

import com.selradex.intentions.generate.GoRunGenerateCommentIntention;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run mark on each //go:generate comment: a click runs go generate on it.
 */
public class GoRunGenerateLineMarkerProvider extends LineMarkerProviderDescriptor {
  @NotNull
  @Override
  public String getName() {
    return "Run go generate";
  }

  @Nullable
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Both checks must pass: the mark appears only for a comment flagged go:generate inside a Go
    // file, and null means no mark for that element.
    if (!(element.getContainingFile() instanceof GoFile) || !GoPsiUtil.isFlaggedComment(element, "go:generate")) return null;
    return new LineMarkerInfo<>(element, element.getTextRange(), AllIcons.RunConfigurations.TestState.Run, e -> getName(),
                                (event, e) -> new GoRunGenerateCommentIntention(true).invoke(e.getProject(), null, e),
                                GutterIconRenderer.Alignment.RIGHT);
  }
}
