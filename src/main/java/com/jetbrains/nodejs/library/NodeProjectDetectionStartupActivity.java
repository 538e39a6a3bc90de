/*
 * When a project opens, registers search aliases for the Node.js settings page and then starts
 * Node.js dependency detection, which may show a notification.
 */
package com.jetbrains.nodejs.library;

import com.intellij.ide.ui.search.SearchableOptionsRegistrar;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.jetbrains.nodejs.NodeJSBundle;

import org.jetbrains.annotations.NotNull;

public class NodeProjectDetectionStartupActivity implements StartupActivity {

  public void runActivity(@NotNull Project project) {
    SearchableOptionsRegistrar registrar = SearchableOptionsRegistrar.getInstance();
    // Each alias is registered against the "settings.nodejs" page with its localized name, so
    // searching settings for any of these words finds the page.
    String[] aliases = {"nodejs", "node.js", "npm"};

    for (String alias : aliases) {
      registrar.addOption(alias, null, alias, "settings.nodejs", NodeJSBundle.message("settings.nodejs.name"));
    }

    NodeDependenciesManager.getInstance(project).showNotificationIfNeeded();
  }
}
