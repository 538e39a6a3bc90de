// Stand-in for the host IDE's NotificationDisplayType: how a group's notifications show.
package com.intellij.notification;

public enum NotificationDisplayType {
  BALLOON
}
