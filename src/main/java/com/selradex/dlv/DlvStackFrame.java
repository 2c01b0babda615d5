package com.selradex.dlv;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.XNamedValue;
import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame of a goroutine: its position, its arguments and locals, and an evaluator in its scope. A thread
 * that runs no goroutine can be read only where the program stopped ("current"), in Delve's current scope;
 * the other ones show just their position.
 */
public class DlvStackFrame extends XStackFrame {
  private final DlvDebugProcess myProcess;
  private final DlvApi.Location myLocation;
  private final long myGoroutineId;
  private final int myFrameId;
  private final String myError;

  /**
   * goroutineId: 0 for a thread without one; frameId: the index in the stack, 0 at the top; error: the error
   * the program stopped on, shown first among the frame's values.
   */
  public DlvStackFrame(@NotNull DlvDebugProcess process, @NotNull DlvApi.Location location, long goroutineId, int frameId,
                       @Nullable String error, boolean current) {
    myProcess = process;
    myLocation = location;
    myGoroutineId = scopeGoroutineId(goroutineId, current);
    myFrameId = frameId;
    myError = error;
  }

  /**
   * The goroutine of Delve's scope; for a thread without one, -1 (Delve's current scope) when the program
   * stopped in it, else 0: none.
   */
  static long scopeGoroutineId(long goroutineId, boolean current) {
    return goroutineId != 0 || !current ? goroutineId : -1;
  }

  @NotNull
  public DlvApi.Location getLocation() {
    return myLocation;
  }

  @Nullable
  @Override
  public XSourcePosition getSourcePosition() {
    VirtualFile file = myProcess.findFile(myLocation);
    return XDebuggerUtil.getInstance().createPosition(file, myLocation.line - 1);
  }

  @Nullable
  @Override
  public XDebuggerEvaluator getEvaluator() {
    return myGoroutineId != 0 ? new DlvExpressionEvaluator(myProcess, myLocation, myFrameId, myGoroutineId) : null;
  }

  @Override
  public void customizePresentation(@NotNull StringBuilder text) {
    String file = myLocation.file != null ? myLocation.file.substring(myLocation.file.lastIndexOf('/') + 1) : "?";
    text.append(myLocation.function != null ? myLocation.function.name : "?").append(' ').append(file).append(':').append(myLocation.line);
  }

  /** The error first, then the arguments and the locals. */
  @Override
  public void computeChildren(@NotNull XCompositeNode node) {
    XValueChildrenList children = new XValueChildrenList();
    if (myError != null) children.add(new ErrorValue(myError));
    if (myGoroutineId == 0) {
      node.addChildren(children, true);
      return;
    }
    DlvRequest.DlvLoadConfig config = new DlvRequest.DlvLoadConfig();
    List<DlvApi.Variable> variables = new ArrayList<>();
    myProcess.send(new DlvRequest.ListFunctionArgs(myFrameId, myGoroutineId, config))
      .thenAsync(args -> {
        variables.addAll(args);
        return myProcess.send(new DlvRequest.ListLocalVars(myFrameId, myGoroutineId, config));
      })
      .onSuccess(locals -> {
        variables.addAll(locals);
        for (DlvApi.Variable variable : variables) {
          children.add(new DlvXValue(myProcess, variable.name, variable, myFrameId, myGoroutineId));
        }
        node.addChildren(children, true);
      })
      .onError(t -> node.setErrorMessage(String.valueOf(t.getMessage())));
  }

  private static final class ErrorValue extends XNamedValue {
    private final String myMessage;

    ErrorValue(@NotNull String message) {
      super("error");
      myMessage = message;
    }

    @Override
    public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
      node.setPresentation(null, "error", myMessage, false);
    }
  }
}
