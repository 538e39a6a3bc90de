/*
 * Finds Node.js core-modules libraries, other than a given one, that are still mapped to files or
 * directories of the project, and removes those mappings on request. The constructor records the
 * names of the qualifying libraries under a read action. removeNeedlessUsageScope later re-reads
 * the current mappings under a write action and disassociates every file mapped to each recorded
 * name. Both paths build the name-to-files index through the same helper, which expands compound
 * mappings, so a library reached only through a compound entry still counts as used.
 */
package com.jetbrains.nodejs.settings;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.jetbrains.nodejs.library.NodeCoreModulesManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NeedlessLibraryDependencyManager {
  private final Project myProject;
  /**
   * Fixed at construction: later changes to libraries or mappings don't alter this list, so
   * removal always works from these names.
   */
  private final ImmutableList<String> myNeedlessLibraryNames;

  /**
   * actualLibraryName may be null; then no library is excluded by name, and every core-modules
   * library with at least one mapping is reported.
   */
  public NeedlessLibraryDependencyManager(@NotNull final Project project, @Nullable final String actualLibraryName) {
    myProject = project;
    final List<ScriptingLibraryModel> models = ContainerUtil.newArrayList();
    // Library and mapping lookups run inside a read action because the helper asserts read access
    // and fails without it.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        final JSLibraryManager libraryManager = ServiceManager.getService(project, JSLibraryManager.class);
        List<ScriptingLibraryModel> otherCoreLibraries = ContainerUtil.filter(libraryManager.getAllLibraries(),
                                                                              new Condition<ScriptingLibraryModel>() {
                                                                                @Override
                                                                                public boolean value(ScriptingLibraryModel libraryModel) {
                                                                                  // The library currently in use is skipped even
                                                                                  // though it is a core-modules library, so it is
                                                                                  // never reported or disassociated.
                                                                                  if (libraryModel.getName().equals(actualLibraryName)) return false;
                                                                                  return NodeCoreModulesManager.isCoreModulesLibrary(
                                                                                    libraryModel);
                                                                                }
                                                                              });

        MultiMap<String, VirtualFile> usageScopePerLibrary = getUsageScopePerLibrary();

        for (ScriptingLibraryModel libraryModel : otherCoreLibraries) {
          Collection<VirtualFile> files = usageScopePerLibrary.get(libraryModel.getName());
          // A library is needless only when something is mapped to it; e.g. two other core
          // libraries with 3 and 0 mapped files yield a list with just the first name.
          if (!files.isEmpty()) {
            models.add(libraryModel);
          }
        }
      }
    });
    // Names are extracted after the read action; only the names are kept, not the models, so
    // removal looks each library up again.
    myNeedlessLibraryNames = ImmutableList.copyOf(Iterables.transform(models, new Function<ScriptingLibraryModel, String>() {
      @Override
      public String apply(ScriptingLibraryModel libraryModel) {
        return libraryModel.getName();
      }
    }));

  }

  @NotNull
  public ImmutableList<String> getNeedlessLibraryNames() {
    return myNeedlessLibraryNames;
  }

  public void removeNeedlessUsageScope() {
    // Mappings change here, so this runs as a write action, which also satisfies the read-access
    // assertion in the helper.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        final JSLibraryManager libraryManager = ServiceManager.getService(myProject, JSLibraryManager.class);
        final JSLibraryMappings libraryMappings = ServiceManager.getService(myProject, JSLibraryMappings.class);
        // Mappings are read again instead of reused from construction, so only associations that
        // exist at the time of the call are removed.
        MultiMap<String, VirtualFile> usageScopePerLibrary = getUsageScopePerLibrary();
        for (String libraryName : myNeedlessLibraryNames) {
          ScriptingLibraryModel libraryModel = libraryManager.getLibraryByName(libraryName);
          // A library renamed or deleted since construction comes back as null and is skipped
          // without error.
          if (libraryModel != null) {
            Collection<VirtualFile> files = usageScopePerLibrary.get(libraryModel.getName());
            for (VirtualFile file : files) {
              // Files that reached this name through a compound entry are also disassociated by
              // this same name.
              libraryMappings.disassociate(file, libraryModel.getName());
            }
          }
        }
      }
    });

  }

  // Maps each library name to the files and directories it is associated with; compound mappings are expanded.
  private MultiMap<String, VirtualFile> getUsageScopePerLibrary() {
    // Callers must hold read access; the constructor and removeNeedlessUsageScope both call this
    // inside read or write actions.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    JSLibraryMappings libraryMappings = ServiceManager.getService(myProject, JSLibraryMappings.class);
    Map<VirtualFile, ScriptingLibraryModel> allMappings = libraryMappings.getMappings();

    MultiMap<String, VirtualFile> multiMap = MultiMap.create();

    for (Map.Entry<VirtualFile, ScriptingLibraryModel> entry : allMappings.entrySet()) {
      final ScriptingLibraryModel libraryModel = entry.getValue();
      final List<ScriptingLibraryModel> libraryModels;
      // e.g. a directory mapped to a compound of libraries A and B is listed under both A and B.
      if (libraryModel instanceof ScriptingLibraryMappings.CompoundLibrary) {
        ScriptingLibraryMappings.CompoundLibrary compoundLibrary = (ScriptingLibraryMappings.CompoundLibrary)libraryModel;
        libraryModels = ImmutableList.copyOf(compoundLibrary.getLibraries());
      }
      else {
        libraryModels = Collections.singletonList(libraryModel);
      }
      for (ScriptingLibraryModel model : libraryModels) {
        multiMap.putValue(model.getName(), entry.getKey());
      }
    }

    return multiMap;
  }
}
