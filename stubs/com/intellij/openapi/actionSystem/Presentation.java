// Stand-in for the host IDE's Presentation: how an action shows where it is invoked: text, icon, enabled or not.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation implements Cloneable {
  String myText;
  Icon myIcon;
  private boolean myEnabled = true;

  public String getText() {
    return myText;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  @Override
  public Presentation clone() {
    try {
      return (Presentation)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
