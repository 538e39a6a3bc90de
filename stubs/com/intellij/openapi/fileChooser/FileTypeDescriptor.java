// Stand-in for the host IDE's FileTypeDescriptor: a single-file chooser descriptor that accepts given extensions only.
package com.intellij.openapi.fileChooser;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class FileTypeDescriptor extends FileChooserDescriptor {
  private final String[] myExtensions;

  public FileTypeDescriptor(String title, @NotNull String... extensions) {
    super(true, false, false, true, false, false);
    setTitle(title);
    myExtensions = new String[extensions.length];
    for (int i = 0; i < extensions.length; i++) {
      myExtensions[i] = "." + extensions[i].toLowerCase();
    }
  }

  @Override
  public boolean isFileSelectable(@NotNull File file) {
    if (!file.isFile()) {
      return false;
    }
    String name = file.getName().toLowerCase();
    for (String extension : myExtensions) {
      if (name.endsWith(extension)) {
        return true;
      }
    }
    return false;
  }
}
