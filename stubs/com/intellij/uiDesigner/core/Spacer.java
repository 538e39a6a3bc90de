// Stand-in for the host IDE's Spacer: an empty component that takes up the growing space of a grid.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
  public Spacer() {
  }
}
