// Stand-in for the host IDE's FileUtil: file and path helpers over java.io/java.nio.
package com.intellij.openapi.util.io;

import com.google.common.io.CharStreams;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtil extends FileUtilRt {
  private FileUtil() {
  }

  @NotNull
  public static File createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
    return Files.createTempFile(prefix, suffix).toFile();
  }

  @NotNull
  public static File createTempDirectory(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit) throws IOException {
    File dir = Files.createTempDirectory(prefix).toFile();
    if (suffix != null) {
      File renamed = new File(dir.getPath() + suffix);
      if (!dir.renameTo(renamed)) throw new IOException("Can not create directory " + renamed);
      dir = renamed;
    }
    if (deleteOnExit) dir.deleteOnExit();
    return dir;
  }

  /** Deletes a file or a whole directory tree; true when nothing is left. */
  public static boolean delete(@NotNull File file) {
    File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    return file.delete() || !file.exists();
  }

  public static void rename(@NotNull File source, @NotNull File target) throws IOException {
    Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  @NotNull
  public static String loadTextAndClose(@NotNull Reader reader) throws IOException {
    try {
      return CharStreams.toString(reader);
    }
    finally {
      reader.close();
    }
  }

  /** Gives the root and then every file under it, depth first, to the processor until it returns false. */
  public static boolean processFilesRecursively(@NotNull File root, @NotNull Processor<File> processor) {
    if (!processor.process(root)) return false;
    File[] children = root.listFiles();
    if (children != null) {
      for (File child : children) {
        if (!processFilesRecursively(child, processor)) return false;
      }
    }
    return true;
  }

  @Nullable
  public static String getRelativePath(@NotNull String basePath, @NotNull String filePath, char separator) {
    Path base = Paths.get(basePath).normalize();
    Path file = Paths.get(filePath).normalize();
    if (base.isAbsolute() != file.isAbsolute() || !java.util.Objects.equals(base.getRoot(), file.getRoot())) return null;
    String relative = base.relativize(file).toString();
    if (relative.isEmpty()) return ".";
    return relative.replace(File.separatorChar, separator);
  }

  public static boolean isAbsolute(@NotNull String path) {
    return new File(path).isAbsolute();
  }

  /** The path with "." and ".." resolved, in the separator given. */
  @NotNull
  public static String toCanonicalPath(@NotNull String path, char separator) {
    // A null path throws NullPointerException here (from Paths.get), whereas the IDE's
    // FileUtil.toCanonicalPath accepts null and returns null.
    return Paths.get(path).normalize().toString().replace(File.separatorChar, separator);
  }
}
