// Stand-in for the host IDE's ProcessHandler: tells listeners of a process's start, text and end; lets callers wait.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProcessHandler {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final AtomicBoolean myStarted = new AtomicBoolean();
  private final AtomicBoolean myTerminating = new AtomicBoolean();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile Integer myExitCode;

  public void addProcessListener(@NotNull ProcessListener listener) {
    myListeners.add(listener);
  }

  public void removeProcessListener(@NotNull ProcessListener listener) {
    myListeners.remove(listener);
  }

  /** Tells listeners the process started; the first call only. Subclasses then start reading the output. */
  public void startNotify() {
    if (myStarted.compareAndSet(false, true)) {
      for (ProcessListener listener : myListeners) {
        listener.startNotified(new ProcessEvent(this, null, 0));
      }
      onStartNotified();
    }
  }

  protected void onStartNotified() {
  }

  public void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
    for (ProcessListener listener : myListeners) {
      listener.onTextAvailable(new ProcessEvent(this, text, 0), outputType);
    }
  }

  protected void notifyProcessTerminated(int exitCode) {
    myExitCode = exitCode;
    for (ProcessListener listener : myListeners) {
      listener.processTerminated(new ProcessEvent(this, null, exitCode));
    }
    myTerminated.countDown();
  }

  public void destroyProcess() {
    if (myTerminating.compareAndSet(false, true)) {
      for (ProcessListener listener : myListeners) {
        listener.processWillTerminate(new ProcessEvent(this, null, 0), true);
      }
    }
    // This runs on every call in this stub, unlike the host, which destroys the process once,
    // together with the first warning to listeners.
    destroyProcessImpl();
  }

  protected abstract void destroyProcessImpl();

  /** Waits until listeners have been told of the end. */
  public void waitFor() {
    try {
      myTerminated.await();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  @Nullable
  public Integer getExitCode() {
    return myExitCode;
  }
}
