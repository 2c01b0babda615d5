// Host stand-in (stubs/): the host's actions by id. The stand-in knows the host navigation actions the
// plug-in names, with their default keymap shortcuts; performing them is the IDE's navigation UI.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionManager {
  private final Map<String, AnAction> myActions = new ConcurrentHashMap<>();

  public ActionManager() {
    hostAction("GotoImplementation", "Go to Implementation(s)", "ctrl alt B");
    hostAction("GotoSuperMethod", "Go to Super Method", "ctrl U");
  }

  @NotNull public static ActionManager getInstance() { return ApplicationManager.getApplication().getService(ActionManager.class); }

  @Nullable public AnAction getAction(@NotNull String id) { return myActions.get(id); }

  private void hostAction(String id, String text, String keyStroke) {
    AnAction action = new AnAction(text) {
      @Override public void actionPerformed(@NotNull AnActionEvent e) {
        throw new UnsupportedOperationException(id + " is the IDE's editor navigation, which the stand-in does not have");
      }
    };
    Shortcut[] shortcuts = {new KeyboardShortcut(KeyStroke.getKeyStroke(keyStroke), null)};
    action.setShortcutSet(() -> shortcuts);
    myActions.put(id, action);
  }
}
