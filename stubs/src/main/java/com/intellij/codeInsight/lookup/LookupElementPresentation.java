// Host stand-in (stubs/): how a completion item is shown: item, tail and type texts, icon, strike-out.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class LookupElementPresentation {
  private String myItemText;
  private String myTailText;
  private boolean myTailGrayed;
  private String myTypeText;
  private boolean myTypeGrayed;
  private Icon myIcon;
  private boolean myStrikeout;

  /** Headless every presentation is rendered to be shown (printed), never only measured. */
  public boolean isReal() { return true; }

  public void setItemText(@Nullable String text) { myItemText = text; }
  public void setTailText(@Nullable String text, boolean grayed) { myTailText = text; myTailGrayed = grayed; }
  public void setTypeText(@Nullable String text) { myTypeText = text; }
  public void setTypeGrayed(boolean grayed) { myTypeGrayed = grayed; }
  public void setIcon(@Nullable Icon icon) { myIcon = icon; }
  public void setStrikeout(boolean strikeout) { myStrikeout = strikeout; }

  @Nullable public String getItemText() { return myItemText; }
  @Nullable public String getTailText() { return myTailText; }
  public boolean isTailGrayed() { return myTailGrayed; }
  @Nullable public String getTypeText() { return myTypeText; }
  public boolean isTypeGrayed() { return myTypeGrayed; }
  @Nullable public Icon getIcon() { return myIcon; }
  public boolean isStrikeout() { return myStrikeout; }
}
