// Stand-in for the host IDE's JSPredefinedLibraryProvider: gives ready-made JavaScript libraries, registered at
// JavaScript.predefinedLibraryProvider; JSLibraryManager finds them by name.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class JSPredefinedLibraryProvider {
  public static final ExtensionPointName<JSPredefinedLibraryProvider> EP_NAME =
    ExtensionPointName.create("JavaScript.predefinedLibraryProvider");

  @NotNull
  public abstract ScriptingLibraryModel[] getPredefinedLibraries();

  @NotNull
  public abstract Set<VirtualFile> getPredefinedLibraryFiles();
}
