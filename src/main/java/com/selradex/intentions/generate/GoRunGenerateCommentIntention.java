/*
 * Offers a low-priority editor intention that runs go generate for one go:generate comment. It is
 * available only when the base class checks pass and the comment has command text after the
 * directive, and its label then shows that text. Invoking it builds an executor that uses -run to
 * limit go generate to that command.
 */
package com.selradex.intentions.generate;

import com.selradex.actions.tool.GoGenerateFileAction;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Pattern;

public class GoRunGenerateCommentIntention extends GoRunGenerateCommentIntentionBase implements LowPriorityAction {
  public static final String INTENTION_TEXT = "Run go generate on comment";

  /**
   * The no-argument form passes false, so the intention defers to the go:generate line marker
   * setting.
   */
  public GoRunGenerateCommentIntention() {
    this(false);
  }

  public GoRunGenerateCommentIntention(boolean ignoreLineMarkerSettings) {
    super(INTENTION_TEXT, ignoreLineMarkerSettings);
  }

  @Override
  protected boolean isAvailable(@Nullable VirtualFile virtualFile, @NotNull PsiElement element) {
    // The base check requires a local Go file; only then is the comment text parsed.
    if (!super.isAvailable(virtualFile, element)) return false;
    String text = getGenerateCommentText(element);
    if (text.isEmpty()) return false;
    // The label is set on this instance on each check, so it shows the command from the element
    // that was checked last.
    setText("Go generate '" + text + "'");
    return true;
  }

  @Nullable
  @Override
  protected GoExecutor createExecutor(@NotNull Project project, @NotNull VirtualFile file, @NotNull PsiElement element) {
    String text = getGenerateCommentText(element);
    // A comment with nothing after the directive yields no executor, and invoke then does nothing.
    if (text.isEmpty()) return null;
    // Runs go generate in the file's directory, with -run given the command text, quoted as a
    // literal for its regular expression, to select the directive.
    return GoGenerateFileAction
      .goGenerateExecutor(project, GoUtil.module(element), file.getParent(), "-run", Pattern.quote(text));
  }

  @NotNull
  private static String getGenerateCommentText(@NotNull PsiElement e) {
    String trimChars = "//";
    // Only one leading "//" is removed, then surrounding whitespace: "// go:generate stringer
    // -type=Kind" becomes "go:generate stringer -type=Kind", which gives the command "stringer
    // -type=Kind"; a comment without the flag gives "".
    String trimRight = StringUtil.trimStart(e.getText(), trimChars).trim();
    return GoPsiUtil.isFlaggedComment(trimRight, "go:generate") ? trimRight.substring("go:generate".length()).trim() : "";
  }
}
