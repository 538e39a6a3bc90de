// Stand-in for the host IDE's SettingsEditor: a Swing editor that resets from and applies to a settings object.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent myEditorComponent;

  protected abstract void resetEditorFrom(Settings s);

  protected abstract void applyEditorTo(Settings s) throws ConfigurationException;

  @NotNull
  protected abstract JComponent createEditor();

  @NotNull
  public final JComponent getComponent() {
    if (myEditorComponent == null) {
      myEditorComponent = createEditor();
    }
    return myEditorComponent;
  }

  public final void resetFrom(Settings s) {
    getComponent();
    resetEditorFrom(s);
  }

  public final void applyTo(Settings s) throws ConfigurationException {
    getComponent();
    applyEditorTo(s);
  }

  @Override
  public void dispose() {
  }
}
