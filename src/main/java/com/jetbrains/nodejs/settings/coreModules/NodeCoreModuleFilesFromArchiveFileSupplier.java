package com.jetbrains.nodejs.settings.coreModules;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableConsumer;
import com.intellij.util.io.tar.TarEntry;
import com.intellij.util.io.tar.TarInputStream;
import com.jetbrains.nodejs.settings.TaskRunner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Extracts .tar.gz with Node.js JavaScript core modules sources.
 */
public class NodeCoreModuleFilesFromArchiveFileSupplier implements NodeCoreModuleFilesSupplier {

  private static final char PATH_SEPARATOR = '/';

  /**
   * Node.js sources .tar.gz. Its files are either at the archive root or in a single subdirectory.
   */
  private final File myTarGzFile;
  /**
   * Stays null until isSingleTopLevelDir first scans the archive, then holds the cached answer so
   * later calls skip a second scan.
   */
  private Boolean mySingleTopLevelDir; // all entries are in a single top-level directory

  public NodeCoreModuleFilesFromArchiveFileSupplier(@NotNull final File tarGzFile) {
    mySingleTopLevelDir = null;
    myTarGzFile = tarGzFile;
  }

  @Override
  public void fillSourceRootWithCoreModuleSourceFiles(@NotNull File nodeHomeDir,
                                                      @NotNull final File sourceRootDir,
                                                      @NotNull TaskRunner taskRunner)
    throws IOException {
    taskRunner.runModalTaskSynchronously(new ThrowableComputable<Boolean, IOException>() {
      @Override
      public Boolean compute() throws IOException {
        final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
        // These texts show in the progress of the modal task that runs this computation; the
        // returned true is the task's only result.
        indicator.setText("Unpacking Node.js core library from " + myTarGzFile.getName() + " ...");
        unTarJavaScriptSources(sourceRootDir);
        indicator.setText("Creating Node.js Core Library ...");
        return true;
      }
    });
  }

  /**
   * The .tar.gz package can contain (source) files either in the .tar.gz root or in a sub-directory.
   */
  public boolean isSingleTopLevelDir() throws IOException {
    if (mySingleTopLevelDir != null)    return mySingleTopLevelDir;

    final Ref<Boolean> result = Ref.create(Boolean.FALSE);
    doWithTarInputStream(myTarGzFile, new ThrowableConsumer<TarInputStream, IOException>() {
      @Override
      public void consume(TarInputStream tarInputStream) throws IOException {
        TarEntry tarEntry;
        String singleTopLevelDirName = null;
        while ((tarEntry = tarInputStream.getNextEntry()) != null) {
          final String name = tarEntry.getName();
          // Appending a separator guarantees indexOf finds one, so a name without a slash yields
          // the whole name. For example, "node-v0.10/lib/fs.js" gives "node-v0.10" and "README"
          // gives "README".
          final int ind = (name + PATH_SEPARATOR).indexOf(PATH_SEPARATOR);
          final String topLevelFileName = name.substring(0, ind);
          if (singleTopLevelDirName == null) {
            singleTopLevelDirName = topLevelFileName;
          }
          else if (!singleTopLevelDirName.equals(topLevelFileName)) {
            // A second, different top-level name ends the scan early, and the answer stays FALSE.
            result.set(Boolean.FALSE);
            return;
          }
        }
        // Reached when every entry shared one top-level name, and also for an archive with no
        // entries at all, which therefore counts as a single directory.
        result.set(Boolean.TRUE);
      }
    });
    mySingleTopLevelDir = result.get();
    return mySingleTopLevelDir;
  }

  private void unTarJavaScriptSources(@NotNull final File sourceRootDir) throws IOException {
    final boolean singleTopLevelDir = isSingleTopLevelDir();

    doWithTarInputStream(myTarGzFile, new ThrowableConsumer<TarInputStream, IOException>() {
      @Override
      public void consume(TarInputStream tarInputStream) throws IOException {
        TarEntry entry;
        while ((entry = tarInputStream.getNextEntry()) != null) {
          if (entry.isDirectory()) {
            continue;
          }

          final String name = entry.getName();
          String refinedName = null;
          if (singleTopLevelDir) {
            // Strips the first path component, so "node-v0.10/lib/fs.js" becomes "lib/fs.js". A
            // name with no slash or a leading slash (ind <= 0) leaves refinedName null, and the
            // entry is skipped.
            final int ind = name.indexOf(PATH_SEPARATOR);
            if (ind > 0) {
              refinedName = name.substring(ind + 1);
            }
          }
          else {
            refinedName = name;
          }

          if (refinedName == null) {
            continue;
          }
          boolean extract = refinedName.startsWith("lib/") && refinedName.endsWith(".js");
          if (!extract) {
            extract = refinedName.startsWith("doc/api/") && refinedName.endsWith(".json");
          }
          if (!extract) {
            continue;
          }
          // never write outside of the source root
          if ((PATH_SEPARATOR + refinedName + PATH_SEPARATOR).contains(PATH_SEPARATOR + ".." + PATH_SEPARATOR)) {
            // Wrapping the name in separators catches ".." as a whole component anywhere:
            // "lib/../x.js" becomes "/lib/../x.js/" and is skipped, while "lib/a..b.js" is kept.
            continue;
          }
          int lastInd = refinedName.lastIndexOf(PATH_SEPARATOR);
          // Skips names with no directory part or a leading slash.
          if (lastInd <= 0) {
            continue;
          }
          File dir = new File(sourceRootDir, refinedName.substring(0, lastInd));
          // A directory that cannot be created only skips this entry; extraction of the other
          // entries continues.
          if (!dir.isDirectory() && !dir.mkdirs())   continue;
          File out = new File(dir, refinedName.substring(lastInd + 1));
          final OutputStream outputStream = new FileOutputStream(out);
          try {
            // Copies just the current entry's bytes. The finally block closes the file even if the
            // copy fails.
            tarInputStream.copyEntryContents(outputStream);
          }
          finally {
            outputStream.close();
          }
          out.setReadOnly();
        }
      }
    });
  }

  /**
   * Opening errors and the task's own exception type both propagate. If building the gzip or tar
   * stream fails, for example on a bad gzip header, the raw file stream is closed before
   * rethrowing. Otherwise the outer tar stream is closed once the task finishes or throws.
   */
  private static <E extends Throwable> void doWithTarInputStream(@NotNull File tarGzFile, @NotNull ThrowableConsumer<TarInputStream, E> task)
    throws E, IOException {
    final FileInputStream fileInputStream = new FileInputStream(tarGzFile);
    final TarInputStream tarInputStream;
    try {
      tarInputStream = new TarInputStream(new GZIPInputStream(new BufferedInputStream(fileInputStream)));
    }
    catch (IOException e) {
      fileInputStream.close();
      throw e;
    }
    try {
      task.consume(tarInputStream);
    }
    finally {
      tarInputStream.close();
    }
  }
}
