// Stand-in for the host IDE's FileChooserDescriptor: says which files a chooser accepts (files, folders, how many).
package com.intellij.openapi.fileChooser;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseJars;
  private final boolean myChooseMultiple;
  @Nullable private String myTitle;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    // The three jar flags become one here, whereas the platform treats choosing jars as files and
    // browsing jar contents as separate options.
    myChooseJars = chooseJars || chooseJarsAsFiles || chooseJarContents;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() {
    return myChooseFiles;
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }

  @Nullable
  public String getTitle() {
    return myTitle;
  }

  public void setTitle(@Nullable String title) {
    myTitle = title;
  }

  public boolean isFileSelectable(@NotNull File file) {
    if (file.isDirectory()) {
      return myChooseFolders;
    }
    if (!myChooseFiles) {
      return false;
    }
    String name = file.getName().toLowerCase();
    return myChooseJars || !(name.endsWith(".jar") || name.endsWith(".zip"));
  }
}
