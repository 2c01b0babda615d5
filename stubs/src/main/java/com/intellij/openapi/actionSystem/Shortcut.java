// Host stand-in (stubs/): a shortcut of an action.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
