// Stand-in for the host IDE's ShowSettingsUtilImpl: the key under which a settings dialog's size would be kept.
package com.intellij.ide.actions;

import com.intellij.openapi.options.Configurable;

import org.jetbrains.annotations.NotNull;

public class ShowSettingsUtilImpl {
  private ShowSettingsUtilImpl() {
  }

  @NotNull
  public static String createDimensionKey(@NotNull Configurable configurable) {
    String displayName = configurable.getDisplayName();
    return "#" + (displayName == null ? configurable.getClass().getName() : displayName.replace('\n', '_').replace(' ', '_'));
  }
}
