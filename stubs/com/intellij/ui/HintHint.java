// Stand-in for the host IDE's HintHint: where a hint is shown; the stand-in shows none, so it is only passed through.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Point;

public class HintHint {
  public HintHint(Component component, Point point) {
  }
}
