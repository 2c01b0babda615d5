/*
 * Steps through a ControlFlow's instructions by array position, starting at zero; setNext jumps so
 * the following next() resumes at a chosen instruction, relying on num() matching that position.
 */
package com.selradex.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public class GoControlFlowIterator implements Iterator<Instruction> {
  private final ControlFlow myControlFlow;
  private int myCurrentIndex;

  public GoControlFlowIterator(@NotNull ControlFlow flow) {
    myControlFlow = flow;
  }

  @Override
  public boolean hasNext() {
    // Reads the length from the flow on every call instead of caching it.
    return myCurrentIndex < myControlFlow.getInstructions().length;
  }

  @Override
  public Instruction next() {
    if (!hasNext()) throw new NoSuchElementException();
    return myControlFlow.getInstructions()[myCurrentIndex++];
  }

  public void setNext(@NotNull Instruction instruction) {
    myCurrentIndex = instruction.num();
  }

  int getCurrentIndex() {
    return myCurrentIndex;
  }
}
