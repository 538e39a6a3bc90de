// Stand-in for the host IDE's ExtensionPointName: the name of an extension point whose extensions plugin.xml lists.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;

import org.jetbrains.annotations.NotNull;

public class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public static <T> ExtensionPointName<T> create(@NotNull String name) {
    return new ExtensionPointName<>(name);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public T[] getExtensions() {
    return (T[])PluginManagerCore.getExtensions(myName);
  }
}
