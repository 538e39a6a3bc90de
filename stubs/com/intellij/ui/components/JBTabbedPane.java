// Stand-in for the host IDE's JBTabbedPane: a plain tabbed pane.
package com.intellij.ui.components;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
  public JBTabbedPane() {
  }
}
