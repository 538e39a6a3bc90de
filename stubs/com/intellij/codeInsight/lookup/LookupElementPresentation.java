// Stand-in for the host IDE's LookupElementPresentation: how a completion item shows: its text and its type text.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.Nullable;

public class LookupElementPresentation {
  private String myItemText;
  private String myTypeText;
  private boolean myTypeGrayed;

  public void setItemText(@Nullable String text) {
    myItemText = text;
  }

  @Nullable
  public String getItemText() {
    return myItemText;
  }

  public void setTypeText(@Nullable String text) {
    myTypeText = text;
  }

  @Nullable
  public String getTypeText() {
    return myTypeText;
  }

  public void setTypeGrayed(boolean grayed) {
    myTypeGrayed = grayed;
  }
}
