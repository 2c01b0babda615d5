/*
 * Lets the user add a locally installed Go SDK to a chooser combo. A directory chooser opens at
 * the combo's current SDK home, or at a suggested directory when that home cannot be found. The
 * first chosen path is turned into an SDK and checked with the combo's validator. A failed check
 * shows an error dialog; a passing check adds the SDK to the combo.
 */
package com.selradex.sdk.local;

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
    super("Local...");
    myCombo = combo;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    perform();
  }

  public void perform() {

    // Turns the current SDK home path into a URL and looks it up in the virtual file system; a
    // home that no longer exists yields null.
    VirtualFile idePath = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(myCombo.getSdk().getHomePath()));
    VirtualFile sdkHome = idePath != null ? idePath : GoSdkUtil.suggestSdkDirectory();

    FileChooser.chooseFiles(new GoSdkType().getHomeChooserDescriptor(), null, myCombo, sdkHome, new FileChooser.FileChooserConsumer() {
      @Override
      public void consume(List<VirtualFile> selectedFiles) {
        // Only the first selected file is used; a path that is not recognised as an SDK gives
        // GoSdk.NULL and the selection is silently ignored.
        GoSdk sdk = GoSdk.fromHomePath(selectedFiles.get(0).getPath());
        if (sdk != GoSdk.NULL) {
          ValidationResult validationResult = myCombo.getValidator().validate(sdk);
          if (!validationResult.isOk()) {
            Messages
              .showErrorDialog(myCombo, validationResult.getErrorMessage(), "Select Home Directory for Go SDK");
            return;
          }
          myCombo.addSdk(sdk, true);
        }
      }

      // Cancelling the chooser leaves the combo unchanged.
      @Override
      public void cancelled() {
      }
    });
  }
}
