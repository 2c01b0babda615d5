// Host stand-in (stubs/): the host's actions by id. The stand-in knows the host navigation actions the
// plug-in names, with their default keymap shortcuts; performed in an editor, they find their targets
// and hand them to the list navigator, as the IDE's navigation does.
package com.intellij.openapi.actionSystem;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class ActionManager {
  private final Map<String, AnAction> myActions = new ConcurrentHashMap<>();

  public ActionManager() {
    hostAction("GotoImplementation", "Go to Implementation(s)", "ctrl alt B", ActionManager::gotoImplementation);
    hostAction("GotoSuperMethod", "Go to Super Method", "ctrl U", ActionManager::gotoSuper);
  }

  @NotNull public static ActionManager getInstance() { return ApplicationManager.getApplication().getService(ActionManager.class); }

  @Nullable public AnAction getAction(@NotNull String id) { return myActions.get(id); }

  private void hostAction(String id, String text, String keyStroke, BiConsumer<Editor, PsiFile> navigation) {
    AnAction action = new AnAction(text) {
      @Override public void actionPerformed(@NotNull AnActionEvent e) {
        Editor editor = CommonDataKeys.EDITOR.getData(e.getDataContext());
        PsiFile file = CommonDataKeys.PSI_FILE.getData(e.getDataContext());
        if (editor != null && file != null) navigation.accept(editor, file);
      }
    };
    Shortcut[] shortcuts = {new KeyboardShortcut(KeyStroke.getKeyStroke(keyStroke), null)};
    action.setShortcutSet(() -> shortcuts);
    myActions.put(id, action);
  }

  /** The implementations of the declaration at the caret, in the order of their files and offsets. */
  private static void gotoImplementation(Editor editor, PsiFile file) {
    PsiElement target = TargetElementUtil.findTargetElement(editor, file);
    if (target == null) return;
    List<PsiElement> targets = new ArrayList<>(DefinitionsScopedSearch.search(target).findAll());
    targets.sort(Comparator.comparing((PsiElement element) -> element.getContainingFile().getVirtualFile().getPath())
                   .thenComparingInt(element -> element.getTextRange().getStartOffset()));
    PsiElementListNavigator.openTargets(editor, targets.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY), "Choose Implementation",
                                        null, new DefaultPsiElementCellRenderer(), null);
  }

  /** What the declaration at the caret implements, as the language's go to super handler finds it. */
  private static void gotoSuper(Editor editor, PsiFile file) {
    LanguageCodeInsightActionHandler handler = PluginManagerCore.forLanguage("com.intellij.codeInsight.gotoSuper", file.getLanguage());
    if (handler != null && handler.isValidFor(editor, file)) handler.invoke(file.getProject(), editor, file);
  }
}
