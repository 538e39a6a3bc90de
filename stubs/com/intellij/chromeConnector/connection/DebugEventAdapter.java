// Stand-in for the host IDE's DebugEventAdapter: hears a debugger connection's events; here only its close.
package com.intellij.chromeConnector.connection;

public class DebugEventAdapter {
  public void disconnected() {
  }
}
