// Stand-in for the host IDE's VirtualFile: a file or folder on the local disk, read through java.io.File.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtilRt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class VirtualFile {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  private final File myFile;
  private final String myPath;

  protected VirtualFile(@NotNull File file) {
    myFile = file.getAbsoluteFile().toPath().normalize().toFile();
    myPath = FileUtilRt.toSystemIndependentName(myFile.getPath());
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  @NotNull
  public String getUrl() {
    return "file://" + myPath;
  }

  /** The path as the user's system writes it. */
  @NotNull
  public String getPresentableUrl() {
    return FileUtilRt.toSystemDependentName(myPath);
  }

  @NotNull
  public String getName() {
    String name = myFile.getName();
    return name.isEmpty() ? myPath : name;
  }

  @Nullable
  public String getExtension() {
    String name = getName();
    int i = name.lastIndexOf('.');
    return i < 0 ? null : name.substring(i + 1);
  }

  @NotNull
  public String getNameWithoutExtension() {
    return FileUtilRt.getNameWithoutExtension(getName());
  }

  public boolean exists() {
    return myFile.exists();
  }

  /**
   * Asks the disk on every call; in the IDE a file stays valid until a refresh notices it is gone.
   */
  public boolean isValid() {
    return exists();
  }

  public boolean isDirectory() {
    return myFile.isDirectory();
  }

  public boolean isInLocalFileSystem() {
    return true;
  }

  @Nullable
  public VirtualFile getParent() {
    File parent = myFile.getParentFile();
    return parent == null ? null : new VirtualFile(parent);
  }

  @NotNull
  public VirtualFile[] getChildren() {
    File[] files = myFile.listFiles();
    if (files == null) return EMPTY_ARRAY;
    Arrays.sort(files);
    VirtualFile[] children = new VirtualFile[files.length];
    for (int i = 0; i < files.length; i++) {
      children[i] = new VirtualFile(files[i]);
    }
    return children;
  }

  @Nullable
  public VirtualFile findChild(@NotNull String name) {
    if (!isDirectory() || name.isEmpty() || name.contains("/") || name.contains("\\")) return null;
    File child = new File(myFile, name);
    return child.exists() ? new VirtualFile(child) : null;
  }

  /** Follows a '/'-separated path ("." and ".." allowed) from this folder to an existing file. */
  @Nullable
  public VirtualFile findFileByRelativePath(@NotNull String relativePath) {
    VirtualFile current = this;
    for (String part : FileUtilRt.toSystemIndependentName(relativePath).split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      current = part.equals("..") ? current.getParent() : current.findChild(part);
      if (current == null) return null;
    }
    return current.exists() ? current : null;
  }

  public long getTimeStamp() {
    return myFile.lastModified();
  }

  @NotNull
  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myFile.toPath());
  }

  @Override
  public boolean equals(Object o) {
    // Equal by path because every lookup builds a new object; the IDE keeps one object per file,
    // so there identity and path equality agree.
    return o instanceof VirtualFile && myPath.equals(((VirtualFile)o).myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }

  @Override
  public String toString() {
    return getUrl();
  }
}
