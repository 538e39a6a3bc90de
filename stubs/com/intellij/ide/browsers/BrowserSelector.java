// Stand-in for the host IDE's BrowserSelector: a combo box of browsers; the empty choice means the default browser.
package com.intellij.ide.browsers;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BrowserSelector {
  private final DefaultComboBoxModel<WebBrowser> myModel = new DefaultComboBoxModel<>();
  private final JComboBox<WebBrowser> myComboBox = new JComboBox<>(myModel);

  /**
   * Starts with only the empty choice; the IDE's selector lists its configured browsers.
   */
  public BrowserSelector() {
    myModel.addElement(null);
  }

  @NotNull
  public JComponent getMainComponent() {
    return myComboBox;
  }

  @Nullable
  public WebBrowser getSelectedBrowser() {
    return (WebBrowser)myComboBox.getSelectedItem();
  }

  public void setSelectedBrowser(@Nullable WebBrowser browser) {
    if (browser != null && myModel.getIndexOf(browser) < 0) {
      myModel.addElement(browser);
    }
    myComboBox.setSelectedItem(browser);
  }
}
