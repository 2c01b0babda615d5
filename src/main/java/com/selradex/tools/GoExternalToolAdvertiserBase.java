/*
 * Base for advertisers that react to file-system changes in a project: start subscribes this
 * object to VFS change events on the project's message bus, stop disconnects it, and subclasses
 * implement after to handle each batch of events.
 */
package com.selradex.tools;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.messages.MessageBusConnection;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoExternalToolAdvertiserBase implements GoExternalToolAdvertiser, BulkFileListener {
  @NotNull protected final Project myProject;
  @Nullable private MessageBusConnection myVfsChangesConnection;

  public GoExternalToolAdvertiserBase(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public void start() {
    // A repeated start is a no-op; the connection is parented to the project, so it is disposed
    // with the project even if stop is never called.
    if (myVfsChangesConnection == null) {
      myVfsChangesConnection = myProject.getMessageBus().connect(myProject);
      myVfsChangesConnection.subscribe(VirtualFileManager.VFS_CHANGES, this);
    }
  }

  @Override
  public void stop() {
    if (myVfsChangesConnection != null) {
      myVfsChangesConnection.disconnect();
      // Cleared so a later start can subscribe again.
      myVfsChangesConnection = null;
    }
  }

  @Override
  public abstract void after(@NotNull List<? extends VFileEvent> events);
}
