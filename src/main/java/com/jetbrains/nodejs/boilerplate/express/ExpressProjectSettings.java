package com.jetbrains.nodejs.boilerplate.express;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * What the Express App template's page chose: node and npm, the express version, engines and session support.
 */
public class ExpressProjectSettings {
  private final File myNodeInterpreter;
  private final File myNpm;
  private final ExpressVersion myVersion;
  private final ExpressTemplateEngine myTemplateEngine;
  private final ExpressStylesheetEngine myStylesheetEngine;
  private final boolean mySessionSupport;

  public ExpressProjectSettings(@NotNull File nodeInterpreter,
                                @NotNull File npm,
                                @NotNull ExpressVersion version,
                                @NotNull ExpressTemplateEngine templateEngine,
                                @NotNull ExpressStylesheetEngine stylesheetEngine,
                                boolean sessionSupport) {
    myNodeInterpreter = nodeInterpreter;
    myNpm = npm;
    myVersion = version;
    myTemplateEngine = templateEngine;
    myStylesheetEngine = stylesheetEngine;
    mySessionSupport = sessionSupport;
  }

  @NotNull
  public File getNodeInterpreter() {
    return myNodeInterpreter;
  }

  @NotNull
  public File getNpm() {
    return myNpm;
  }

  @NotNull
  public ExpressVersion getVersion() {
    return myVersion;
  }

  @NotNull
  public ExpressTemplateEngine getTemplateEngine() {
    return myTemplateEngine;
  }

  @NotNull
  public ExpressStylesheetEngine getStylesheetEngine() {
    return myStylesheetEngine;
  }

  public boolean isSessionSupport() {
    return mySessionSupport;
  }
}
