// Stand-in for the host IDE's FileDocumentManager: files are read from disk and no unsaved documents are kept.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();

  @NotNull
  public static FileDocumentManager getInstance() {
    return ourInstance;
  }

  public void saveAllDocuments() {
  }
}
