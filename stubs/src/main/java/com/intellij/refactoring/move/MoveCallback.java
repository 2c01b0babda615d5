// Host stand-in (stubs/): told when a move is done.
package com.intellij.refactoring.move;

public interface MoveCallback {
  void refactoringCompleted();
}
