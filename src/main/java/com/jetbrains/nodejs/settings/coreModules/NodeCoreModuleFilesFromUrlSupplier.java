/*
 * Downloads the Node.js source archive for one version into the node home dir under a modal
 * progress task. It then hands the archive file to the archive supplier, which extracts the core
 * module sources into the source root. The archive is deleted after extraction, whether extraction
 * succeeds or throws. download writes to a .part file first and renames it to the final name only
 * after the whole body is copied.
 */
package com.jetbrains.nodejs.settings.coreModules;

import com.google.common.io.ByteStreams;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.nodejs.settings.TaskRunner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Downloads .tar.gz with Node.js sources and extracts its core module sources as
 * {@link NodeCoreModuleFilesFromArchiveFileSupplier} does.
 */
public class NodeCoreModuleFilesFromUrlSupplier implements NodeCoreModuleFilesSupplier {

  /**
   * The timeout applies both to connecting and to each read, so a stalled server fails after 30
   * seconds instead of holding the modal task.
   */
  private static final int TIMEOUT_MILLIS = 30000;

  private final String myUrl;
  private final String myNodeVersion;

  public NodeCoreModuleFilesFromUrlSupplier(@NotNull String url, @NotNull String nodeVersion) {
    myUrl = url;
    myNodeVersion = nodeVersion;
  }

  @Override
  public void fillSourceRootWithCoreModuleSourceFiles(@NotNull File nodeHomeDir,
                                                      @NotNull File sourceRootDir,
                                                      @NotNull TaskRunner taskRunner) throws IOException {
    // For example, version 6.9.1 gives node-6.9.1.tar.gz inside the node home dir.
    final File archiveFile = new File(nodeHomeDir, "node-" + myNodeVersion + ".tar.gz");
    taskRunner.runModalTaskSynchronously(new ThrowableComputable<Boolean, IOException>() {
      @Override
      public Boolean compute() throws IOException {
        final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
        indicator.setText("Downloading Node.js " + myNodeVersion + " sources from " + myUrl + " ...");
        download(archiveFile);
        return true;
      }
    });
    // Extraction runs as its own task after the download task has returned.
    try {
      new NodeCoreModuleFilesFromArchiveFileSupplier(archiveFile).fillSourceRootWithCoreModuleSourceFiles(nodeHomeDir, sourceRootDir,
                                                                                                           taskRunner);
    }
    finally {
      // Runs even when extraction throws. This try is entered only after the download succeeded.
      FileUtil.delete(archiveFile);
    }
  }

  private void download(@NotNull File toFile) throws IOException {
    // Writing to a sibling .part file means an interrupted transfer never leaves a partial file
    // under the final name.
    File tempFile = new File(toFile.getParentFile(), toFile.getName() + ".part");
    URLConnection connection = new URL(myUrl).openConnection();
    connection.setConnectTimeout(TIMEOUT_MILLIS);
    connection.setReadTimeout(TIMEOUT_MILLIS);
    // Non-HTTP URLs, such as file URLs, skip the status check.
    if (connection instanceof HttpURLConnection) {
      int responseCode = ((HttpURLConnection)connection).getResponseCode();
      // Any final status other than 200 fails the download before anything is written.
      if (responseCode != HttpURLConnection.HTTP_OK) {
        throw new IOException("Can't download " + myUrl + ": response code " + responseCode);
      }
    }
    InputStream inputStream = connection.getInputStream();
    try {
      // Output is closed before input, and both close even when the copy throws.
      OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
      try {
        ByteStreams.copy(inputStream, outputStream);
      }
      finally {
        outputStream.close();
      }
    }
    finally {
      inputStream.close();
    }
    // An existing archive with the same name is replaced by the new download.
    if (toFile.exists()) {
      FileUtil.delete(toFile);
    }
    FileUtil.rename(tempFile, toFile);
  }
}
