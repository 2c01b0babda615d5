// Host stand-in (stubs/): marks an action or extension that works while indexes are built.
package com.intellij.openapi.project;

public interface DumbAware {
}
