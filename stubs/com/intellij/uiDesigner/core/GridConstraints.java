// Stand-in for the host IDE's GridConstraints: cell, span, anchor, fill and size policies of a GridLayoutManager child.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

import org.jetbrains.annotations.Nullable;

public class GridConstraints {
  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = 3;

  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_NORTH = 1;
  public static final int ANCHOR_SOUTH = 2;
  public static final int ANCHOR_EAST = 4;
  public static final int ANCHOR_WEST = 8;
  public static final int ANCHOR_NORTHEAST = ANCHOR_NORTH | ANCHOR_EAST;
  public static final int ANCHOR_SOUTHEAST = ANCHOR_SOUTH | ANCHOR_EAST;
  public static final int ANCHOR_SOUTHWEST = ANCHOR_SOUTH | ANCHOR_WEST;
  public static final int ANCHOR_NORTHWEST = ANCHOR_NORTH | ANCHOR_WEST;

  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  /**
   * All fields are final and there are no setters, so a constraint is fixed once built, unlike the
   * IDE's class, which offers setters such as setRow and setAnchor.
   */
  private final int myRow;
  private final int myColumn;
  private final int myRowSpan;
  private final int myColSpan;
  private final int myAnchor;
  private final int myFill;
  private final int myHSizePolicy;
  private final int myVSizePolicy;
  @Nullable private final Dimension myMinimumSize;
  @Nullable private final Dimension myPreferredSize;
  @Nullable private final Dimension myMaximumSize;

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int HSizePolicy, int VSizePolicy,
                         @Nullable Dimension minimumSize, @Nullable Dimension preferredSize, @Nullable Dimension maximumSize) {
    myRow = row;
    myColumn = column;
    myRowSpan = rowSpan;
    myColSpan = colSpan;
    myAnchor = anchor;
    myFill = fill;
    myHSizePolicy = HSizePolicy;
    myVSizePolicy = VSizePolicy;
    myMinimumSize = minimumSize;
    myPreferredSize = preferredSize;
    myMaximumSize = maximumSize;
  }

  public int getRow() {
    return myRow;
  }

  public int getColumn() {
    return myColumn;
  }

  public int getRowSpan() {
    return myRowSpan;
  }

  public int getColSpan() {
    return myColSpan;
  }

  public int getAnchor() {
    return myAnchor;
  }

  public int getFill() {
    return myFill;
  }

  public int getHSizePolicy() {
    return myHSizePolicy;
  }

  public int getVSizePolicy() {
    return myVSizePolicy;
  }

  @Nullable
  public Dimension getMinimumSize() {
    return myMinimumSize;
  }

  @Nullable
  public Dimension getPreferredSize() {
    return myPreferredSize;
  }

  @Nullable
  public Dimension getMaximumSize() {
    return myMaximumSize;
  }
}
