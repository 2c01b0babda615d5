// Host stand-in (stubs/): numbers control-flow instructions as they are made.
package com.intellij.codeInsight.controlflow;

public class ControlFlowBuilder {
  private int myInstructionCount;

  /** The number of the next instruction made; called by the instruction's constructor. */
  public int nextInstructionNumber() { return myInstructionCount++; }
}
