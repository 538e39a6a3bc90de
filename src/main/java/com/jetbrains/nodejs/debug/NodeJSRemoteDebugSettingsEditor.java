/*
 * A Swing form with a host text field and a port field that copies values between the form and a
 * NodeJSRemoteDebugConfiguration. resetEditorFrom fills the fields from the configuration, and
 * applyEditorTo writes them back.
 */
package com.jetbrains.nodejs.debug;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.ui.PortField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class NodeJSRemoteDebugSettingsEditor extends SettingsEditor<NodeJSRemoteDebugConfiguration> {
  private final JTextField hostField;
  private final PortField portField;

  public NodeJSRemoteDebugSettingsEditor() {
    hostField = new JTextField();
    // Starts at 5858, the same default as the configuration's state bean.
    portField = new PortField(5858);
  }

  @Override
  protected void resetEditorFrom(final NodeJSRemoteDebugConfiguration configuration) {
    hostField.setText(configuration.getHost());
    // computeDebugPort returns the stored port, so this shows the saved value.
    portField.setNumber(configuration.computeDebugPort());
  }

  @Override
  protected void applyEditorTo(final NodeJSRemoteDebugConfiguration configuration) throws ConfigurationException {
    // The host text is copied exactly as typed, including empty text.
    configuration.setHost(hostField.getText());
    try {
      // If reading the number throws NumberFormatException, the port keeps its previous value
      // while the host change above is still applied.
      configuration.setPort(portField.getNumber());
    }
    catch (NumberFormatException ignore) {
    }
  }

  @NotNull
  protected JComponent createEditor() {
    // The ampersands mark H and P as mnemonic letters for the two labels.
    return FormBuilder.createFormBuilder()
      .addLabeledComponent("&Host:", hostField)
      .addLabeledComponent("&Port:", portField)
      .getPanel();
  }
}
