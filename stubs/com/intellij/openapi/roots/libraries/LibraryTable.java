// Stand-in for the host IDE's LibraryTable: libraries of one level kept in memory; listeners hear additions and removals.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LibraryTable {
  private final List<Library> myLibraries = new CopyOnWriteArrayList<Library>();
  private final Map<Listener, Disposable> myListeners = new ConcurrentHashMap<Listener, Disposable>();

  public interface Listener {
    void afterLibraryAdded(Library newLibrary);

    void afterLibraryRenamed(Library library);

    void beforeLibraryRemoved(Library library);

    void afterLibraryRemoved(Library library);
  }

  /** The listener is dropped by removeListener or once its parent (a project) is disposed. */
  public void addListener(@NotNull Listener listener, @NotNull Disposable parentDisposable) {
    myListeners.put(listener, parentDisposable);
  }

  public void removeListener(@NotNull Listener listener) {
    myListeners.remove(listener);
  }

  @NotNull
  public Library[] getLibraries() {
    return myLibraries.toArray(new Library[0]);
  }

  @Nullable
  public Library getLibraryByName(@NotNull String name) {
    for (Library library : myLibraries) {
      if (library.getName().equals(name)) return library;
    }
    return null;
  }

  public void addLibrary(@NotNull Library library) {
    myLibraries.add(library);
    for (Listener listener : liveListeners()) {
      listener.afterLibraryAdded(library);
    }
  }

  public void removeLibrary(@NotNull Library library) {
    if (!myLibraries.contains(library)) return;
    for (Listener listener : liveListeners()) {
      listener.beforeLibraryRemoved(library);
    }
    myLibraries.remove(library);
    for (Listener listener : liveListeners()) {
      listener.afterLibraryRemoved(library);
    }
  }

  @NotNull
  private List<Listener> liveListeners() {
    List<Listener> result = new ArrayList<Listener>();
    for (Map.Entry<Listener, Disposable> entry : myListeners.entrySet()) {
      Disposable parent = entry.getValue();
      // Disposal is checked lazily, and only for a Project parent, only when an event is sent. A
      // listener under any other Disposable stays until removeListener, whereas the IDE drops a
      // listener as soon as its parent is disposed.
      if (parent instanceof Project && ((Project)parent).isDisposed()) {
        myListeners.remove(entry.getKey());
      }
      else {
        result.add(entry.getKey());
      }
    }
    return result;
  }
}
