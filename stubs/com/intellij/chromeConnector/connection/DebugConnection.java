// Stand-in for the host IDE's debugger connection type: what a debug process asks of its connection to the VM.
package com.intellij.chromeConnector.connection;

import com.intellij.openapi.Disposable;

import org.jetbrains.annotations.NotNull;

public interface DebugConnection {
  void addDebugListener(@NotNull DebugEventAdapter listener, @NotNull Disposable parentDisposable);

  void resume();
}
