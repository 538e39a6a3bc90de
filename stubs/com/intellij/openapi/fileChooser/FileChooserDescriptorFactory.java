// Stand-in for the host IDE's FileChooserDescriptorFactory: the single-file and single-folder descriptors.
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;

public class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {
  }

  @NotNull
  public static FileChooserDescriptor createSingleFileNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  @NotNull
  public static FileChooserDescriptor createSingleLocalFileDescriptor() {
    return createSingleFileNoJarsDescriptor();
  }

  @NotNull
  public static FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true, false, false, false, false);
  }
}
