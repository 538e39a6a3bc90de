// Stand-in for the host IDE's AsyncProcessIcon: a small spinner that turns only while it is on a displayed component.
package com.intellij.util.ui;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

public class AsyncProcessIcon extends JComponent {
  private static final int SIZE = 16;
  private final Timer myTimer;
  private int myAngle;

  public AsyncProcessIcon(@NotNull String name) {
    setName(name);
    setPreferredSize(new Dimension(SIZE, SIZE));
    myTimer = new Timer(80, e -> {
      myAngle = (myAngle + 30) % 360;
      repaint();
    });
  }

  @Override
  public void addNotify() {
    super.addNotify();
    myTimer.start();
  }

  @Override
  public void removeNotify() {
    myTimer.stop();
    super.removeNotify();
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setColor(getForeground());
    g2.setStroke(new BasicStroke(2f));
    // Draws a single turning 270-degree arc, where the platform's icon cycles through a series of
    // step images.
    g2.drawArc(2, 2, SIZE - 4, SIZE - 4, myAngle, 270);
    g2.dispose();
  }
}
