/*
 * Supplies the names of all npm packages, cached in a file under the IDE system directory. When
 * the file is absent, the call runs 'npm search' synchronously. When it exists, the call returns
 * its contents at once and, if no download has succeeded in this process within a day, refreshes
 * it on a pooled thread. A download writes stdout to a temp file and moves it over the target only
 * when npm exits with code 0. Parsing takes each row's token under the NAME header column.
 */
package com.jetbrains.nodejs.packages;

import com.google.common.base.Charsets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.packaging.RepoPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageListProvider {
  private static final Logger LOG = Logger.getInstance(NodePackageListProvider.class);

  /**
   * Static and starting at 0, so the first call in each process that finds an existing file
   * triggers a background refresh. It is set only after a successful download.
   */
  private static volatile long LAST_UPDATE_TIME = 0;

  @Nullable
  public List<RepoPackage> provide(@NotNull final NodeSettings nodeSettings) throws IOException {
    final File npmSearchAllFile = new File(PathManager.getSystemPath(), "extLibs" + File.separator + "nodejs" + File.separator + "npm-search-all.dat");
    if (!npmSearchAllFile.isFile()) {
      download(nodeSettings, npmSearchAllFile);
    }
    else {
      // Compared against one day in milliseconds: a value 25 hours old triggers a refresh, while
      // one 23 hours old does not.
      final boolean needUpdate = System.currentTimeMillis() - LAST_UPDATE_TIME >= TimeUnit.DAYS.toMillis(1);
      if (needUpdate) {
        // The refresh runs in the background while the current file is parsed below; its failure
        // is only logged.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
          @Override
          public void run() {
            try {
              download(nodeSettings, npmSearchAllFile);
            }
            catch (IOException e) {
              LOG.warn("Can not download all node packages", e);
            }
          }
        });
      }
    }

    // Returns null when the list file is still absent after the steps above.
    if (!npmSearchAllFile.isFile()) {
      return null;
    }

    return parse(npmSearchAllFile);
  }

  private static void download(@NotNull NodeSettings nodeSettings, @NotNull File toFile) throws IOException {
    final long startTime = System.nanoTime();
    final String npmExePath = nodeSettings.getGuessedNpmExePath();
    if (npmExePath == null) {
      throw new IOException("Cannot determine path to npm!");
    }
    final GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath(npmExePath);
    commandLine.addParameter("search");

    // Output goes to a temp file first, so a failed run never replaces the existing list.
    final File tempFile = FileUtil.createTempFile("npm-search-all", ".tmp");

    final int exitCode;
    try {
      final OSProcessHandler processHandler = new KillableColoredProcessHandler(commandLine);
      final PrintWriter pw = new PrintWriter(tempFile, Charsets.UTF_8.name());
      try {
        // Stays -1 unless a termination event sets the code, and -1 is treated as failure below.
        final AtomicInteger exitCodeRef = new AtomicInteger(-1);
        processHandler.addProcessListener(new ProcessAdapter() {
          @Override
          public void onTextAvailable(ProcessEvent event, Key outputType) {
            if (outputType == ProcessOutputTypes.STDOUT) {
              String text = event.getText();
              // Each stdout chunk has one trailing newline trimmed and then gets a platform line
              // separator.
              pw.println(StringUtil.trimEnd(text, "\n"));
            }
          }

          @Override
          public void processTerminated(ProcessEvent event) {
            exitCodeRef.set(event.getExitCode());
          }
        });
        processHandler.startNotify();
        // Blocks the caller until npm finishes.
        processHandler.waitFor();
        exitCode = exitCodeRef.get();
      }
      finally {
        pw.close();
      }
    }
    catch (ExecutionException e) {
      FileUtil.delete(tempFile);
      throw new IOException("Can not load list of all node packages", e);
    }

    // A non-zero exit, including the initial -1, discards the temp file and keeps the old list.
    if (exitCode != 0) {
      FileUtil.delete(tempFile);
      throw new IOException("Exit code of 'npm search' is not successful:" + exitCode);
    }

    // The timestamp changes only on success, so a failing npm is tried again on the next call.
    LAST_UPDATE_TIME = System.currentTimeMillis();
    FileUtil.rename(tempFile, toFile);
    LOG.info(String.format("Fetching list of all node package to %s took %.2f sec", toFile.getAbsolutePath(),
                           (System.nanoTime() - startTime) / 1E9));
  }

  /**
   * The header's NAME position fixes the column for all rows. Without a NAME header, every row
   * yields null and the list is empty.
   */
  private static List<RepoPackage> parse(@NotNull File file) throws IOException {
    int nameIndex = -1;
    boolean firstLine = true;
    List<RepoPackage> packages = ContainerUtil.newArrayList();
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charsets.UTF_8));
    try {
      for (String line; (line = br.readLine()) != null; ) {
        if (firstLine) {
          nameIndex = line.indexOf("NAME");
          firstLine = false;
          continue;
        }

        String name = extractToken(line, nameIndex);
        if (name != null) {
          packages.add(new RepoPackage(name, null, null));
        }
      }
    }
    finally {
      br.close();
    }
    return packages;
  }

  @Nullable
  private static String extractToken(@NotNull String text, int index) {
    // A row shorter than the column, or a -1 index, yields null. Otherwise the token runs to the
    // next space or to the end of the line; for example, index 0 on 'lodash  Lodash modular' gives
    // 'lodash'.
    if (index >= 0 && index < text.length()) {
      int toIndex = text.indexOf(" ", index);
      if (toIndex < 0) {
        toIndex = text.length();
      }
      return text.substring(index, toIndex);
    }
    return null;
  }
}
