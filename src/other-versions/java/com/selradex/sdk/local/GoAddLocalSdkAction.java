/*
 * An action that opens a chooser for a Go SDK home directory, builds an SDK from the chosen path,
 * checks it with the combo's validator and adds it to that combo. actionPerformed only delegates
 * to perform, so perform can be called directly, and all the work happens in the chooser's
 * callback.
 */
package com.selradex.sdk.local;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkType;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoAddLocalSdkAction extends DumbAwareAction implements HighPriorityAction {
  @NotNull private final GoSdkChooserCombo myCombo;

  public GoAddLocalSdkAction(@NotNull GoSdkChooserCombo combo) {
    // The text is supplied lazily, so the bundle message is looked up when it is needed rather
    // than at construction.
    super(() -> GoBundle.message("go.settings.sdk.add.action.name"));
    myCombo = combo;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    perform();
  }

  public void perform() {
    VirtualFile selectedDir = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(myCombo.getSdk().getHomePath()));

    // The chooser starts at the combo's current SDK home when that path resolves to a file, and at
    // a suggested directory otherwise.
    VirtualFile suggestedDir = selectedDir != null ? selectedDir : GoSdkUtil.suggestSdkDirectory();
    FileChooser.chooseFiles(new GoSdkType().getHomeChooserDescriptor(), null, myCombo, suggestedDir, new FileChooser.FileChooserConsumer() {
      @Override
      public void consume(List<VirtualFile> selectedFiles) {
        // Only the first chosen entry is used, and a path that yields GoSdk.NULL is ignored
        // without any message.
        GoSdk newSdk = GoSdk.fromHomePath(selectedFiles.get(0).getPath());
        if (newSdk != GoSdk.NULL) {
          ValidationResult validationResult = myCombo.getValidator().validate(newSdk);
          // A failed check shows the error over the combo and returns, leaving the combo's SDKs
          // unchanged.
          if (!validationResult.isOk()) {
            Messages.showErrorDialog(myCombo, validationResult.getErrorMessage(), GoBundle.message("go.settings.sdk.add.local.title"));
            return;
          }

          myCombo.addSdk(newSdk, true);
        }
      }

      // Cancelling the chooser changes nothing.
      @Override
      public void cancelled() {
      }
    });
  }
}
