// Stand-in for the host IDE's JobScheduler: one shared scheduler for delayed tasks.
package com.intellij.concurrency;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;

public class JobScheduler {
  private static final ScheduledExecutorService ourScheduler =
    Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("scheduler").build());

  @NotNull
  public static ScheduledExecutorService getScheduler() {
    return ourScheduler;
  }
}
