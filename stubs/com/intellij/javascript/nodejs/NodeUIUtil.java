// Stand-in for the host IDE's NodeUIUtil: the Node.js interpreter field, its history the interpreters found on this machine.
package com.intellij.javascript.nodejs;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeUIUtil {
  private static final String[] USUAL_DIRS = {"/usr/local/bin", "/usr/bin", "/opt/homebrew/bin"};

  private NodeUIUtil() {
  }

  @NotNull
  public static TextFieldWithHistoryWithBrowseButton createNodeInterpreterTextField(@Nullable Project project) {
    TextFieldWithHistoryWithBrowseButton field = new TextFieldWithHistoryWithBrowseButton();
    field.getChildComponent().setHistory(detectInterpreterPaths());
    field.addBrowseFolderListener("Select Node.js Interpreter", null, project,
                                  FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor(),
                                  TextComponentAccessor.TEXT_FIELD_WITH_HISTORY_WHOLE_TEXT);
    return field;
  }

  /** node on PATH first, then node in the usual install folders. */
  @NotNull
  private static List<String> detectInterpreterPaths() {
    List<String> paths = new ArrayList<String>();
    File onPath = PathEnvironmentVariableUtil.findInPath(NodeDetectionUtil.NODE_INTERPRETER_BASE_NAME);
    if (onPath != null) {
      paths.add(onPath.getAbsolutePath());
    }
    for (String dir : USUAL_DIRS) {
      File file = new File(dir, NodeDetectionUtil.NODE_INTERPRETER_BASE_NAME);
      if (file.isFile() && file.canExecute() && !paths.contains(file.getAbsolutePath())) {
        paths.add(file.getAbsolutePath());
      }
    }
    return paths;
  }
}
