// Host stand-in (stubs/): thrown when an element no longer in a file is asked for its file or project.
package com.intellij.psi;

public class PsiInvalidElementAccessException extends RuntimeException {
  public PsiInvalidElementAccessException(PsiElement element, String message) {
    super(message + ": " + element);
  }
}
