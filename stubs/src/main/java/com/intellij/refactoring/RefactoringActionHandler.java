// Host stand-in (stubs/): runs a refactoring (signature-only piece of the ci branch).
package com.intellij.refactoring;

public interface RefactoringActionHandler {
}
