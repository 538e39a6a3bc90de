// Stand-in for the host IDE's ProgressIndicator: text, fraction and cancellation of a running task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  String getText();

  void cancel();

  boolean isCanceled();
}
