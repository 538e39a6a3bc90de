// Stand-in for the host IDE's ScriptingLibraryMappings: which libraries apply to which files and folders (null: the whole project), in memory.
package com.intellij.webcore.libraries;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps, for each file or folder key (null for the project), an ordered set of library names,
 * guarded by a lock on the map; listeners are told after the lock is released, and only when a
 * name was really added or removed. A key is dropped once its last name goes. getMappings resolves
 * names through findLibrary and skips any it cannot find, and applicability checks the project key
 * and walks up the file's parents to any associated folder.
 */
public abstract class ScriptingLibraryMappings {
  private final Map<VirtualFile, Set<String>> myAssociations = new LinkedHashMap<VirtualFile, Set<String>>();
  private final List<MappingsChangeListener> myListeners = new CopyOnWriteArrayList<MappingsChangeListener>();

  /** Several libraries associated with one file or folder. */
  public static class CompoundLibrary extends ScriptingLibraryModel {
    private final List<ScriptingLibraryModel> myLibraries;

    public CompoundLibrary(@NotNull List<ScriptingLibraryModel> libraries) {
      super(joinNames(libraries), VirtualFile.EMPTY_ARRAY);
      myLibraries = Collections.unmodifiableList(new ArrayList<ScriptingLibraryModel>(libraries));
    }

    @NotNull
    public List<ScriptingLibraryModel> getLibraries() {
      return myLibraries;
    }

    private static String joinNames(@NotNull List<ScriptingLibraryModel> libraries) {
      StringBuilder builder = new StringBuilder();
      for (ScriptingLibraryModel library : libraries) {
        builder.append(builder.length() == 0 ? "" : ", ").append(library.getName());
      }
      return builder.toString();
    }
  }

  /** The library of that name among those the project knows, or null. */
  @Nullable
  protected abstract ScriptingLibraryModel findLibrary(@NotNull String libName);

  public void associate(@Nullable VirtualFile file, @NotNull String libName, boolean isPredefined) {
    synchronized (myAssociations) {
      Set<String> names = myAssociations.get(file);
      if (names == null) {
        names = new LinkedHashSet<String>();
        myAssociations.put(file, names);
      }
      if (!names.add(libName)) return;
    }
    for (MappingsChangeListener listener : myListeners) {
      listener.onAssociated(file, libName, isPredefined);
    }
  }

  public void associateWithProject(@NotNull String libName) {
    associate(null, libName, false);
  }

  public void disassociate(@Nullable VirtualFile file, @NotNull String libName) {
    synchronized (myAssociations) {
      Set<String> names = myAssociations.get(file);
      if (names == null || !names.remove(libName)) return;
      if (names.isEmpty()) myAssociations.remove(file);
    }
    for (MappingsChangeListener listener : myListeners) {
      listener.onDisassociated(file, libName);
    }
  }

  /** True when the library is associated with the project, the file itself or a folder holding it. */
  public boolean isLibraryApplicableForFile(@NotNull String libName, @NotNull VirtualFile file) {
    synchronized (myAssociations) {
      for (Map.Entry<VirtualFile, Set<String>> entry : myAssociations.entrySet()) {
        VirtualFile key = entry.getKey();
        if (entry.getValue().contains(libName) && (key == null || isAncestorOrSelf(key, file))) return true;
      }
    }
    return false;
  }

  /** Each associated file or folder (null: the project) with its library, or a CompoundLibrary when there are several. */
  @NotNull
  public Map<VirtualFile, ScriptingLibraryModel> getMappings() {
    Map<VirtualFile, ScriptingLibraryModel> result = new LinkedHashMap<VirtualFile, ScriptingLibraryModel>();
    synchronized (myAssociations) {
      for (Map.Entry<VirtualFile, Set<String>> entry : myAssociations.entrySet()) {
        List<ScriptingLibraryModel> libraries = new ArrayList<ScriptingLibraryModel>();
        for (String name : entry.getValue()) {
          ScriptingLibraryModel library = findLibrary(name);
          if (library != null) libraries.add(library);
        }
        if (libraries.size() == 1) {
          result.put(entry.getKey(), libraries.get(0));
        }
        else if (!libraries.isEmpty()) {
          result.put(entry.getKey(), new CompoundLibrary(libraries));
        }
      }
    }
    return result;
  }

  public void addMappingsChangeListener(@NotNull MappingsChangeListener listener) {
    myListeners.add(listener);
  }

  public void removeMappingsChangeListener(@NotNull MappingsChangeListener listener) {
    myListeners.remove(listener);
  }

  private static boolean isAncestorOrSelf(@NotNull VirtualFile ancestor, @NotNull VirtualFile file) {
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      if (current.equals(ancestor)) return true;
    }
    return false;
  }
}
