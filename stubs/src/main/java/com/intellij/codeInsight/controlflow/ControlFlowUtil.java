// Host stand-in (stubs/): walks a control-flow graph.
package com.intellij.codeInsight.controlflow;

import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.Deque;

public class ControlFlowUtil {
  /**
   * Visits each instruction reachable from flow[start] once, depth first along the successors;
   * returns false as soon as the processor does.
   */
  public static boolean process(Instruction @NotNull [] flow, int start, @NotNull Processor<? super Instruction> processor) {
    if (start < 0 || start >= flow.length) return true;
    boolean[] visited = new boolean[flow.length];
    Deque<Instruction> stack = new ArrayDeque<>();
    stack.push(flow[start]);
    visited[start] = true;
    while (!stack.isEmpty()) {
      Instruction instruction = stack.pop();
      if (!processor.process(instruction)) return false;
      for (Instruction next : instruction.allSucc()) {
        if (!visited[next.num()]) {
          visited[next.num()] = true;
          stack.push(next);
        }
      }
    }
    return true;
  }
}
