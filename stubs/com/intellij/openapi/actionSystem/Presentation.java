// Stand-in for the host IDE's Presentation: how an action shows where it is invoked: enabled or not.
package com.intellij.openapi.actionSystem;

public class Presentation {
  private boolean myEnabled = true;

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }
}
