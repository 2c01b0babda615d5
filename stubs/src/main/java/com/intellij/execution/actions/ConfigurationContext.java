// Host stand-in (stubs/): where a run configuration is asked for: an element in a file, its module,
// and the data of that place (project, module, element, file, the files selected) by the platform's data ids.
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

  public ConfigurationContext(@NotNull PsiElement element, @Nullable Module module) { this(element, module, null); }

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
      switch (dataId) {
        case "project": return getProject();
        case "module": return myModule;
        case "psi.Element": return myElement;
        case "psi.File": return file;
        case "virtualFile": return virtualFile;
        case "virtualFileArray": return mySelection != null ? mySelection : virtualFile != null ? new VirtualFile[]{virtualFile} : null;
        default: return null;
      }
    };
  }
}
