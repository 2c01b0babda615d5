/*
 * One shared extraction choice shown as "Function"; the private constructor leaves INSTANCE as the
 * only object.
 */
package com.selradex.refactor.introduce;

import com.intellij.refactoring.introduce.IntroduceTarget;
import org.jetbrains.annotations.NotNull;

/** Extracting into a function. */
final class GoFunctionIntroduceTarget implements IntroduceTarget {
  static final GoFunctionIntroduceTarget INSTANCE = new GoFunctionIntroduceTarget();

  private GoFunctionIntroduceTarget() {}

  @NotNull
  @Override
  public String render() {
    return "Function";
  }
}
