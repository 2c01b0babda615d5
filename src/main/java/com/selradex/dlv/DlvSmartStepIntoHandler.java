package com.selradex.dlv;

import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant;
import com.selradex.psi.GoCallExpr;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart step into: offers the calls on the line where the program stopped and steps into the chosen one.
 */
public class DlvSmartStepIntoHandler extends XSmartStepIntoHandler<DlvSmartStepIntoHandler.CallVariant> {
  private final XDebugSession mySession;

  public DlvSmartStepIntoHandler(@NotNull XDebugSession session) {
    mySession = session;
  }

  /** A call on the line: its callee as written ("fmt.Println", "p.String") and the function's own name. */
  public static final class CallVariant extends XSmartStepIntoVariant {
    private final String myText;
    private final String myFunctionName;

    CallVariant(@NotNull String text) {
      myText = text;
      myFunctionName = text.substring(text.lastIndexOf('.') + 1);
    }

    @NotNull
    @Override
    public String getText() {
      return myText;
    }
  }

  /** The calls that start on the position's line, in the order they are written. */
  @NotNull
  @Override
  public List<CallVariant> computeSmartStepVariants(@NotNull XSourcePosition position) {
    return ReadAction.compute(() -> {
      List<CallVariant> variants = new ArrayList<>();
      PsiFile file = PsiManager.getInstance(mySession.getProject()).findFile(position.getFile());
      if (file == null) return variants;
      String text = file.getText();
      int lineStart = position.getOffset();
      int lineEnd = text.indexOf('\n', lineStart);
      lineEnd = lineEnd < 0 ? text.length() : lineEnd;
      for (GoCallExpr call : PsiTreeUtil.findChildrenOfType(file, GoCallExpr.class)) {
        int offset = call.getTextRange().getStartOffset();
        if (offset >= lineStart && offset < lineEnd && call.getExpression() != null) variants.add(new CallVariant(call.getExpression().getText()));
      }
      return variants;
    });
  }

  @Override
  public void startStepInto(@NotNull CallVariant variant) {
    DlvDebugProcess process = ObjectUtils.tryCast(mySession.getDebugProcess(), DlvDebugProcess.class);
    if (process != null) process.getSmartStepInto().stepInto(variant.myFunctionName);
  }
}
