/*
 * Extraction choice named after the receiver, so a receiver (s *Server) shows "Method of *Server";
 * without a type the whole receiver text is shown.
 */
package com.selradex.refactor.introduce;

import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoType;
import com.intellij.refactoring.introduce.IntroduceTarget;
import org.jetbrains.annotations.NotNull;

/** Extracting into a method of the receiver's type. */
class GoMethodIntroduceTarget implements IntroduceTarget {
  @NotNull private final GoReceiver myReceiver;

  GoMethodIntroduceTarget(@NotNull GoReceiver receiver) {
    myReceiver = receiver;
  }

  @NotNull
  @Override
  public String render() {
    GoType type = myReceiver.getType();
    return "Method of " + (type != null ? type.getText() : myReceiver.getText());
  }
}
