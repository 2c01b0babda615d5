/*
 * Defines the Go language under the id "go", shown as "Go", through one shared instance.
 */
package com.selradex;

import com.intellij.lang.Language;

public class GoLanguage extends Language {
  public static final GoLanguage INSTANCE = new GoLanguage();

  private GoLanguage() {
    super("go");
  }

  @Override
  public String getDisplayName() {
    return "Go";
  }
}
