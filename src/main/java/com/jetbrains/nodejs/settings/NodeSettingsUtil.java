/*
 * Stores and reads the Node.js interpreter settings in the application-wide PropertiesComponent,
 * keyed by the two private property names. getSettings builds a NodeSettings from the stored path,
 * or from a node found on PATH when none is stored. It caches the result in a volatile static
 * field, and storeSettings clears that cache. The interpreter version is stored separately through
 * its own getter and setter. showDialog opens the settings configurable in a standalone editor.
 */
package com.jetbrains.nodejs.settings;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.ide.actions.ShowSettingsUtilImpl;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.NodeDetectionUtil;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeSettingsUtil {

  /**
   * On Windows npm is a batch script, so the PATH lookup has to search for the .cmd name.
   */
  public static final String NPM_EXE_FILE_BASE_NAME = SystemInfo.isWindows ? "npm.cmd" : "npm";

  private static final String NODEJS_INTERPRETER_PATH = "nodejs_interpreter_path";
  private static final String NODEJS_INTERPRETER_VERSION = "nodejs_interpreter_version";

  /**
   * Holds the last built settings, and null means they must be rebuilt. It is volatile so that a
   * reset made by storeSettings on one thread is seen by getSettings on another.
   */
  private static volatile NodeSettings CURRENT = null;

  private NodeSettingsUtil() {
  }

  public static void storeSettings(@NotNull NodeSettings settings) {
    PropertiesComponent component = PropertiesComponent.getInstance();
    component.setValue(NODEJS_INTERPRETER_PATH, settings.getInterpreterPath());
    // Drops the cache so the next getSettings rereads the stored path. The stored version is not
    // touched here.
    CURRENT = null;
  }

  @NotNull
  public static NodeSettings getSettings() {
    // The volatile field is read once into a local so that the null check and the return see the
    // same object.
    NodeSettings current = CURRENT;
    if (current != null) {
      return current;
    }
    PropertiesComponent component = PropertiesComponent.getInstance();
    String path = component.getValue(NODEJS_INTERPRETER_PATH);
    // When no path is stored or it is empty, the first node executable on PATH is used. If none is
    // found, path stays null and becomes "" below. The PATH result is cached as well, so later
    // PATH changes go unseen until storeSettings clears the cache.
    if (StringUtil.isEmpty(path)) {
      File file = PathEnvironmentVariableUtil.findInPath(NodeDetectionUtil.NODE_INTERPRETER_BASE_NAME);
      if (file != null) {
        path = file.getAbsolutePath();
      }
    }
    current = new NodeSettings(StringUtil.notNullize(path));
    CURRENT = current;
    return current;
  }

  /**
   * @return either NPM executable or null if can't guess
   */
  @Nullable
  public static File guessNpmExecutableFile() {
    return PathEnvironmentVariableUtil.findInPath(NPM_EXE_FILE_BASE_NAME);
  }

  public static String getCoreLibraryName(@NotNull String nodejsVersion) {
    // For example, version "6.9.1" gives "Node.js 6.9.1 Core Modules".
    return "Node.js " + nodejsVersion + " Core Modules";
  }

  public static void showDialog(@NotNull Project project, @Nullable VirtualFile requestor) {
    NodeSettingsConfigurable configurable = new NodeSettingsConfigurable(project, requestor, true);
    // The dimension key is derived from the configurable, so the editor's size is remembered for
    // this settings page.
    String dimensionKey = ShowSettingsUtilImpl.createDimensionKey(configurable);
    SingleConfigurableEditor editor = new SingleConfigurableEditor(project, configurable, dimensionKey, false);
    editor.show();
  }

  @Nullable
  public static String getConfiguredInterpreterVersion() {
    PropertiesComponent component = PropertiesComponent.getInstance();
    String version = component.getValue(NODEJS_INTERPRETER_VERSION);
    // An empty stored value is reported as null, so callers see a single "unset" state.
    return StringUtil.isNotEmpty(version) ? version : null;
  }

  public static void setConfiguredInterpreterVersion(@NotNull String interpreterVersion) {
    PropertiesComponent component = PropertiesComponent.getInstance();
    component.setValue(NODEJS_INTERPRETER_VERSION, interpreterVersion);
  }

}
