// Stand-in for the host IDE's StartBrowserPanel: "after launch" check box, browser, URL and "with JavaScript debugger".
package com.intellij.ide.browsers;

import com.intellij.openapi.util.text.StringUtil;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StartBrowserPanel {
  private final JCheckBox myStartBrowserCheckBox = new JCheckBox("After launch");
  private final BrowserSelector myBrowserSelector = new BrowserSelector();
  private final JTextField myUrlField = new JTextField(30);
  private final JCheckBox myStartJavaScriptDebuggerCheckBox = new JCheckBox("with JavaScript debugger");
  private final JPanel myRoot = new JPanel();

  public StartBrowserPanel() {
    JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
    top.add(myStartBrowserCheckBox);
    top.add(myBrowserSelector.getMainComponent());
    top.add(myStartJavaScriptDebuggerCheckBox);
    JPanel url = new JPanel(new FlowLayout(FlowLayout.LEFT));
    url.add(new JLabel("URL:"));
    url.add(myUrlField);
    myRoot.setLayout(new BoxLayout(myRoot, BoxLayout.Y_AXIS));
    myRoot.add(top);
    myRoot.add(url);
  }

  @NotNull
  public JComponent getComponent() {
    return myRoot;
  }

  public boolean isSelected() {
    return myStartBrowserCheckBox.isSelected();
  }

  public void setSelected(boolean selected) {
    myStartBrowserCheckBox.setSelected(selected);
  }

  @NotNull
  public BrowserSelector getBrowserSelector() {
    return myBrowserSelector;
  }

  @NotNull
  public JCheckBox getStartJavaScriptDebuggerCheckBox() {
    return myStartJavaScriptDebuggerCheckBox;
  }

  @Nullable
  public String getUrl() {
    return StringUtil.nullize(myUrlField.getText());
  }

  public void setUrl(@Nullable String url) {
    myUrlField.setText(url);
  }
}
