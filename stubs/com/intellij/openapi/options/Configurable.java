// Stand-in for the host IDE's Configurable: a settings page that makes its component, resets, applies.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public interface Configurable {
  String getDisplayName();

  @Nullable
  String getHelpTopic();

  @Nullable
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  void reset();

  void disposeUIResources();
}
