// Stand-in for the host IDE's LookupElement: an item of the completion list.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public abstract class LookupElement {
  /** The text the item inserts. */
  @NotNull
  public abstract String getLookupString();

  /** What the item stands for, e.g. for its documentation. */
  @NotNull
  public Object getObject() {
    return this;
  }

  /** How the list shows the item. */
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }
}
