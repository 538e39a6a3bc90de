// Stand-in for the host IDE's Editor: a document shown with a caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface Editor {
  @NotNull
  Document getDocument();

  @NotNull
  CaretModel getCaretModel();
}
