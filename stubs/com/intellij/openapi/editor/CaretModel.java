// Stand-in for the host IDE's CaretModel: the caret of an editor and its listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretListener;

import org.jetbrains.annotations.NotNull;

public interface CaretModel {
  int getOffset();

  void removeCaretListener(@NotNull CaretListener listener);
}
