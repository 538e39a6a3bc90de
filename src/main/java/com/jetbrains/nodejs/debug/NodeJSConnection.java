package com.jetbrains.nodejs.debug;

import com.intellij.chromeConnector.connection.DebugEventAdapter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The connection to a Node.js debugger port: it connects, holds the connection and tells its listeners when it closes.
 */
public class NodeJSConnection {
  private static final Logger LOG = Logger.getInstance(NodeJSConnection.class);
  private static final int CONNECT_ATTEMPTS = 100;
  private static final int CONNECT_DELAY_MS = 50;

  private final List<DebugEventAdapter> myListeners = new CopyOnWriteArrayList<>();

  public void addDebugListener(@NotNull DebugEventAdapter listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
  }

  /**
   * Connects, trying again for a while since a just started node may not listen yet; then watches the connection on a
   * thread of its own. A connection that cannot be made counts as closed.
   */
  public void open(@NotNull final InetSocketAddress address) {
    final Socket socket = connect(address);
    if (socket == null) {
      fireDisconnected();
      return;
    }
    Thread reader = new Thread(() -> {
      try (Socket s = socket; InputStream input = s.getInputStream()) {
        byte[] buffer = new byte[8192];
        while (input.read(buffer) >= 0) {
          // no protocol is spoken: what the debuggee sends is dropped
        }
      }
      catch (IOException ignored) {
      }
      fireDisconnected();
    }, "Node.js debug connection " + address);
    reader.setDaemon(true);
    reader.start();
  }

  @Nullable
  private static Socket connect(@NotNull InetSocketAddress address) {
    for (int attempt = 1; ; attempt++) {
      Socket socket = new Socket();
      try {
        socket.connect(address, 1000);
        return socket;
      }
      catch (IOException e) {
        try {
          socket.close();
          if (attempt == CONNECT_ATTEMPTS) {
            LOG.warn("Cannot connect to " + address, e);
            return null;
          }
          Thread.sleep(CONNECT_DELAY_MS);
        }
        catch (IOException | InterruptedException ignored) {
          return null;
        }
      }
    }
  }

  private void fireDisconnected() {
    for (DebugEventAdapter listener : myListeners) {
      listener.disconnected();
    }
  }
}
