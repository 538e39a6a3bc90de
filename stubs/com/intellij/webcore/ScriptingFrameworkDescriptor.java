// Stand-in for the host IDE's ScriptingFrameworkDescriptor: the framework (name, version) a library belongs to.
package com.intellij.webcore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptingFrameworkDescriptor {
  private final String myFrameworkName;
  private final String myVersion;

  public ScriptingFrameworkDescriptor(@NotNull String frameworkName, @Nullable String version) {
    myFrameworkName = frameworkName;
    myVersion = version;
  }

  @NotNull
  public String getFrameworkName() {
    return myFrameworkName;
  }
}
