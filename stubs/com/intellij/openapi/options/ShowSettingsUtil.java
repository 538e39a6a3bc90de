// Stand-in for the host IDE's ShowSettingsUtil: edits one settings page in a modal dialog.
package com.intellij.openapi.options;

import com.intellij.ide.actions.ShowSettingsUtilImpl;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();

  @NotNull
  public static ShowSettingsUtil getInstance() {
    return ourInstance;
  }

  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
    SingleConfigurableEditor editor =
      new SingleConfigurableEditor(project, configurable, ShowSettingsUtilImpl.createDimensionKey(configurable), false);
    editor.show();
    return editor.isOK();
  }
}
