// Host stand-in (stubs/): marks an inspection whose fixes a code cleanup may apply on its own.
package com.intellij.codeInspection;

public interface CleanupLocalInspectionTool {
}
