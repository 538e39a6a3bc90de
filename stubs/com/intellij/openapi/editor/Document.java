// Stand-in for the host IDE's Document: the text an editor shows (only passed through here).
package com.intellij.openapi.editor;

public interface Document {
}
