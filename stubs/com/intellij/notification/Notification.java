// Stand-in for the host IDE's Notification: notify keeps it with its project's notifications, where the host's part
// reads it and clicks a link of its HTML content.
package com.intellij.notification;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Notification {
  private static final ListMultimap<Project, Notification> ourNotified = ArrayListMultimap.create();
  private final String myTitle;
  private final String myContent;
  private final NotificationListener myListener;
  private boolean myExpired;

  public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content,
                      @NotNull NotificationType type, @Nullable NotificationListener listener) {
    myTitle = title;
    myContent = content;
    myListener = listener;
  }

  @NotNull
  public static synchronized List<Notification> getNotifications(@Nullable Project project) {
    return new ArrayList<>(ourNotified.get(project));
  }

  public void notify(@Nullable Project project) {
    synchronized (Notification.class) {
      ourNotified.put(project, this);
    }
  }

  @NotNull
  public String getTitle() {
    return myTitle;
  }

  /** A click on the content's link with that text: the listener hears the link's href as the event's description. */
  public void activateLink(@NotNull String linkText) {
    Matcher link = Pattern.compile("<a href='([^']*)'>" + Pattern.quote(linkText) + "</a>").matcher(myContent);
    if (!link.find()) throw new IllegalArgumentException("No link '" + linkText + "' in " + myContent);
    if (myListener != null && !myExpired) {
      myListener.hyperlinkUpdate(this, new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, link.group(1)));
    }
  }

  /** No balloon is drawn here, so there is none to hide. */
  public void hideBalloon() {
  }

  /** Its links no longer act. */
  public void expire() {
    myExpired = true;
  }
}
