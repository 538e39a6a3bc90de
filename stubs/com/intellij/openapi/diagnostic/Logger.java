// Stand-in for the host IDE's Logger: writes through java.util.logging.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(@NotNull String category) {
    myLogger = java.util.logging.Logger.getLogger(category);
  }

  @NotNull
  public static Logger getInstance(@NotNull Class<?> aClass) {
    return new Logger(aClass.getName());
  }

  @NotNull
  public static Logger getInstance(@NotNull String category) {
    return new Logger(category);
  }

  public void debug(@Nullable String message) {
    myLogger.fine(message);
  }

  public void info(@Nullable String message) {
    myLogger.info(message);
  }

  public void info(@Nullable String message, @Nullable Throwable t) {
    myLogger.log(Level.INFO, message, t);
  }

  public void warn(@Nullable String message) {
    myLogger.warning(message);
  }

  public void warn(@Nullable Throwable t) {
    myLogger.log(Level.WARNING, "", t);
  }

  public void warn(@Nullable String message, @Nullable Throwable t) {
    myLogger.log(Level.WARNING, message, t);
  }

  /**
   * This only logs at SEVERE, whereas the platform's error also reports the problem to the IDE's
   * error reporter.
   */
  public void error(@Nullable String message) {
    myLogger.severe(message);
  }

  public void error(@Nullable Throwable t) {
    myLogger.log(Level.SEVERE, "", t);
  }

  public void error(@Nullable String message, @Nullable Throwable t) {
    myLogger.log(Level.SEVERE, message, t);
  }
}
