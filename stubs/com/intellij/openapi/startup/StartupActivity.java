// Stand-in for the host IDE's StartupActivity: work registered at com.intellij.postStartupActivity, run for each project the project manager opens.
package com.intellij.openapi.startup;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface StartupActivity {
  ExtensionPointName<StartupActivity> POST_STARTUP_ACTIVITY = ExtensionPointName.create("com.intellij.postStartupActivity");

  void runActivity(@NotNull Project project);
}
