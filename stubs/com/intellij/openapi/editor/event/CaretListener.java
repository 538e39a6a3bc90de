// Stand-in for the host IDE's CaretListener: hears caret moves.
package com.intellij.openapi.editor.event;

public interface CaretListener {
  void caretPositionChanged(CaretEvent e);
}
