package com.jetbrains.nodejs.settings.coreModules;

import com.jetbrains.nodejs.settings.TaskRunner;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies Node.js core module source files.
 */
public interface NodeCoreModuleFilesSupplier {

  /**
   * Fills the given source root with Node.js core module files.
   * To be called from {@link java.awt.EventQueue#isDispatchThread()} thread.
   */
  void fillSourceRootWithCoreModuleSourceFiles(@NotNull File nodeHomeDir,
                                               @NotNull File sourceRootDir,
                                               @NotNull TaskRunner taskRunner) throws IOException;
}
