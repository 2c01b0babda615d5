// Host stand-in (stubs/): lets the user pick one of several targets. Headless a single target is
// navigated to; several are printed under the title, one per line, as the renderer shows them.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.navigation.BackgroundUpdaterTask;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PsiElementListNavigator {
  public static void openTargets(@NotNull MouseEvent e, NavigatablePsiElement @NotNull [] targets, String title, String findUsagesTitle,
                                 @NotNull PsiElementListCellRenderer<?> renderer) {
    open(targets, title, renderer, null);
  }

  public static void openTargets(@NotNull MouseEvent e, NavigatablePsiElement @NotNull [] targets, String title, String findUsagesTitle,
                                 @NotNull PsiElementListCellRenderer<?> renderer, @Nullable BackgroundUpdaterTask listUpdaterTask) {
    open(targets, title, renderer, listUpdaterTask);
  }

  public static void openTargets(@NotNull Editor editor, NavigatablePsiElement @NotNull [] targets, String title, String findUsagesTitle,
                                 @NotNull PsiElementListCellRenderer<?> renderer, @Nullable BackgroundUpdaterTask listUpdaterTask) {
    open(targets, title, renderer, listUpdaterTask);
  }

  @SuppressWarnings("unchecked")
  private static void open(NavigatablePsiElement[] targets, String title, PsiElementListCellRenderer<?> renderer, BackgroundUpdaterTask task) {
    Set<PsiElement> all = new LinkedHashSet<>(List.of(targets));
    if (task != null) {
      task.run();
      all.addAll(task.getElements());
    }
    List<PsiElement> elements = new ArrayList<>(all);
    if (elements.size() == 1 && elements.get(0) instanceof NavigatablePsiElement) {
      ((NavigatablePsiElement)elements.get(0)).navigate(true);
      return;
    }
    System.out.println(title);
    for (PsiElement element : elements) System.out.println("  " + ((PsiElementListCellRenderer<PsiElement>)renderer).getLine(element));
  }
}
