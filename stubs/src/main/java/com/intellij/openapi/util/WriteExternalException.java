// Host stand-in (stubs/): settings cannot be written.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
  public WriteExternalException(String message) { super(message); }
}
