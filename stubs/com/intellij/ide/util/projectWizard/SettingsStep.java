// Stand-in for the host IDE's SettingsStep: the wizard page a generator's peer adds its fields to.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface SettingsStep {
  void addSettingsField(@NotNull String label, @NotNull JComponent field);

  void addSettingsComponent(@NotNull JComponent component);
}
