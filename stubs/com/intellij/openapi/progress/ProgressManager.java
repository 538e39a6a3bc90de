// Stand-in for the host IDE's ProgressManager: runs tasks under a per-thread progress indicator (background ones on the pool).
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressManager {
  private static final Logger LOG = Logger.getInstance(ProgressManager.class);
  private static final ProgressManager ourInstance = new ProgressManager();

  private final ThreadLocal<ProgressIndicator> myIndicator = new ThreadLocal<>();

  @NotNull
  public static ProgressManager getInstance() {
    return ourInstance;
  }

  @Nullable
  public ProgressIndicator getProgressIndicator() {
    return myIndicator.get();
  }

  /**
   * Backgroundable tasks go to the pool with failures only logged, and other tasks run directly on
   * the calling thread; the platform shows progress for both and calls the task's success and
   * failure callbacks.
   */
  public void run(@NotNull final Task task) {
    final ProgressIndicator indicator = new SimpleIndicator(task.getTitle());
    if (task instanceof Task.Backgroundable) {
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
          runUnder(indicator, () -> {
            task.run(indicator);
            return null;
          });
        }
        catch (Throwable e) {
          LOG.error("Task '" + task.getTitle() + "' failed", e);
        }
      });
    }
    else {
      runUnder(indicator, () -> {
        task.run(indicator);
        return null;
      });
    }
  }

  /**
   * Runs the computation on a pooled thread under its own indicator; the calling thread waits (the event thread keeps
   * dispatching meanwhile) and gets the result or the thrown exception.
   */
  @SuppressWarnings("unchecked")
  public <T, E extends Exception> T runProcessWithProgressSynchronously(@NotNull final ThrowableComputable<T, E> computable,
                                                                         @NotNull String title, boolean canBeCanceled,
                                                                         @Nullable Project project) throws E {
    // No progress dialog is shown and canBeCanceled and project are ignored, unlike the platform,
    // which shows a modal progress dialog while the computation runs.
    final ProgressIndicator indicator = new SimpleIndicator(title);
    final SecondaryLoop loop = EventQueue.isDispatchThread() ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
    Future<T> future = ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        return runUnder(indicator, computable);
      }
      finally {
        if (loop != null) {
          EventQueue.invokeLater(loop::exit); // handled inside the loop, so never before it is entered
        }
      }
    });
    if (loop != null) {
      loop.enter();
    }
    try {
      return future.get();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
    catch (ExecutionException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException)cause;
      if (cause instanceof Error) throw (Error)cause;
      throw (E)cause;
    }
  }

  private <T, E extends Exception> T runUnder(@NotNull ProgressIndicator indicator, @NotNull ThrowableComputable<T, E> computable)
    throws E {
    ProgressIndicator previous = myIndicator.get();
    myIndicator.set(indicator);
    try {
      return computable.compute();
    }
    finally {
      myIndicator.set(previous);
    }
  }

  private static class SimpleIndicator implements ProgressIndicator {
    private final String myTitle;
    private volatile String myText = "";
    private volatile boolean myCanceled;

    SimpleIndicator(@NotNull String title) {
      myTitle = title;
    }

    @Override
    public void setText(String text) {
      myText = text;
      LOG.info(myTitle + ": " + text);
    }

    @Override
    public String getText() {
      return myText;
    }

    @Override
    public void cancel() {
      myCanceled = true;
    }

    @Override
    public boolean isCanceled() {
      return myCanceled;
    }
  }
}
