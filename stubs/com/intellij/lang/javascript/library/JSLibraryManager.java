// Stand-in for the host IDE's JSLibraryManager: the project's JavaScript libraries, in memory (a project service), and the predefined ones by name; changes apply at once.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.webcore.libraries.ScriptingLibraryModel.LibraryLevel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLibraryManager {
  private final Project myProject;
  private final Map<LibraryLevel, LibraryTable> myTables = new EnumMap<LibraryLevel, LibraryTable>(LibraryLevel.class);

  public JSLibraryManager(@NotNull Project project) {
    myProject = project;
    for (LibraryLevel level : LibraryLevel.values()) {
      myTables.put(level, new LibraryTable());
    }
  }

  @NotNull
  public static JSLibraryManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, JSLibraryManager.class);
  }

  @NotNull
  public LibraryTable getLibraryTable(@NotNull LibraryLevel level) {
    return myTables.get(level);
  }

  @NotNull
  public JSLibraryMappings getLibraryMappings() {
    return JSLibraryMappings.getInstance(myProject);
  }

  @NotNull
  public ScriptingLibraryModel[] getAllLibraries() {
    List<ScriptingLibraryModel> result = new ArrayList<ScriptingLibraryModel>();
    for (LibraryTable table : myTables.values()) {
      for (Library library : table.getLibraries()) {
        result.add((ScriptingLibraryModel)library);
      }
    }
    return result.toArray(new ScriptingLibraryModel[0]);
  }

  @Nullable
  public ScriptingLibraryModel getLibraryByName(@NotNull String name) {
    for (LibraryTable table : myTables.values()) {
      Library library = table.getLibraryByName(name);
      if (library != null) return (ScriptingLibraryModel)library;
    }
    for (JSPredefinedLibraryProvider provider : JSPredefinedLibraryProvider.EP_NAME.getExtensions()) {
      for (ScriptingLibraryModel library : provider.getPredefinedLibraries()) {
        if (library.getName().equals(name)) return library;
      }
    }
    return null;
  }

  /** Compact files and documentation urls are not kept: nothing here reads them. */
  @NotNull
  public ScriptingLibraryModel createLibrary(@NotNull String name,
                                             @NotNull VirtualFile[] sourceFiles,
                                             @NotNull VirtualFile[] compactFiles,
                                             @NotNull String[] docUrls,
                                             @NotNull LibraryLevel level,
                                             boolean isFrameworkLibrary) {
    ScriptingLibraryModel library = new ScriptingLibraryModel(name, sourceFiles);
    myTables.get(level).addLibrary(library);
    return library;
  }

  public void removeLibrary(@NotNull ScriptingLibraryModel library) {
    for (LibraryTable table : myTables.values()) {
      table.removeLibrary(library);
    }
  }

  /** Changes are applied as they are made, so there is nothing left to commit. */
  public void commitChanges() {
  }
}
