package com.jetbrains.nodejs.mocha.execution;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.nodejs.settings.NodeSettingsUtil;
import com.jetbrains.nodejs.util.NodeModuleLocator;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings that Mocha configurations share: the Node.js interpreter (the plug-in's Node.js settings) and, per project,
 * the mocha package dir (the stored one, else the one node's lookup finds from the working dir).
 */
public class MochaGlobalSettingsUtil {
  private static final String MOCHA_PACKAGE_DIR = "nodejs.mocha.mocha_node_package_dir";
  private static final NodeModuleLocator MOCHA_LOCATOR = new NodeModuleLocator("mocha", "mocha");

  private MochaGlobalSettingsUtil() {
  }

  @Nullable
  public static NodeSettings getNodeSettings() {
    NodeSettings settings = NodeSettingsUtil.getSettings();
    return settings.getInterpreterPath().isEmpty() ? null : settings;
  }

  @Nullable
  public static String getNodeInterpreterPath() {
    NodeSettings settings = getNodeSettings();
    return settings != null ? settings.getInterpreterPath() : null;
  }

  public static void storeNodeInterpreterPath(@NotNull String nodeInterpreterPath) {
    NodeSettingsUtil.storeSettings(new NodeSettings(nodeInterpreterPath));
  }

  /**
   * @param workingDir where to look for mocha as node's require() does when no dir is stored; null: the project's dir
   */
  @Nullable
  public static String getMochaNodePackageDir(@NotNull Project project, @Nullable String workingDir) {
    String stored = PropertiesComponent.getInstance(project).getValue(MOCHA_PACKAGE_DIR);
    if (StringUtil.isNotEmpty(stored)) {
      return stored;
    }
    String nodePath = getNodeInterpreterPath();
    String baseDir = StringUtil.isNotEmpty(workingDir) ? workingDir : project.getBasePath();
    if (nodePath == null || baseDir == null) {
      return null;
    }
    File dir = MOCHA_LOCATOR.locateModuleDir(new File(nodePath), new File(baseDir));
    return dir != null ? dir.getAbsolutePath() : null;
  }

  public static void storeMochaPackageDir(@NotNull Project project, @NotNull String mochaPackageDir) {
    PropertiesComponent.getInstance(project).setValue(MOCHA_PACKAGE_DIR, StringUtil.nullize(mochaPackageDir));
  }
}
