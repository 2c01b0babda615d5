/*
 * Keeps one per-project flag, whether all of GOPATH is indexed. The platform saves it to
 * goLibraries.xml through getState and restores it through loadState, and the accessors read and
 * write that same held state object.
 */
package com.selradex.project;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * The project's library settings, kept in goLibraries.xml.
 */
@State(name = "GoLibraries", storages = @Storage("goLibraries.xml"))
public class GoProjectLibrariesService implements PersistentStateComponent<GoProjectLibrariesService.LibrariesState> {
  public static class LibrariesState {
    /**
     * All of GOPATH is indexed, not only what the project imports.
     */
    public boolean indexEntireGopath = true;
  }

  /**
   * Defaults apply until loadState runs, so a project without saved settings reads the flag as
   * true.
   */
  private LibrariesState myState = new LibrariesState();

  @NotNull
  public static GoProjectLibrariesService getInstance(@NotNull Project project) {
    return project.getService(GoProjectLibrariesService.class);
  }

  @NotNull
  @Override
  public LibrariesState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull LibrariesState state) {
    // Swaps in the loaded object, so a reference taken earlier from getState stops tracking later
    // changes.
    myState = state;
  }

  public boolean isIndexEntireGopath() {
    return myState.indexEntireGopath;
  }

  public void setIndexEntireGopath(boolean indexEntireGopath) {
    myState.indexEntireGopath = indexEntireGopath;
  }
}
