// Host stand-in (stubs/): what the IDE shows for a run: its console, process and name.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/**
 * Unlike the platform's descriptor, this one is not Disposable and keeps only these four values,
 * with no icon or tab content.
 */
public class RunContentDescriptor {
  private final ExecutionConsole myExecutionConsole;
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;
  private final String myDisplayName;

  public RunContentDescriptor(@Nullable ExecutionConsole executionConsole, @Nullable ProcessHandler processHandler,
                              @Nullable JComponent component, String displayName) {
    myExecutionConsole = executionConsole;
    myProcessHandler = processHandler;
    myComponent = component;
    myDisplayName = displayName;
  }

  @Nullable public ExecutionConsole getExecutionConsole() { return myExecutionConsole; }

  @Nullable public ProcessHandler getProcessHandler() { return myProcessHandler; }

  @Nullable public JComponent getComponent() { return myComponent; }

  public String getDisplayName() { return myDisplayName; }
}
