/*
 * Lists installed Node packages by scanning the project's node_modules directory, then the global
 * one reported by npm root -g. Every package directory that contains a package.json becomes one
 * NodeInstalledPackage. It is named by the package.json name when that is present, otherwise by
 * its directory name, and scoped packages are found one level down in @scope directories. Project
 * packages come first, and within each directory entries are sorted by path. A missing directory
 * or a failed npm run adds nothing from that source instead of failing the listing.
 */
package com.jetbrains.nodejs.packages;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.nodejs.util.CommandLineUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the packages installed in the project's node_modules directory and in the global one (as `npm root -g` tells).
 */
public class NodeInstalledPackagesProvider {
  private static final Logger LOG = Logger.getInstance(NodeInstalledPackagesProvider.class);
  private static final String NODE_MODULES = "node_modules";
  /**
   * A single stateless instance, because every method works only on its arguments.
   */
  private static final NodeInstalledPackagesProvider INSTANCE = new NodeInstalledPackagesProvider();

  private NodeInstalledPackagesProvider() {
  }

  @NotNull
  public static NodeInstalledPackagesProvider getInstance() {
    return INSTANCE;
  }

  @NotNull
  public Collection<NodeInstalledPackage> listInstalledPackages(@Nullable File projectDir, @NotNull NodeSettings settings) {
    // Project packages are added before global ones. A package installed in both places appears
    // twice, once with each global flag.
    List<NodeInstalledPackage> packages = ContainerUtil.newArrayList();
    if (projectDir != null) {
      collectPackages(new File(projectDir, NODE_MODULES), false, packages);
    }
    File globalDir = findGlobalNodeModulesDir(settings);
    if (globalDir != null) {
      collectPackages(globalDir, true, packages);
    }
    return packages;
  }

  @Nullable
  private static File findGlobalNodeModulesDir(@NotNull NodeSettings settings) {
    String interpreterPath = settings.getInterpreterPath();
    String npmPath = settings.getGuessedNpmExePath();
    // Without an interpreter path and an npm path npm cannot run, so there is no global dir.
    if (StringUtil.isEmpty(interpreterPath) || npmPath == null) {
      return null;
    }
    GeneralCommandLine commandLine = CommandLineUtil.createNpmCommandLine(null, new File(interpreterPath), new File(npmPath),
                                                                          Lists.newArrayList("root", "-g"));
    try {
      // Takes the first non-blank output line as the directory. If that line is not an existing
      // directory the result is null, and later lines are not tried.
      List<String> lines = CommandLineUtil.executeAndGetStdout(commandLine);
      for (String line : lines) {
        if (StringUtil.isNotEmpty(line.trim())) {
          File dir = new File(line.trim());
          return dir.isDirectory() ? dir : null;
        }
      }
    }
    catch (ExecutionException e) {
      // A failed npm run is logged and treated as no global dir, so the project packages are still
      // listed.
      LOG.warn("Can't find global node_modules directory", e);
    }
    return null;
  }

  private static void collectPackages(@NotNull File nodeModulesDir, boolean global, @NotNull List<NodeInstalledPackage> packages) {
    // listFiles returns null for a missing or unreadable directory, and nothing is added then.
    File[] children = nodeModulesDir.listFiles();
    if (children == null) {
      return;
    }
    // Sorting by path keeps the order stable. For example, @types sorts before express, which
    // sorts before lodash.
    Arrays.sort(children);
    for (File child : children) {
      String name = child.getName();
      // Plain files and dot entries such as .bin are skipped.
      if (!child.isDirectory() || name.startsWith(".")) {
        continue;
      }
      // A @scope directory holds its packages one level down. The fallback name joins the two
      // levels, for example @types and node give @types/node.
      if (name.startsWith("@")) {
        File[] scopedChildren = child.listFiles();
        if (scopedChildren != null) {
          Arrays.sort(scopedChildren);
          for (File scopedChild : scopedChildren) {
            if (scopedChild.isDirectory()) {
              addPackage(name + "/" + scopedChild.getName(), scopedChild, global, packages);
            }
          }
        }
      }
      else {
        addPackage(name, child, global, packages);
      }
    }
  }

  private static void addPackage(@NotNull String dirName, @NotNull File dir, boolean global, @NotNull List<NodeInstalledPackage> packages) {
    File packageJson = new File(dir, "package.json");
    // A directory without a package.json is not listed.
    if (!packageJson.isFile()) {
      return;
    }
    String name = dirName;
    String version = null;
    try {
      // If reading or parsing fails, the directory name and a null version are kept, and the
      // package is still added below.
      JsonElement root = JsonParser.parseString(Files.asCharSource(packageJson, Charsets.UTF_8).read());
      if (root.isJsonObject()) {
        JsonObject object = root.getAsJsonObject();
        String packageName = getString(object, "name");
        // A missing or empty name falls back to the directory name.
        if (StringUtil.isNotEmpty(packageName)) {
          name = packageName;
        }
        version = getString(object, "version");
      }
    }
    catch (IOException e) {
      LOG.info("Can't read " + packageJson.getAbsolutePath(), e);
    }
    catch (RuntimeException e) {
      LOG.info("Can't parse " + packageJson.getAbsolutePath(), e);
    }
    packages.add(new NodeInstalledPackage(name, version, dir, global));
  }

  @Nullable
  private static String getString(@NotNull JsonObject object, @NotNull String key) {
    JsonElement element = object.get(key);
    // An object, array or missing key gives null. A number is returned as its text, for example 1
    // as "1".
    return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
  }
}
