// Stand-in for the host IDE's Alarm: runs a request once after a delay on the Swing event thread, unless cancelled.
package com.intellij.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

public class Alarm {
  private final Map<Runnable, Timer> myRequests = new ConcurrentHashMap<>();

  public void addRequest(@NotNull Runnable request, int delayMillis) {
    Timer timer = new Timer(delayMillis, e -> {
      myRequests.remove(request);
      request.run();
    });
    timer.setRepeats(false);
    myRequests.put(request, timer);
    timer.start();
  }

  public void cancelRequest(@NotNull Runnable request) {
    Timer timer = myRequests.remove(request);
    if (timer != null) timer.stop();
  }
}
