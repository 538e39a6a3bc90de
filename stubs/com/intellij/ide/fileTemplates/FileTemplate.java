// Stand-in for the host IDE's FileTemplate: a template's file extension and text.
package com.intellij.ide.fileTemplates;

import org.jetbrains.annotations.NotNull;

public class FileTemplate {
  private final String myExtension;
  private final String myText;

  FileTemplate(@NotNull String extension, @NotNull String text) {
    myExtension = extension;
    myText = text;
  }

  @NotNull
  public String getExtension() {
    return myExtension;
  }

  @NotNull
  public String getText() {
    return myText;
  }
}
