// Stand-in for the host IDE's NetUtils: asks the OS for a free local port.
package com.intellij.util.net;

import java.io.IOException;
import java.net.ServerSocket;

public class NetUtils {
  private NetUtils() {
  }

  public static int findAvailableSocketPort() throws IOException {
    ServerSocket socket = new ServerSocket(0);
    try {
      return socket.getLocalPort();
    }
    finally {
      socket.close();
    }
  }
}
