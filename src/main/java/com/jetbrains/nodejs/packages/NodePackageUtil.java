/*
 * Fetches metadata for one npm package by running the npm "info <name> --json" command through the
 * given Node interpreter and parsing its JSON output into a NodePackageInfo. loadPackageInfo wraps
 * doLoadPackageInfo with timing and logging. doLoadPackageInfo builds the command line, and
 * runCommand collects its stdout and stderr with a 120-second limit. Failures, timeouts, non-zero
 * exits and blank output become IOExceptions, while the parse* helpers walk the JSON with a
 * streaming reader. Every process runs in one shared temporary directory created once when the
 * class loads.
 */
package com.jetbrains.nodejs.packages;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.nodejs.util.CommandLineUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageUtil {
  private static final Logger LOG = Logger.getInstance(NodePackageUtil.class);
  private static final String[] GIT_PREFIXES = new String[]{"git://", "git@"};
  /**
   * Stays null if the temporary directory could not be created; the null is still passed as the
   * working directory for every npm call.
   */
  private static final File WORKING_DIR;
  static {
    File workingDir = null;
    try {
      workingDir = FileUtil.createTempDirectory("npm-info-express", null, false);
    }
    catch (Exception e) {
      LOG.warn("Can't create temporary directory, working directory won't be specified.");
    }
    WORKING_DIR = workingDir;
  }

  private NodePackageUtil() {
  }

  @Nullable
  public static NodePackageInfo loadPackageInfo(@NotNull String nodeInterpreterPath,
                                                @NotNull String npmPath,
                                                @NotNull String packageName) throws IOException {
    // status starts as "with exception" so the finally block reports that case when
    // doLoadPackageInfo throws before status is reassigned.
    long startNano = System.nanoTime();
    LOG.info("Loading node package info for " + packageName + " ...");
    String status = "with exception";
    try {
      final NodePackageInfo packageInfo = doLoadPackageInfo(nodeInterpreterPath, npmPath, packageName);
      status = packageInfo == null ? "as null" : "successfully";
      return packageInfo;
    }
    finally {
      // The nanosecond duration is divided by 1e6 for milliseconds, so 1,234,567 ns is logged as
      // "1.2 ms".
      long durationNano = System.nanoTime() - startNano;
      LOG.info(String.format("Info for %s node package loaded %s in %.1f ms",
                             packageName, status, durationNano / 1e6));
    }
  }

  @Nullable
  public static NodePackageInfo doLoadPackageInfo(@NotNull String nodeInterpreterPath,
                                                  @NotNull String npmPath,
                                                  @NotNull String packageName) throws IOException {
    GeneralCommandLine commandLine = CommandLineUtil.createNpmCommandLine(
      WORKING_DIR, new File(nodeInterpreterPath), new File(npmPath), Lists.newArrayList("info", packageName, "--json")
    );
    ProcessOutput output;
    try {
      // An ExecutionException from starting the process is rethrown as an IOException so callers
      // handle a single exception type.
      output = runCommand(commandLine, (int)TimeUnit.SECONDS.toMillis(120));
    }
    catch (ExecutionException e) {
      throw new IOException(e);
    }

    int exitCode = output.getExitCode();
    // The timeout is checked first because a timed-out run has no exit code set.
    if (output.isTimeout()) {
      throw new IOException("Command '" + commandLine.getCommandLineString() + "' is timed out.");
    }
    else if (exitCode != 0) {
      throw new IOException("Exit code of '" + commandLine.getCommandLineString() + "' is " + exitCode
                            + ". Stdout:\n" + output.getStdout()
                            + "\n\nstderr:\n" + output.getStderr());
    }

    String stdout = output.getStdout();
    // An exit code of 0 with blank stdout is still treated as a failure, not as a missing package;
    // parse failures, by contrast, yield null.
    if (StringUtil.isEmptyOrSpaces(stdout)) {
      throw new IOException("Got empty stdout, exit code: 0, stderr:\n" + output.getStderr());
    }
    return parsePackageInfo(packageName, stdout);
  }

  @NotNull
  private static ProcessOutput runCommand(@NotNull GeneralCommandLine commandLine, int timeoutInMilliseconds) throws ExecutionException {
    Process process = commandLine.createProcess();
    OSProcessHandler processHandler = new KillableColoredProcessHandler(process, commandLine.getCommandLineString(), Charsets.UTF_8);
    final ProcessOutput output = new ProcessOutput();
    // Only STDERR text goes to stderr; SYSTEM text from the handler is dropped, and all other
    // output types count as stdout.
    processHandler.addProcessListener(new ProcessAdapter() {

      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDERR) {
          output.appendStderr(event.getText());
        }
        else if (!(outputType == ProcessOutputTypes.SYSTEM)) {
          output.appendStdout(event.getText());
        }
      }
    });
    // startNotify must come after the listener is attached, or early output would be missed.
    processHandler.startNotify();
    if (processHandler.waitFor(timeoutInMilliseconds)) {
      // exitValue is read only after waitFor reports termination; otherwise the process is
      // destroyed and the output is only flagged as timed out.
      output.setExitCode(process.exitValue());
    }
    else {
      processHandler.destroyProcess();
      output.setTimeout();
    }
    return output;
  }

  @Nullable
  private static NodePackageInfo parsePackageInfo(@NotNull String packageName, @NotNull String jsonContent) {
    JsonReader jsonReader = new JsonReader(new StringReader(jsonContent));
    try {
      // Lenient mode lets the reader accept JSON that is not strictly well formed, such as
      // unquoted names.
      jsonReader.setLenient(true);
      return doParsePackageInfo(jsonReader);
    }
    catch (IOException e) {
      // Malformed JSON is logged and mapped to null rather than thrown, unlike the process errors
      // in doLoadPackageInfo.
      LOG.warn("Can't parse info for " + packageName, e);
      return null;
    }
    finally {
      try {
        jsonReader.close();
      }
      catch (IOException ignored) {
      }
    }
  }

  @Nullable
  private static NodePackageInfo doParsePackageInfo(@NotNull JsonReader reader) throws IOException {
    // Output whose top-level value is not an object yields null without consuming anything.
    JsonToken nextToken = reader.peek();
    if (nextToken != JsonToken.BEGIN_OBJECT) {
      return null;
    }

    List<String> versions = Collections.emptyList();
    String latestVersion = null;
    String packageName = null;
    String description = null;
    String author = null;
    String repositoryUrl = null;

    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();

      if ("versions".equals(key)) {
        versions = parseVersions(reader);
      }
      else if ("dist-tags".equals(key)) {
        latestVersion = parseLatestVersion(reader);
      }
      else if ("name".equals(key)) {
        packageName = parseString(reader);
      }
      else if ("description".equals(key)) {
        description = parseString(reader);
      }
      else if ("author".equals(key)) {
        author = parseString(reader);
      }
      else if ("repository".equals(key)) {
        repositoryUrl = parseRepositoryUrl(reader);
      }
      else {
        // Unknown keys must be skipped so the reader stays aligned on the next name.
        reader.skipValue();
      }
    }
    reader.endObject();
    // A package without a string "name" yields null even if the other fields were found; a missing
    // description becomes an empty string.
    if (packageName != null) {
      return new NodePackageInfo(
        packageName,
        StringUtil.notNullize(description),
        versions,
        latestVersion,
        author,
        repositoryUrl
      );
    }
    return null;
  }

  private static List<String> parseVersions(@NotNull JsonReader reader) throws IOException {
    JsonToken nextToken = reader.peek();
    if (nextToken != JsonToken.BEGIN_ARRAY) {
      // A non-array value, for example a single version string, is consumed and treated as no
      // versions.
      reader.skipValue();
      return Collections.emptyList();
    }
    reader.beginArray();
    List<String> versions = ContainerUtil.newArrayList();
    while (reader.hasNext()) {
      String version = parseString(reader);
      if (version != null) {
        versions.add(version);
      }
    }
    reader.endArray();
    // The list is reversed, so the last entry of npm's array comes first; for ["1.0.0","2.0.0"]
    // the result is ["2.0.0","1.0.0"].
    Collections.reverse(versions);
    return versions;
  }

  @Nullable
  private static String parseLatestVersion(@NotNull JsonReader reader) throws IOException {
    JsonToken nextToken = reader.peek();
    if (nextToken != JsonToken.BEGIN_OBJECT) {
      reader.skipValue();
      return null;
    }
    String latest = null;
    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      if ("latest".equals(key)) {
        latest = parseString(reader);
      }
      else {
        reader.skipValue();
      }
    }
    reader.endObject();
    return latest;
  }

  private static final String HTTP_PREFIX = "http://";

  @Nullable
  private static String parseRepositoryUrl(@NotNull JsonReader reader) throws IOException {
    JsonToken nextToken = reader.peek();
    if (nextToken != JsonToken.BEGIN_OBJECT) {
      reader.skipValue();
      return null;
    }
    String url = null;
    String type = null;
    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      if ("url".equals(key)) {
        url = parseString(reader);
      }
      else if ("type".equals(key)) {
        type = parseString(reader);
      }
      else {
        reader.skipValue();
      }
    }
    reader.endObject();
    if (url == null) {
      return null;
    }
    // git repository urls are turned into http urls
    boolean gitRepo = "git".equals(type) || StringUtil.isEmpty(type);
    if (gitRepo) {
      String gitPrefix = null;
      for (String gp : GIT_PREFIXES) {
        if (url.startsWith(gp)) {
          gitPrefix = gp;
          break;
        }
      }
      if (gitPrefix != null) {
        if (gitPrefix == "git@") {
          int colonInd = url.indexOf(':');
          if (colonInd < 0) {
            return url;
          }
          url = url.substring(0, colonInd) + "/" + url.substring(colonInd + 1);
        }
        url = HTTP_PREFIX + url.substring(gitPrefix.length());
        String gitSuffix = ".git";
        if (url.endsWith(gitSuffix)) {
          url = url.substring(0, url.length() - gitSuffix.length());
          return url;
        }
      }
      return url;
    }
    return url;
  }

  @Nullable
  private static String parseString(@NotNull JsonReader reader) throws IOException {
    JsonToken token = reader.peek();
    if (token == JsonToken.STRING) {
      return reader.nextString();
    }
    reader.skipValue();
    return null;
  }
}
