// Host stand-in (stubs/): the description of a change of a signature, which a language's change
// signature support defines and its ChangeSignatureUsageProcessor reads.
package com.intellij.refactoring.changeSignature;

public interface ChangeInfo {
}
