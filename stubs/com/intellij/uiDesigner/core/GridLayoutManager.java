// Stand-in for the host IDE's GridLayoutManager: lays out GridConstraints cells through a GridBagLayout.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * The IDE's GridLayoutManager computes its own grid; this stub converts each cell to
 * GridBagConstraints, so sizes and spacing only approximate it.
 */
public class GridLayoutManager extends GridBagLayout {
  private static final int DEFAULT_GAP = 5;

  private final int myRowCount;
  private final int myColumnCount;
  private final Insets myMargin;
  private final int myHGap;
  private final int myVGap;

  public GridLayoutManager(int rowCount, int columnCount, @NotNull Insets margin, int hGap, int vGap) {
    myRowCount = rowCount;
    myColumnCount = columnCount;
    myMargin = margin;
    myHGap = hGap < 0 ? DEFAULT_GAP : hGap;
    myVGap = vGap < 0 ? DEFAULT_GAP : vGap;
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (!(constraints instanceof GridConstraints)) {
      throw new IllegalArgumentException("GridConstraints expected: " + constraints);
    }
    GridConstraints c = (GridConstraints)constraints;
    if (c.getRow() + c.getRowSpan() > myRowCount || c.getColumn() + c.getColSpan() > myColumnCount) {
      throw new IllegalArgumentException("Cell (" + c.getRow() + ", " + c.getColumn() + ") is outside the grid");
    }
    if (comp instanceof JComponent) {
      if (c.getMinimumSize() != null) comp.setMinimumSize(c.getMinimumSize());
      if (c.getPreferredSize() != null) comp.setPreferredSize(c.getPreferredSize());
      if (c.getMaximumSize() != null) comp.setMaximumSize(c.getMaximumSize());
    }
    boolean lastRow = c.getRow() + c.getRowSpan() == myRowCount;
    boolean lastColumn = c.getColumn() + c.getColSpan() == myColumnCount;
    Insets insets = new Insets(c.getRow() == 0 ? myMargin.top : 0,
                               c.getColumn() == 0 ? myMargin.left : myHGap,
                               lastRow ? myMargin.bottom : myVGap,
                               lastColumn ? myMargin.right : 0);
    GridBagConstraints gbc = new GridBagConstraints(c.getColumn(), c.getRow(), c.getColSpan(), c.getRowSpan(),
                                                    weight(c.getHSizePolicy()), weight(c.getVSizePolicy()),
                                                    anchor(c.getAnchor()), fill(c.getFill()), insets, 0, 0);
    super.addLayoutComponent(comp, gbc);
  }

  /**
   * A CAN_GROW cell takes 0.01 against 1.0 of spare space beside a WANT_GROW cell, whereas the
   * IDE's layout grows it only when no cell wants to.
   */
  private static double weight(int sizePolicy) {
    if ((sizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0) return 1.0;
    if ((sizePolicy & GridConstraints.SIZEPOLICY_CAN_GROW) != 0) return 0.01;
    return 0;
  }

  private static int fill(int fill) {
    switch (fill) {
      case GridConstraints.FILL_HORIZONTAL: return GridBagConstraints.HORIZONTAL;
      case GridConstraints.FILL_VERTICAL: return GridBagConstraints.VERTICAL;
      case GridConstraints.FILL_BOTH: return GridBagConstraints.BOTH;
      default: return GridBagConstraints.NONE;
    }
  }

  private static int anchor(int anchor) {
    switch (anchor) {
      case GridConstraints.ANCHOR_NORTH: return GridBagConstraints.NORTH;
      case GridConstraints.ANCHOR_SOUTH: return GridBagConstraints.SOUTH;
      case GridConstraints.ANCHOR_EAST: return GridBagConstraints.EAST;
      case GridConstraints.ANCHOR_WEST: return GridBagConstraints.WEST;
      case GridConstraints.ANCHOR_NORTHEAST: return GridBagConstraints.NORTHEAST;
      case GridConstraints.ANCHOR_SOUTHEAST: return GridBagConstraints.SOUTHEAST;
      case GridConstraints.ANCHOR_SOUTHWEST: return GridBagConstraints.SOUTHWEST;
      case GridConstraints.ANCHOR_NORTHWEST: return GridBagConstraints.NORTHWEST;
      default: return GridBagConstraints.CENTER;
    }
  }
}
