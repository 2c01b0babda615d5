package com.selradex.controlflow;

import com.selradex.controlflow.instructions.GoForLoopBranchInstruction;
import com.selradex.controlflow.instructions.GoForLoopStartInstruction;
import com.selradex.controlflow.instructions.GoInstruction;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GoControlFlowTest {
  /** for cond { body }; then a statement after a return: the body jumps back, the statement is unreachable. */
  @Test
  void loopBodyExitsAreBackEdgesAndCodeAfterAbruptFlowIsUnreachable() {
    ControlFlowBuilder builder = new ControlFlowBuilder();
    builder.addNode(new GoInstruction(builder, null));
    GoForLoopStartInstruction start = builder.addNode(new GoForLoopStartInstruction(builder));
    GoForLoopBranchInstruction body = builder.addNode(new GoForLoopBranchInstruction(builder, true, null, start));
    builder.addEdge(body, start);
    GoForLoopBranchInstruction exit = new GoForLoopBranchInstruction(builder, false, null, start);
    builder.flowAbrupted();
    builder.addPendingEdge(start);
    builder.addNode(exit);
    assertEquals(List.of(body), List.copyOf(start.bodyExitInstructions()));
    assertFalse(GoControlFlowUtil.hasUnreachableInstructions(builder.build()));
    builder.flowAbrupted();
    builder.addNode(new GoInstruction(builder, null));
    assertTrue(GoControlFlowUtil.hasUnreachableInstructions(builder.build()));
  }
}
