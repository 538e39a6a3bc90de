// Stand-in for the host IDE's Application: read and write actions run at once, invokeLater goes to the Swing event
// thread, pooled tasks go to a shared pool.
package com.intellij.openapi.application;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.intellij.openapi.util.Computable;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public class Application {
  private final ExecutorService myPool =
    Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("pooled-%d").build());

  public void runReadAction(@NotNull Runnable action) {
    action.run();
  }

  public <T> T runReadAction(@NotNull Computable<T> computation) {
    return computation.compute();
  }

  /**
   * Runs at once on any thread and takes no lock, where the IDE takes the write lock and asks for
   * the event thread.
   */
  public void runWriteAction(@NotNull Runnable action) {
    action.run();
  }

  public <T> T runWriteAction(@NotNull Computable<T> computation) {
    return computation.compute();
  }

  @NotNull
  public AccessToken acquireWriteActionLock(@NotNull Class<?> clazz) {
    return new AccessToken();
  }

  public void assertReadAccessAllowed() {
  }

  public boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  public void assertIsDispatchThread() {
    if (!isDispatchThread()) {
      throw new IllegalStateException("Access is allowed from the event dispatch thread only; current: " + Thread.currentThread());
    }
  }

  public boolean isUnitTestMode() {
    return Boolean.getBoolean("idea.is.unit.test");
  }

  public void invokeLater(@NotNull Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  /**
   * The modality state is ignored; the IDE holds the runnable until that modality allows it.
   */
  public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) {
    EventQueue.invokeLater(runnable);
  }

  public void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState state) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(runnable);
    }
    catch (InterruptedException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  @NotNull
  public Future<?> executeOnPooledThread(@NotNull Runnable action) {
    return myPool.submit(action);
  }

  @NotNull
  public <T> Future<T> executeOnPooledThread(@NotNull Callable<T> action) {
    return myPool.submit(action);
  }
}
