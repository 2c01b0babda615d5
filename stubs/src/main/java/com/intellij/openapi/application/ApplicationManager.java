// Host stand-in (stubs/): gives the one application.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;

public class ApplicationManager {
  private static final Application ourApplication = new ApplicationImpl();

  public static Application getApplication() { return ourApplication; }
}
