// Stand-in for the host IDE's NotificationGroup: makes notifications of one group.
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(@NotNull String displayId, @NotNull NotificationDisplayType defaultDisplayType,
                           boolean logByDefault, @Nullable String toolWindowId) {
    // The display type, logging and tool window are ignored here, unlike the IDE's group.
    myDisplayId = displayId;
  }

  @NotNull
  public Notification createNotification(@NotNull String title, @NotNull String content, @NotNull NotificationType type,
                                         @Nullable NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type, listener);
  }
}
