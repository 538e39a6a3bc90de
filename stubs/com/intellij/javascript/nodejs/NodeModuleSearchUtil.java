// Stand-in for the host IDE's NodeModuleSearchUtil: Node's require() lookup (node_modules up the tree, NODE_PATH, global folders).
package com.intellij.javascript.nodejs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeModuleSearchUtil {
  private static final String NODE_MODULES = "node_modules";
  private static final String[] EXTENSIONS = {"", ".js", ".json", ".node"};

  private NodeModuleSearchUtil() {
  }

  @Nullable
  public static ResolvedModuleInfo resolveModule(@NotNull String moduleName,
                                                 @Nullable VirtualFile requester,
                                                 @NotNull NodeSettings settings,
                                                 @NotNull List<VirtualFile> nodePathFolders) {
    if (moduleName.startsWith("./") || moduleName.startsWith("../") || moduleName.startsWith("/")) {
      VirtualFile base = moduleName.startsWith("/") ? LocalFileSystem.getInstance().findFileByPath("/") : getDir(requester);
      VirtualFile main = base == null ? null : loadAsFileOrDirectory(base, moduleName.startsWith("/") ? moduleName.substring(1) : moduleName);
      return main == null ? null : new ResolvedModuleInfo(main, ModuleType.FILE);
    }
    for (VirtualFile dir : getNodeModulesDirs(requester)) {
      VirtualFile main = loadAsFileOrDirectory(dir, moduleName);
      if (main != null) return new ResolvedModuleInfo(main, ModuleType.NODE_MODULES_DIR);
    }
    List<VirtualFile> globalDirs = new ArrayList<VirtualFile>(nodePathFolders);
    globalDirs.addAll(getGlobalFolders(settings));
    for (VirtualFile dir : globalDirs) {
      VirtualFile main = loadAsFileOrDirectory(dir, moduleName);
      if (main != null) return new ResolvedModuleInfo(main, ModuleType.GLOBAL);
    }
    return null;
  }

  /** Adds the modules visible from the requester; names already present (core modules, nearer folders) win. */
  public static void collectVisibleNodeModules(@NotNull Map<String, CompletionModuleInfo> modules,
                                               @Nullable VirtualFile requester,
                                               @NotNull NodeSettings settings) {
    for (VirtualFile dir : getNodeModulesDirs(requester)) {
      collectModulesIn(dir, ModuleType.NODE_MODULES_DIR, modules);
    }
    for (VirtualFile dir : getGlobalFolders(settings)) {
      collectModulesIn(dir, ModuleType.GLOBAL, modules);
    }
  }

  /** Adds every module folder named moduleName in the node_modules folders up from the requester, then in the global ones. */
  public static void findModulesWithName(@NotNull List<CompletionModuleInfo> modules, @NotNull String moduleName,
                                         @Nullable VirtualFile requester, @Nullable NodeSettings settings, boolean includeGlobal) {
    List<VirtualFile> dirs = getNodeModulesDirs(requester);
    int localCount = dirs.size();
    if (includeGlobal && settings != null) {
      dirs.addAll(getGlobalFolders(settings));
      File globalNodeModules = settings.getGlobalNodeModulesDir();
      if (globalNodeModules != null) {
        dirs.addAll(NodeSettings.toVirtualFiles(Collections.singletonList(globalNodeModules)));
      }
    }
    for (int i = 0; i < dirs.size(); i++) {
      VirtualFile module = dirs.get(i).findFileByRelativePath(moduleName);
      if (module != null && module.isDirectory()) {
        modules.add(new CompletionModuleInfo(moduleName, module, i < localCount ? ModuleType.NODE_MODULES_DIR : ModuleType.GLOBAL));
      }
    }
  }

  private static void collectModulesIn(@NotNull VirtualFile dir, @NotNull ModuleType type, @NotNull Map<String, CompletionModuleInfo> modules) {
    for (VirtualFile child : dir.getChildren()) {
      String name = child.getName();
      if (name.startsWith(".")) continue;
      if (child.isDirectory() && name.startsWith("@")) {
        for (VirtualFile scoped : child.getChildren()) {
          addModule(name + "/" + scoped.getName(), scoped, type, modules);
        }
      }
      else if (child.isDirectory()) {
        addModule(name, child, type, modules);
      }
      else if (name.endsWith(".js") || name.endsWith(".json") || name.endsWith(".node")) {
        addModule(child.getNameWithoutExtension(), child, type, modules);
      }
    }
  }

  private static void addModule(@NotNull String name, @NotNull VirtualFile file, @NotNull ModuleType type,
                                @NotNull Map<String, CompletionModuleInfo> modules) {
    if (!modules.containsKey(name)) {
      modules.put(name, new CompletionModuleInfo(name, file, type));
    }
  }

  @Nullable
  private static VirtualFile getDir(@Nullable VirtualFile file) {
    if (file == null) return null;
    return file.isDirectory() ? file : file.getParent();
  }

  /** node_modules folders from the requester's folder up to the root, nearest first. */
  @NotNull
  private static List<VirtualFile> getNodeModulesDirs(@Nullable VirtualFile requester) {
    List<VirtualFile> result = new ArrayList<VirtualFile>();
    for (VirtualFile dir = getDir(requester); dir != null; dir = dir.getParent()) {
      if (NODE_MODULES.equals(dir.getName())) continue;
      VirtualFile nodeModules = dir.findChild(NODE_MODULES);
      if (nodeModules != null && nodeModules.isDirectory()) {
        result.add(nodeModules);
      }
    }
    return result;
  }

  /** $HOME/.node_modules, $HOME/.node_libraries and $PREFIX/lib/node of the configured interpreter. */
  @NotNull
  private static List<VirtualFile> getGlobalFolders(@NotNull NodeSettings settings) {
    List<File> files = new ArrayList<File>();
    String home = System.getProperty("user.home");
    if (home != null) {
      files.add(new File(home, ".node_modules"));
      files.add(new File(home, ".node_libraries"));
    }
    if (!settings.getInterpreterPath().isEmpty()) {
      File binDir = new File(settings.getInterpreterPath()).getAbsoluteFile().getParentFile();
      File prefix = binDir == null ? null : binDir.getParentFile();
      if (prefix != null) {
        files.add(new File(prefix, "lib" + File.separator + "node"));
      }
    }
    List<File> dirs = new ArrayList<File>();
    for (File file : files) {
      if (file.isDirectory()) dirs.add(file);
    }
    return dirs.isEmpty() ? Collections.<VirtualFile>emptyList() : NodeSettings.toVirtualFiles(dirs);
  }

  @Nullable
  private static VirtualFile loadAsFileOrDirectory(@NotNull VirtualFile baseDir, @NotNull String path) {
    VirtualFile file = loadAsFile(baseDir, path);
    if (file != null) return file;
    VirtualFile dir = baseDir.findFileByRelativePath(path);
    return dir != null && dir.isDirectory() ? loadAsDirectory(dir) : null;
  }

  @Nullable
  private static VirtualFile loadAsFile(@NotNull VirtualFile baseDir, @NotNull String path) {
    for (String extension : EXTENSIONS) {
      VirtualFile file = baseDir.findFileByRelativePath(path + extension);
      if (file != null && !file.isDirectory()) return file;
    }
    return null;
  }

  @Nullable
  private static VirtualFile loadAsDirectory(@NotNull VirtualFile dir) {
    String main = readMain(dir.findChild("package.json"));
    if (main != null) {
      VirtualFile file = loadAsFile(dir, main);
      if (file != null) return file;
      VirtualFile mainDir = dir.findFileByRelativePath(main);
      if (mainDir != null && mainDir.isDirectory()) {
        VirtualFile index = loadAsFile(mainDir, "index");
        if (index != null) return index;
      }
    }
    return loadAsFile(dir, "index");
  }

  @Nullable
  private static String readMain(@Nullable VirtualFile packageJson) {
    if (packageJson == null || packageJson.isDirectory()) return null;
    try {
      JsonElement root = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
      if (!root.isJsonObject()) return null;
      JsonElement main = ((JsonObject)root).get("main");
      if (main == null || !main.isJsonPrimitive()) return null;
      String value = main.getAsString();
      while (value.startsWith("./")) value = value.substring(2);
      return value.isEmpty() ? null : value;
    }
    catch (Exception e) {
      return null;
    }
  }
}
