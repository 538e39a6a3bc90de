// Stand-in for the host IDE's BrowserConnectionManager: the one manager of browser connections and its alarm.
package com.jetbrains.browserConnection;

import com.intellij.util.Alarm;

import org.jetbrains.annotations.NotNull;

public class BrowserConnectionManager {
  private static final BrowserConnectionManager ourInstance = new BrowserConnectionManager();
  private final Alarm myAlarm = new Alarm();

  @NotNull
  public static BrowserConnectionManager getInstance() {
    return ourInstance;
  }

  @NotNull
  public Alarm getAlarm() {
    return myAlarm;
  }
}
