// Host stand-in (stubs/): where a run configuration is asked for: an element in a file, its module,
// and the data of that place (the files selected) by the platform's data id.
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationContext {
  private final PsiElement myElement;
  private final Module myModule;
  private final VirtualFile[] mySelection;

  /** selection: the files selected (as in the project view); null: the element's file. */
  public ConfigurationContext(@NotNull PsiElement element, @Nullable Module module, VirtualFile @Nullable [] selection) {
    myElement = element;
    myModule = module;
    mySelection = selection;
  }

  @NotNull public Project getProject() { return myElement.getProject(); }

  @Nullable public Module getModule() { return myModule; }

  @NotNull public PsiElement getPsiLocation() { return myElement; }

  @NotNull
  public Location<PsiElement> getLocation() {
    return new Location<>() {
      @NotNull @Override public PsiElement getPsiElement() { return myElement; }
    };
  }

  @NotNull
  public DataContext getDataContext() {
    PsiFile file = myElement.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    return dataId -> {
      if (!dataId.equals("virtualFileArray")) return null;
      return mySelection != null ? mySelection : virtualFile != null ? new VirtualFile[]{virtualFile} : null;
    };
  }
}
