// Stand-in for the host IDE's RunContentManager: the run window's tabs; there is no window here, so no tab to remove.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunContentManager {
  public void removeRunContent(@NotNull Executor executor, @Nullable RunContentDescriptor descriptor) {
  }
}
