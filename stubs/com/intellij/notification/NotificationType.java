// Stand-in for the host IDE's NotificationType: the kind of a notification.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION
}
