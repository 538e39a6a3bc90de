/*
 * Project-level service that answers two questions about Node.js `require` names: which modules a
 * file can see, and which file a given name resolves to. Both paths consult the project's core
 * module list first and then hand off to `NodeModuleSearchUtil` with the global Node settings.
 * Resolution also passes the NODE_PATH folders kept by a per-instance `NodePathManager`, whose
 * cached result stays in use until `dropNodePathCache` is called.
 */
package com.jetbrains.nodejs;

import com.google.common.collect.Maps;
import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.nodejs.codeInsight.NodePathManager;
import com.jetbrains.nodejs.library.NodeCoreModulesManager;
import com.jetbrains.nodejs.settings.NodeSettingsUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeModuleManager {
  @NotNull
  private final Project myProject;
  @NotNull
  private final NodePathManager myNodePathManager;

  public NodeModuleManager(@NotNull Project project) {
    myProject = project;
    // Each service instance owns its own path manager, so the cached NODE_PATH folders live as
    // long as this service.
    myNodePathManager = new NodePathManager(project);
  }

  @NotNull
  public static NodeModuleManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NodeModuleManager.class);
  }

  /**
   * Returns the modules visible from {@code requester}, core modules included.
   *
   * @param requester file the modules are looked up from, or {@code null}
   * @return Collection of modules visible from {@code requester}
   */
  @NotNull
  public Collection<CompletionModuleInfo> collectVisibleNodeModules(@Nullable VirtualFile requester) {
    NodeCoreModulesManager coreModulesManager = NodeCoreModulesManager.getInstance(myProject);
    Collection<String> coreModuleNames = coreModulesManager.listCoreModuleNames();
    // Keyed by module name, with core modules entered first and a null file, then handed to the
    // search below, which fills the same map.
    Map<String, CompletionModuleInfo> modules = Maps.newHashMapWithExpectedSize(coreModuleNames.size());
    for (String coreModuleName: coreModuleNames) {
      modules.put(coreModuleName, new CompletionModuleInfo(coreModuleName, null, ModuleType.CORE_MODULE));
    }

    NodeModuleSearchUtil.collectVisibleNodeModules(modules, requester, NodeSettingsUtil.getSettings());
    //noinspection ConstantConditions
    return modules.values();
  }

  @Nullable
  public ResolvedModuleInfo resolveModule(@NotNull String requiredModuleName,
                                          @Nullable VirtualFile requester) {
    NodeCoreModulesManager nodeCoreModulesManager = NodeCoreModulesManager.getInstance(myProject);

    VirtualFile resolvedModuleFile = nodeCoreModulesManager.findCoreModuleFileByName(requiredModuleName, requester);
    // A core module match wins, so a same-named package on disk is never searched for.
    if (resolvedModuleFile != null) {
      return new ResolvedModuleInfo(resolvedModuleFile, ModuleType.CORE_MODULE);
    }
    // Comes from the manager's cache; call `dropNodePathCache` after NODE_PATH changes.
    List<VirtualFile> nodePathFolders = myNodePathManager.getNodePaths();
    return NodeModuleSearchUtil.resolveModule(requiredModuleName, requester, NodeSettingsUtil.getSettings(), nodePathFolders);
  }

  public static boolean isFileModuleRequired(@NotNull String requiredModuleName) {
    // Only absolute or dot-relative paths count: "./a" and "../a" give true, while "a", ".a" and
    // "" give false.
    return requiredModuleName.startsWith("/") || requiredModuleName.startsWith("./") || requiredModuleName.startsWith("../");
  }

  public void dropNodePathCache() {
    myNodePathManager.dropCache();
  }
}
