package com.jetbrains.nodejs.boilerplate.express;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Resources;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.WebProjectTemplate;
import com.jetbrains.nodejs.settings.TaskRunner;
import com.jetbrains.nodejs.util.CommandLineUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The "Node.js Express App" template: the chosen express version's generator writes the app into the project's folder
 * with the chosen engines and session option, then npm installs its dependencies. Express 3 and older carry their
 * generator; for newer ones the newest express-generator not newer than the version does, and the app then depends on
 * the chosen version.
 */
public class ExpressProjectGenerator extends WebProjectTemplate<ExpressProjectSettings> {
  private static final Logger LOG = Logger.getInstance(ExpressProjectGenerator.class);
  private static final String TITLE = "Generating Express App";
  private static final ExpressVersion FIRST_WITH_ENGINE_FLAGS = ExpressVersion.createFromRawVersion("3.0.0");
  private static final ExpressVersion FIRST_WITHOUT_GENERATOR = ExpressVersion.createFromRawVersion("4.0.0");

  @NotNull
  @Override
  public String getName() {
    return "Node.js Express App";
  }

  @Override
  public String getDescription() {
    return "<html>An <b>Express</b> web application made by the generator of the chosen express version, " +
           "its dependencies installed with npm.</html>";
  }

  @NotNull
  @Override
  public ExpressProjectPeer createPeer() {
    return new ExpressProjectPeer();
  }

  @Override
  public void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir,
                              @NotNull final ExpressProjectSettings settings, @NotNull Module module) {
    final File dir = new File(baseDir.getPath());
    try {
      new TaskRunner(project, TITLE).runModalTaskSynchronously(new ThrowableComputable<Void, Exception>() {
        @Override
        public Void compute() throws Exception {
          generate(dir, settings);
          return null;
        }
      });
    }
    catch (Exception e) {
      LOG.warn(TITLE + " failed", e);
      Messages.showErrorDialog(project, e.getMessage(), TITLE);
    }
  }

  private static void generate(@NotNull File dir, @NotNull ExpressProjectSettings settings) throws IOException, ExecutionException {
    ExpressVersion version = settings.getVersion();
    boolean ownGenerator = version.compareTo(FIRST_WITHOUT_GENERATOR) > 0;
    File generatorDir = FileUtil.createTempDirectory("express-generator", null, false);
    try {
      npm(generatorDir, settings, "install", "--prefix", generatorDir.getAbsolutePath(), "--no-audit", "--no-fund",
          (ownGenerator ? "express@" : "express-generator@<=") + version.getRawVersion());
      File fsShim = new File(generatorDir, "old-generator-fs.js");
      Files.write(fsShim.toPath(), Resources.toByteArray(Resources.getResource(ExpressProjectGenerator.class, fsShim.getName())));
      GeneralCommandLine commandLine = new GeneralCommandLine();
      commandLine.setExePath(settings.getNodeInterpreter().getAbsolutePath());
      commandLine.setWorkDirectory(generatorDir);
      commandLine.addParameters("--require", fsShim.getAbsolutePath(), new File(generatorDir, "node_modules/.bin/express").getAbsolutePath());
      commandLine.addParameters(getGeneratorOptions(settings, ownGenerator));
      commandLine.addParameters("-f", dir.getAbsolutePath());
      CommandLineUtil.executeAndGetStdout(commandLine);
    }
    finally {
      FileUtil.delete(generatorDir);
    }
    if (!ownGenerator) {
      File packageJson = new File(dir, "package.json");
      JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(packageJson.toPath()), Charsets.UTF_8)).getAsJsonObject();
      root.getAsJsonObject("dependencies").addProperty("express", version.getRawVersion());
      Files.write(packageJson.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(root).getBytes(Charsets.UTF_8));
    }
    npm(dir, settings, "install", "--no-audit", "--no-fund");
  }

  /** The options of the generators' own --help: express 2 (-t), express 3 (a flag per engine), express-generator (--view). */
  @NotNull
  private static List<String> getGeneratorOptions(@NotNull ExpressProjectSettings settings, boolean ownGenerator) {
    ExpressTemplateEngine engine = settings.getTemplateEngine();
    String engineName = engine.name().toLowerCase();
    List<String> options = Lists.newArrayList();
    if (!ownGenerator) {
      options.addAll(Arrays.asList("--view", engine == ExpressTemplateEngine.HOGAN ? "hjs" : engineName));
    }
    else if (settings.getVersion().compareTo(FIRST_WITH_ENGINE_FLAGS) <= 0) {
      if (engine != ExpressTemplateEngine.JADE) {
        options.add(engine == ExpressTemplateEngine.EJS ? "-e" : engine == ExpressTemplateEngine.JSHTML ? "-J" : "-H");
      }
    }
    else {
      options.addAll(Arrays.asList("-t", engineName));
    }
    if (ownGenerator && settings.isSessionSupport()) {
      options.add("-s");
    }
    if (settings.getStylesheetEngine() != ExpressStylesheetEngine.PLAIN_CSS) {
      options.addAll(Arrays.asList("-c", settings.getStylesheetEngine().name().toLowerCase()));
    }
    return options;
  }

  private static void npm(@NotNull File workingDir, @NotNull ExpressProjectSettings settings, @NotNull String... args)
    throws ExecutionException {
    CommandLineUtil.executeAndGetStdout(
      CommandLineUtil.createNpmCommandLine(workingDir, settings.getNodeInterpreter(), settings.getNpm(), Arrays.asList(args)));
  }
}
