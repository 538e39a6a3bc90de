// Stand-in for the host IDE's ScriptingLibraryModel: a named JavaScript library holding its source files.
package com.intellij.webcore.libraries;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.ScriptingFrameworkDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps its own copy of each source-file array it is given, so later changes to the caller's array
 * do not reach it. Expanding walks folders recursively, skips files no longer valid and keeps each
 * file once, in the order first met.
 */
public class ScriptingLibraryModel implements Library {
  public enum LibraryLevel {
    GLOBAL, PROJECT
  }

  private final String myName;
  private volatile VirtualFile[] mySourceFiles;
  private volatile ScriptingFrameworkDescriptor myFrameworkDescriptor;

  public ScriptingLibraryModel(@NotNull String name, @NotNull VirtualFile[] sourceFiles) {
    myName = name;
    mySourceFiles = sourceFiles.clone();
  }

  /** A library a provider gives ready-made; its documentation url is not kept: nothing here reads it. */
  @NotNull
  public static ScriptingLibraryModel createPredefinedLibrary(@NotNull String name, @NotNull VirtualFile[] sourceFiles,
                                                              @Nullable String docUrl, boolean isFrameworkLibrary) {
    return new ScriptingLibraryModel(name, sourceFiles);
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  public ScriptingFrameworkDescriptor getFrameworkDescriptor() {
    return myFrameworkDescriptor;
  }

  public void setFrameworkDescriptor(@Nullable ScriptingFrameworkDescriptor frameworkDescriptor) {
    myFrameworkDescriptor = frameworkDescriptor;
  }

  @NotNull
  public Set<VirtualFile> getSourceFiles() {
    return Collections.unmodifiableSet(new LinkedHashSet<VirtualFile>(Arrays.asList(mySourceFiles)));
  }

  public void setSourceFiles(@NotNull VirtualFile[] sourceFiles) {
    mySourceFiles = sourceFiles.clone();
  }

  /** The source files, folders replaced by the files under them. */
  @NotNull
  public Set<VirtualFile> getExpandedSourceFiles() {
    Set<VirtualFile> result = new LinkedHashSet<VirtualFile>();
    expand(Arrays.asList(mySourceFiles), result);
    return Collections.unmodifiableSet(result);
  }

  private static void expand(@NotNull Iterable<VirtualFile> files, @NotNull Set<VirtualFile> result) {
    for (VirtualFile file : files) {
      if (!file.isValid()) continue;
      if (file.isDirectory()) {
        expand(Arrays.asList(file.getChildren()), result);
      }
      else {
        result.add(file);
      }
    }
  }
}
