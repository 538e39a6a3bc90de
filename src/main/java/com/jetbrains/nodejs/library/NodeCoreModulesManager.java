/*
 * Tracks which JavaScript libraries in a project are Node.js core module libraries, recognized by
 * their framework name, and answers lookups by module name, by file and by requesting file. A
 * static set of core module names is read once from a bundled resource list. That set is the
 * fallback when no such library is attached. Each per-project instance registers listeners the
 * first time it is used, and those listeners clear two caches: the list of all core library
 * wrappers and a per-requester map of applicable wrappers. Both caches are rebuilt on demand
 * inside read actions.
 */
package com.jetbrains.nodejs.library;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.CharStreams;
import com.intellij.ProjectTopics;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerAdapter;
import com.intellij.openapi.roots.ModuleRootAdapter;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.webcore.ScriptingFrameworkDescriptor;
import com.intellij.webcore.libraries.MappingsChangeListener;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeCoreModulesManager {

  public static final String NODE_CORE_MODULE_FRAMEWORK_NAME = "Node.js Core Modules";

  /**
   * Filled by the static initializer below; if reading the list fails, class initialization fails
   * with a RuntimeException wrapping the IOException.
   */
  private static final ImmutableSet<String> CORE_MODULE_NAMES;

  static {
    try {
      CORE_MODULE_NAMES = readCoreModuleNames();
    }
    catch (IOException e) {
      throw new RuntimeException("Can't initialize CORE_MODULE_NAMES", e);
    }
  }

  /**
   * Reads the resource relative to this class's package, one name per line; trimEnd strips a
   * trailing ".js" only when present, so "fs.js" becomes "fs" and "path" stays "path", and names
   * equal after trimming collapse into one set entry.
   */
  private static ImmutableSet<String> readCoreModuleNames() throws IOException {
    InputStream stream = NodeCoreModulesManager.class.getResourceAsStream("core_modules_list.txt");
    Reader reader = new InputStreamReader(stream, Charsets.UTF_8);
    try {
      List<String> list = CharStreams.readLines(reader);
      return ImmutableSet.copyOf(Iterables.transform(list, new Function<String, String>() {
        public String apply(String input) {
          return StringUtil.trimEnd(input, ".js");
        }
      }));
    }
    finally {
      // Closing in finally releases the stream even when readLines throws.
      reader.close();
    }
  }

  private final Project myProject;
  /**
   * Makes listener registration in doInit happen once per instance: compareAndSet lets exactly one
   * caller, even among concurrent ones, see false and flip it.
   */
  private final AtomicBoolean myInitialized = new AtomicBoolean(false);

  /**
   * Null means not yet computed or invalidated by dropCache; volatile so a list published by one
   * thread is visible to others.
   */
  @Nullable
  private volatile ImmutableList<LibraryWrapper> myAllCoreModuleLibraryWrappers = null;
  /**
   * Per-requester cache of the core libraries mapped to that file, cleared together with the
   * wrapper list and trimmed by restrictMapSize.
   */
  private final ConcurrentMap<VirtualFile, List<LibraryWrapper>> myCoreLibrariesByRequester = new ConcurrentHashMap<VirtualFile, List<LibraryWrapper>>();

  public NodeCoreModulesManager(@NotNull Project project) {
    myProject = project;
    // Listeners are registered during construction, so later init calls from the query methods are
    // no-ops.
    init();
  }

  @NotNull
  public static NodeCoreModulesManager getInstance(@NotNull Project project) {
    // A missing service registration surfaces as an IllegalStateException without a message.
    NodeCoreModulesManager service = ServiceManager.getService(project, NodeCoreModulesManager.class);
    if (service == null) {
      throw new IllegalStateException();
    }
    return service;
  }

  /**
   * Checks only the bundled list, independent of which libraries are attached.
   */
  public static boolean isCoreModuleName(@NotNull String moduleName) {
    return CORE_MODULE_NAMES.contains(moduleName);
  }

  public boolean isCoreModulesAttached() {
    init();
    List<LibraryWrapper> wrappers = getAllCoreModulesLibraryWrappers();
    return !wrappers.isEmpty();
  }

  public boolean isCoreModuleLibraryFile(@NotNull VirtualFile virtualFile) {
    init();
    List<LibraryWrapper> wrappers = getAllCoreModulesLibraryWrappers();
    for (LibraryWrapper wrapper : wrappers) {
      if (wrapper.containsFile(virtualFile)) {
        return true;
      }
    }
    return false;
  }

  /**
   * With at least one core library attached, names come from the first wrapper only, in its
   * source-file order; otherwise the static bundled set is returned.
   */
  @NotNull
  public Collection<String> listCoreModuleNames() {
    init();
    List<LibraryWrapper> wrappers = getAllCoreModulesLibraryWrappers();
    if (wrappers.isEmpty()) {
      return CORE_MODULE_NAMES;
    }
    LibraryWrapper libraryWrapper = wrappers.iterator().next();
    return libraryWrapper.getFileNamesWithoutExtension();
  }

  public static boolean isCoreModulesLibrary(@NotNull ScriptingLibraryModel model) {
    ScriptingFrameworkDescriptor descriptor = model.getFrameworkDescriptor();
    // Matching is purely by framework descriptor name, so a library without a descriptor is never
    // treated as core.
    if (descriptor != null && NODE_CORE_MODULE_FRAMEWORK_NAME.equals(descriptor.getFrameworkName())) {
      return true;
    }
    return false;
  }

  @Nullable
  public VirtualFile findCoreModuleFileByName(@NotNull String moduleName, @Nullable VirtualFile requester) {
    init();
    List<LibraryWrapper> applicableWrappers;
    // Without a requester all core libraries are searched; with one, only those mapped as
    // applicable to that file.
    if (requester == null) {
      applicableWrappers = getAllCoreModulesLibraryWrappers();
    }
    else {
      applicableWrappers = getCoreLibrariesAssociatedWith(requester);
    }
    // The first wrapper with a matching file wins, so if two core libraries both contain "fs", the
    // earlier one in the list decides the result.
    for (LibraryWrapper wrapper : applicableWrappers) {
      VirtualFile file = wrapper.getFileByNameWithoutExtension(moduleName);
      if (file != null) {
        return file;
      }
    }
    return null;
  }

  private void init() {
    if (myInitialized.compareAndSet(false, true)) {
      doInit();
    }
  }

  /**
   * Does not perform an actual initialization (registers listeners instead).
   * The actual initialization is performed by methods by first read request.
   */
  private void doInit() {
    // Registration runs inside a read action because it reads the library table and mappings.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        JSLibraryManager libraryManager = JSLibraryManager.getInstance(myProject);

        final LibraryTable libraryTable = libraryManager.getLibraryTable(ScriptingLibraryModel.LibraryLevel.GLOBAL);
        final LibraryTable.Listener listener = new LibraryTable.Listener() {
          @Override
          public void afterLibraryAdded(Library newLibrary) {
            dropCache();
          }

          @Override
          public void afterLibraryRenamed(Library library) {
            dropCache();
          }

          // Nothing to do before removal; the cache is dropped after removal so the rebuilt list
          // no longer includes the removed library.
          @Override
          public void beforeLibraryRemoved(Library library) {
          }

          @Override
          public void afterLibraryRemoved(Library library) {
            dropCache();
          }
        };
        // Passing the project as parent disposable ties this listener's lifetime to the project.
        libraryTable.addListener(listener, myProject);

        final ScriptingLibraryMappings libraryMappings = libraryManager.getLibraryMappings();
        final MappingsChangeListener mappingsChangeListener = new MappingsChangeListener() {
          public void onAssociated(@Nullable VirtualFile file, @NotNull String libName, boolean isPredefined) {
            dropCache();
          }

          public void onDisassociated(@Nullable VirtualFile file, @NotNull String libName) {
            dropCache();
          }
        };
        // This listener is added without a disposable, so projectClosed removes it explicitly.
        libraryMappings.addMappingsChangeListener(mappingsChangeListener);

        // The connection is disposed with the project, ending both subscriptions below.
        MessageBusConnection conn = myProject.getMessageBus().connect(myProject);
        conn.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootAdapter() {
          @Override
          public void rootsChanged(ModuleRootEvent event) {
            dropCache();
          }
        });

        conn.subscribe(ProjectManager.TOPIC, new ProjectManagerAdapter() {
          @Override
          public void projectClosed(Project project) {
            // ProjectManager events fire for every project, so the identity check keeps another
            // project's closing from removing this manager's listeners.
            if (project == myProject) {
              libraryTable.removeListener(listener);
              libraryMappings.removeMappingsChangeListener(mappingsChangeListener);
            }
          }
        });
      }
    });
  }

  private void dropCache() {
    // When the wrapper list is already unset, this returns early and leaves the requester map as
    // it is.
    if (myAllCoreModuleLibraryWrappers == null) {
      return;
    }
    myAllCoreModuleLibraryWrappers = null;
    myCoreLibrariesByRequester.clear();
  }

  @NotNull
  private List<LibraryWrapper> getCoreLibrariesAssociatedWith(@NotNull VirtualFile requester) {
    List<LibraryWrapper> wrappers = myCoreLibrariesByRequester.get(requester);
    // A hit can be an empty list, meaning no core library applies to that file.
    if (wrappers != null) return wrappers;

    Computable<List<LibraryWrapper>> task = new Computable<List<LibraryWrapper>>() {
      @Override
      public List<LibraryWrapper> compute() {
        List<LibraryWrapper> wrappers = getAllCoreModulesLibraryWrappers();
        JSLibraryMappings libraryMappings = JSLibraryMappings.getInstance(myProject);
        List<LibraryWrapper> applicableWrappers = ContainerUtil.newArrayListWithExpectedSize(wrappers.size());
        for (LibraryWrapper wrapper : wrappers) {
          if (libraryMappings.isLibraryApplicableForFile(wrapper.getLibraryModel().getName(), requester)) {
            applicableWrappers.add(wrapper);
          }
        }
        return applicableWrappers;
      }
    };

    wrappers = ApplicationManager.getApplication().runReadAction(task);

    // Trimming to 100 before the put keeps the map at about 101 entries; which key is evicted
    // depends on the ConcurrentHashMap iteration order, not on age.
    restrictMapSize(myCoreLibrariesByRequester, 100);
    myCoreLibrariesByRequester.put(requester, wrappers);
    return wrappers;
  }

  /**
   * Removes the iterator's first key until the size is at most maxSize; a NoSuchElementException
   * from another thread emptying the map is swallowed and the loop re-checks the size.
   */
  private static <K, V> void restrictMapSize(@NotNull Map<K, V> map, int maxSize) {
    while (map.size() > maxSize) {
      Iterator<K> keyIterator = map.keySet().iterator();
      try {
        K key = keyIterator.next();
        map.remove(key);
      }
      catch (NoSuchElementException ignored) {
      }
    }
  }

  @NotNull
  private ImmutableList<LibraryWrapper> getAllCoreModulesLibraryWrappers() {
    // Reading the volatile field once into a local keeps a concurrent dropCache from nulling the
    // value between the check and the return.
    ImmutableList<LibraryWrapper> wrappers = myAllCoreModuleLibraryWrappers;
    if (wrappers != null) return wrappers;
    Computable<List<LibraryWrapper>> task = new Computable<List<LibraryWrapper>>() {
      @Override
      public List<LibraryWrapper> compute() {
        JSLibraryManager libraryManager = JSLibraryManager.getInstance(myProject);
        // Scans every library known to the library manager and wraps each core modules library;
        // wrapping indexes its expanded source files.
        ScriptingLibraryModel[] libraryModels = libraryManager.getAllLibraries();
        List<LibraryWrapper> wrappers = ContainerUtil.newArrayList();
        for (ScriptingLibraryModel model : libraryModels) {
          if (isCoreModulesLibrary(model)) {
            wrappers.add(new LibraryWrapper(model));
          }
        }
        return wrappers;
      }
    };
    List<LibraryWrapper> libraries = ApplicationManager.getApplication().runReadAction(task);
    // Concurrent callers may each compute a list; the last write to the field wins, and any of
    // them is a valid snapshot.
    wrappers = ImmutableList.copyOf(libraries);
    myAllCoreModuleLibraryWrappers = wrappers;
    return wrappers;
  }

  /**
   * Immutable snapshot of a library's source files taken at construction; later changes to the
   * library show only after dropCache discards it and a new wrapper is built.
   */
  private static class LibraryWrapper {
    private final ScriptingLibraryModel myLibraryModel;
    // Lookup structures built once from the library's expanded source files.
    private final ImmutableMap<String, VirtualFile> myFileByNameMap;
    /**
     * In source-set iteration order; "a.js" and "a.ts" both add "a", so this list holds "a" twice
     * while the map keeps the file visited later.
     */
    private final ImmutableList<String> myFileNamesWithoutExtension;
    private final ImmutableSet<VirtualFile> myFiles;

    private LibraryWrapper(@NotNull ScriptingLibraryModel libraryModel) {
      myLibraryModel = libraryModel;

      Map<String, VirtualFile> map = Maps.newHashMap();
      Set<VirtualFile> sourceFiles = libraryModel.getExpandedSourceFiles();
      List<String> names = Lists.newArrayListWithCapacity(sourceFiles.size());
      for (VirtualFile file : sourceFiles) {
        String nameWithoutExtension = file.getNameWithoutExtension();
        names.add(nameWithoutExtension);
        map.put(nameWithoutExtension, file);
      }
      myFileByNameMap = ImmutableMap.copyOf(map);
      myFileNamesWithoutExtension = ImmutableList.copyOf(names);
      // Backs containsFile, which compares whole files rather than names.
      myFiles = ImmutableSet.copyOf(sourceFiles);
    }

    @NotNull
    public ScriptingLibraryModel getLibraryModel() {
      return myLibraryModel;
    }

    @Nullable
    public VirtualFile getFileByNameWithoutExtension(@NotNull String fileNameWithoutExtension) {
      return myFileByNameMap.get(fileNameWithoutExtension);
    }

    public boolean containsFile(@NotNull VirtualFile file) {
      return myFiles.contains(file);
    }

    @NotNull
    public ImmutableList<String> getFileNamesWithoutExtension() {
      return myFileNamesWithoutExtension;
    }
  }
}
