/*
 * Holds the shared checks and run step for intentions that execute go generate from a comment.
 * Unless told to ignore it, the intention is withheld when the go:generate line marker provider is
 * enabled in settings. Otherwise it needs a Go file on the local file system, the subclass hook to
 * pass, and the element to be a go:generate comment. Invoking asks the subclass for an executor,
 * runs it with output, and on success refreshes the virtual file system.
 */
package com.selradex.intentions.generate;

import com.selradex.editor.marker.GoRunGenerateLineMarkerProvider;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoExecutor;
import com.intellij.codeInsight.daemon.LineMarkerSettings;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoRunGenerateCommentIntentionBase extends GoBaseIntentionAction implements Iconable {
  @NotNull private final String myFamilyName;
  /**
   * When true, the line marker setting is not consulted in availability checks.
   */
  private final boolean myIgnoreLineMarkerSettings;

  public GoRunGenerateCommentIntentionBase(@NotNull String familyName, boolean ignoreLineMarkerSettings) {
    myFamilyName = familyName;
    myIgnoreLineMarkerSettings = ignoreLineMarkerSettings;
    // The family name serves as the label until a subclass replaces it, as the plain subclass does
    // in its availability check.
    setText(familyName);
  }

  @Override
  public Icon getIcon(int flags) {
    return AllIcons.RunConfigurations.TestState.Run;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // With the marker enabled the intention is hidden, unless this instance was built to ignore
    // that setting.
    if (!myIgnoreLineMarkerSettings && LineMarkerSettings.getSettings().isEnabled(new GoRunGenerateLineMarkerProvider())) return false;
    // The subclass hook runs first, so it sees only elements in an acceptable file or a null file.
    return isAvailable(findFile(element), element) && GoPsiUtil.isFlaggedComment(element, "go:generate");
  }

  /**
   * Default hook: accepts any element whose file resolved; subclasses add their own conditions.
   */
  protected boolean isAvailable(@Nullable VirtualFile virtualFile, @NotNull PsiElement element) {
    return virtualFile != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // The file is looked up again because availability and invocation are separate calls.
    VirtualFile file = findFile(element);
    if (file != null) {
      GoExecutor executor = createExecutor(project, file, element);
      if (executor != null) {
        // Output is shown while the command runs; the callback receives the final status.
        executor.executeWithOutput(result -> {
          if (result.status == GoExecutor.ExecutionResult.Status.SUCCEEDED) {
            // Only a successful run triggers the asynchronous refresh with no completion callback,
            // so files written by the generator become visible.
            VirtualFileManager.getInstance().asyncRefresh(null);
          }
        });
      }
    }
  }

  /**
   * Returning null means there is nothing to run, and invoke then takes no action.
   */
  @Nullable
  protected abstract GoExecutor createExecutor(@NotNull Project project, @NotNull VirtualFile file, @NotNull PsiElement element);

  @Nullable
  private static VirtualFile findFile(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file.getVirtualFile();
    // Null when the file is not a GoFile, has no virtual file, or lies outside the local file
    // system.
    return file instanceof GoFile && virtualFile != null && virtualFile.isInLocalFileSystem() ? virtualFile : null;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return myFamilyName;
  }
}
