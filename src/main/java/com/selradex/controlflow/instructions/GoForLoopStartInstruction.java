/*
 * Marks where a for loop begins and finds which of its predecessors jump back into it.
 */
package com.selradex.controlflow.instructions;

import com.selradex.controlflow.GoControlFlowUtil;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GoForLoopStartInstruction extends GoInstruction {

  public GoForLoopStartInstruction(@NotNull ControlFlowBuilder builder) {
    super(builder, null);
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    return "[loop start]";
  }

  @NotNull
  public Collection<Instruction> bodyExitInstructions() {
    // Keeps predecessors numbered above this one: with the start at 4 and predecessors 3 and 9,
    // only 9, a backward jump, is returned.
    return ContainerUtil.filter(allPred(), instruction -> {
      return GoControlFlowUtil.isBackEdge(instruction, this);
    });
  }
}
