// Host stand-in (stubs/): shows and cancels the progress of a task (signature-only piece of the ci
// branch; the full one comes with the progress stand-in).
package com.intellij.openapi.progress;

public interface ProgressIndicator {
}
