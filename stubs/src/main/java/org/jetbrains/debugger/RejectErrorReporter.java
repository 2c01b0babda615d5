// Host stand-in (stubs/): reports a rejected promise to the session as an error.
package org.jetbrains.debugger;

import com.intellij.xdebugger.XDebugSession;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

public class RejectErrorReporter implements Consumer<Throwable> {
  private final XDebugSession mySession;
  private final String myDescription;

  public RejectErrorReporter(@NotNull XDebugSession session, @Nullable String description) {
    mySession = session;
    myDescription = description;
  }

  @Override
  public void accept(Throwable error) {
    String message = error != null ? error.getMessage() : null;
    mySession.reportError(myDescription == null ? String.valueOf(message) : myDescription + (message != null ? ": " + message : ""));
  }
}
