// Stand-in for the host IDE's HyperlinkLabel: a link-styled label whose click tells its hyperlink listeners.
package com.intellij.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;

public class HyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> myListeners = new CopyOnWriteArrayList<>();

  public HyperlinkLabel(@NotNull String text) {
    super("<html><a href=\"\">" + text + "</a></html>");
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // Any click anywhere on this label fires; the host's label reacts only to clicks on its link
    // text.
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        fireHyperlinkActivated();
      }
    });
  }

  public void addHyperlinkListener(@NotNull HyperlinkListener listener) {
    myListeners.add(listener);
  }

  private void fireHyperlinkActivated() {
    HyperlinkEvent event = new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null);
    for (HyperlinkListener listener : myListeners) {
      listener.hyperlinkUpdate(event);
    }
  }
}
