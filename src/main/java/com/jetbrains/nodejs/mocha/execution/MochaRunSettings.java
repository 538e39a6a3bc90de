/*
 * An immutable value for one Mocha run configuration, built through a fluent Builder. The
 * Builder's fields hold the defaults: empty paths and module, an empty environment, parent
 * environment passed, BDD UI and not recursive. build copies the builder's map into an
 * ImmutableMap. Changes made after build, to that map or to the Builder, do not reach the built
 * value.
 */
package com.jetbrains.nodejs.mocha.execution;

import com.google.common.collect.ImmutableMap;
import com.jetbrains.nodejs.mocha.MochaUI;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What a Mocha run configuration runs: the test dir in the working dir with the environment, the UI, recursion and a
 * module to require first. Immutable; made by the {@link Builder}.
 */
public class MochaRunSettings {
  private final String myWorkingDir;
  private final String myTestDirPath;
  private final ImmutableMap<String, String> myEnv;
  private final boolean myPassParentEnv;
  private final MochaUI myUI;
  private final boolean myRecursive;
  private final String myRequiredModule;

  private MochaRunSettings(@NotNull Builder builder) {
    myWorkingDir = builder.myWorkingDir;
    myTestDirPath = builder.myTestDirPath;
    // The copy is taken here because the Builder holds whatever map setEnv received.
    // ImmutableMap.copyOf throws on a null key or value.
    myEnv = ImmutableMap.copyOf(builder.myEnv);
    myPassParentEnv = builder.myPassParentEnv;
    myUI = builder.myUI;
    myRecursive = builder.myRecursive;
    myRequiredModule = builder.myRequiredModule;
  }

  @NotNull
  public String getWorkingDir() {
    return myWorkingDir;
  }

  @NotNull
  public String getTestDirPath() {
    return myTestDirPath;
  }

  @NotNull
  public Map<String, String> getEnv() {
    // Returns the ImmutableMap itself, which callers cannot modify.
    return myEnv;
  }

  public boolean isPassParentEnv() {
    return myPassParentEnv;
  }

  @NotNull
  public MochaUI getUI() {
    return myUI;
  }

  public boolean isRecursive() {
    return myRecursive;
  }

  @NotNull
  public String getRequiredModule() {
    return myRequiredModule;
  }

  public static class Builder {
    /**
     * These defaults apply to any setter that is not called. For example, readExternal relies on
     * BDD when no UI attribute matches.
     */
    private String myWorkingDir = "";
    private String myTestDirPath = "";
    private Map<String, String> myEnv = ImmutableMap.of();
    private boolean myPassParentEnv = true;
    private MochaUI myUI = MochaUI.BDD;
    private boolean myRecursive = false;
    private String myRequiredModule = "";

    @NotNull
    public Builder setWorkingDir(@NotNull String workingDir) {
      myWorkingDir = workingDir;
      return this;
    }

    @NotNull
    public Builder setTestDirPath(@NotNull String testDirPath) {
      myTestDirPath = testDirPath;
      return this;
    }

    /**
     * Stores the reference without copying, and the copy happens in build. Changes to the map
     * between setEnv and build therefore end up in the built value.
     */
    @NotNull
    public Builder setEnv(@NotNull Map<String, String> env) {
      myEnv = env;
      return this;
    }

    @NotNull
    public Builder setPassParentEnv(boolean passParentEnv) {
      myPassParentEnv = passParentEnv;
      return this;
    }

    @NotNull
    public Builder setUi(@NotNull MochaUI ui) {
      myUI = ui;
      return this;
    }

    @NotNull
    public Builder setRecursive(boolean recursive) {
      myRecursive = recursive;
      return this;
    }

    @NotNull
    public Builder setRequiredModule(@NotNull String requiredModule) {
      myRequiredModule = requiredModule;
      return this;
    }

    @NotNull
    public MochaRunSettings build() {
      return new MochaRunSettings(this);
    }
  }
}
