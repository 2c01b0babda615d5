/*
 * Static helpers over a built control flow: a reachability check and a test for edges that go
 * backward in instruction order.
 */
package com.selradex.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoControlFlowUtil {
  public static boolean hasUnreachableInstructions(@NotNull ControlFlow controlFlow) {
    Instruction[] allInstructions = controlFlow.getInstructions();
    final Set<Instruction> reachable = new HashSet<>();
    // Walks successors from instruction 0 and records each one visited; returning true keeps the
    // walk going.
    ControlFlowUtil.process(allInstructions, 0, instruction -> {
      reachable.add(instruction);
      return true;
    });
    for (Instruction instruction : allInstructions) {
      if (!reachable.contains(instruction)) return true;
    }
    return false;
  }

  public static boolean isBackEdge(@NotNull Instruction start, @NotNull Instruction end) {
    // An edge from 7 to 3 is backward; an instruction pointing at itself is not.
    return start.num() > end.num();
  }
}
