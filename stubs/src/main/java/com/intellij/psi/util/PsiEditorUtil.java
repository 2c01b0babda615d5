// Host stand-in (stubs/): finds the editor a PSI element is shown in.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class PsiEditorUtil {
  private PsiEditorUtil() {}

  public static final class Service {
    private static final Service INSTANCE = new Service();

    @NotNull public static Service getInstance() { return INSTANCE; }

    /** The editor the element's file is open in, or null if it is open in none. */
    @Nullable public Editor findEditorByPsiElement(@NotNull PsiElement element) {
      PsiFile file = element.getContainingFile();
      VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
      FileEditorManager manager = FileEditorManager.getInstance(element.getProject());
      if (virtualFile == null || !List.of(manager.getOpenFiles()).contains(virtualFile)) return null;
      return manager.openTextEditor(new OpenFileDescriptor(element.getProject(), virtualFile), false);
    }
  }
}
