/*
 * Extends the base Node.js filter so that each file name it resolves is looked up among the
 * project's Node core module files, through a manager fetched once at construction and reused for
 * every lookup.
 */
package com.jetbrains.nodejs.run;

import com.intellij.javascript.nodejs.BaseNodeJSFilter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.nodejs.library.NodeCoreModulesManager;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ComponentNotRegistered")
public class NodeJSFilter extends BaseNodeJSFilter {

  private final NodeCoreModulesManager myCoreModuleManager;

  public NodeJSFilter(Project project) {
    this(project, false);
  }

  public NodeJSFilter(Project project, boolean useOnlyBasicPatterns) {
    super(project, useOnlyBasicPatterns);
    myCoreModuleManager = NodeCoreModulesManager.getInstance(project);
  }


  @Override
  protected VirtualFile findVirtualFile(@NotNull String fileName) {
    // Only the last extension is dropped before lookup, so "fs.js" is looked up as "fs" and
    // "a.b.js" as "a.b".
    String nameWithoutExtension = FileUtilRt.getNameWithoutExtension(fileName);
    return myCoreModuleManager.findCoreModuleFileByName(nameWithoutExtension, null);
  }
}
