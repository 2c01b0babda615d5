/*
 * Registers .go files as a file type of the Go language, named "Go" with the blank GoIcons.ICON,
 * through one shared instance tied to GoLanguage.INSTANCE.
 */
package com.selradex;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class GoFileType extends LanguageFileType {
  /**
   * This is the only instance, since the constructor is private.
   */
  public static final GoFileType INSTANCE = new GoFileType();

  private GoFileType() {
    super(GoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return "Go";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Go files";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "go";
  }

  @Override
  public Icon getIcon() {
    return GoIcons.ICON;
  }
}
