// Host stand-in (stubs/): runs change signature (signature-only piece of the ci branch).
package com.intellij.refactoring.changeSignature;

import com.intellij.refactoring.RefactoringActionHandler;

public interface ChangeSignatureHandler extends RefactoringActionHandler {
}
