// Host stand-in (stubs/): stored settings cannot be read.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
  public InvalidDataException(String message) { super(message); }
}
