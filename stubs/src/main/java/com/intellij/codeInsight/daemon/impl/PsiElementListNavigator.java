// Host stand-in (stubs/): lets the user pick one of several targets. Headless the list is handed to
// the presenter the launcher sets; by default a single target is navigated to, and several are
// printed under the title, one per line, as the renderer shows them.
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
import java.util.List;

public class PsiElementListNavigator {
  /** Shows a list of targets found for a navigation. */
  public interface Presenter {
    void show(@NotNull String title, @NotNull List<PsiElement> targets, @NotNull PsiElementListCellRenderer<PsiElement> renderer);
  }

  private static Presenter ourPresenter = PsiElementListNavigator::showHeadless;

  /** Returns the presenter it replaces. */
  @NotNull public static Presenter setPresenter(@NotNull Presenter presenter) {
    Presenter previous = ourPresenter;
    ourPresenter = presenter;
    return previous;
  }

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
    List<PsiElement> all = new ArrayList<>(List.of(targets));
    if (task != null) {
      all.forEach(task::updateComponent);
      task.run();
      all = task.getElements();
      title = task.getTitle();
    }
    ourPresenter.show(title, all, (PsiElementListCellRenderer<PsiElement>)renderer);
  }

  private static void showHeadless(String title, List<PsiElement> elements, PsiElementListCellRenderer<PsiElement> renderer) {
    if (elements.size() == 1 && elements.get(0) instanceof NavigatablePsiElement) {
      ((NavigatablePsiElement)elements.get(0)).navigate(true);
      return;
    }
    System.out.println(title);
    for (PsiElement element : elements) System.out.println("  " + renderer.getLine(element));
  }
}
