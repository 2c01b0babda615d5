// Host stand-in (stubs/): refactoring helpers. The IDE shows errors as a hint over the editor; the
// stand-in prints them.
package com.intellij.refactoring.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommonRefactoringUtil {
  /** Stops a refactoring with a message to show the user. */
  public static class RefactoringErrorHintException extends RuntimeException {
    public RefactoringErrorHintException(@NotNull String message) { super(message); }
  }

  public static void showErrorHint(@NotNull Project project, @Nullable Editor editor, @NotNull String message, @NotNull String title,
                                   @Nullable String helpId) {
    System.out.println("[" + title + "] " + message);
  }

  /** Bold and in code font, for HTML messages; the name's HTML characters are escaped. */
  @NotNull public static String htmlEmphasize(@NotNull String text) {
    String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return "<b><code>" + escaped + "</code></b>";
  }

  /** Whether the element can be changed; if not, tells so and returns false. */
  public static boolean checkReadOnlyStatus(@NotNull Project project, @NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    boolean writable = element.isWritable() && (file == null || file.getVirtualFile() == null || file.getVirtualFile().isWritable());
    if (!writable) showErrorHint(project, null, RefactoringBundle.getCannotRefactorMessage("The file is read-only."), "Read-only", null);
    return writable;
  }
}
