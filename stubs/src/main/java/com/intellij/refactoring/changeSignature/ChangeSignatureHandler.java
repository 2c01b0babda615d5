// Host stand-in (stubs/): the Change Signature refactoring of a language.
package com.intellij.refactoring.changeSignature;

import com.intellij.refactoring.RefactoringActionHandler;

public interface ChangeSignatureHandler extends RefactoringActionHandler {
}
