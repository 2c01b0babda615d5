// Host stand-in (stubs/): tells reads of a variable from writes.
package com.intellij.codeInsight.highlighting;

public abstract class ReadWriteAccessDetector {
  public enum Access { Read, Write, ReadWrite }
}
