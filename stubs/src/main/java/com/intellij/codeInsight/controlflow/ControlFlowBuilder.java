// Host stand-in (stubs/): builds a control-flow graph. Instructions are numbered as they are made
// and must be added in that order; each added node follows the previous one unless the flow broke
// off (return, break, ...), and pending edges (from jumps) go to the next node added.
package com.intellij.codeInsight.controlflow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ControlFlowBuilder {
  private final List<Instruction> myInstructions = new ArrayList<>();
  private final List<Instruction> myPending = new ArrayList<>();
  private Instruction myPrevInstruction;
  private int myInstructionCount;

  /** The number of the next instruction made; called by the instruction's constructor. */
  public int nextInstructionNumber() { return myInstructionCount++; }

  @NotNull public <T extends Instruction> T addNode(@NotNull T instruction) {
    if (instruction.num() != myInstructions.size()) {
      throw new IllegalStateException("Instruction " + instruction.num() + " added as " + myInstructions.size() + ": add instructions in the order they are made");
    }
    myInstructions.add(instruction);
    if (myPrevInstruction != null) addEdge(myPrevInstruction, instruction);
    for (Instruction pending : myPending) addEdge(pending, instruction);
    myPending.clear();
    myPrevInstruction = instruction;
    return instruction;
  }

  public void addEdge(@NotNull Instruction from, @NotNull Instruction to) {
    if (!from.allSucc().contains(to)) from.allSucc().add(to);
    if (!to.allPred().contains(from)) to.allPred().add(from);
  }

  /** The edge from the instruction goes to the next node added. */
  public void addPendingEdge(@NotNull Instruction from) { myPending.add(from); }

  /** The next node does not follow the current one. */
  public void flowAbrupted() { myPrevInstruction = null; }

  @Nullable public Instruction getPrevInstruction() { return myPrevInstruction; }

  public void setPrevInstruction(@Nullable Instruction instruction) { myPrevInstruction = instruction; }

  @NotNull public List<Instruction> getInstructions() { return myInstructions; }

  @NotNull public ControlFlow build() {
    Instruction[] instructions = myInstructions.toArray(Instruction.EMPTY_ARRAY);
    return () -> instructions;
  }
}
