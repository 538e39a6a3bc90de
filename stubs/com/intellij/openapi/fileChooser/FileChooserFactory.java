// Stand-in for the host IDE's FileChooserFactory: path completion in text fields is not offered here, so it does nothing.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.Disposable;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileChooserFactory {
  private static final FileChooserFactory ourInstance = new FileChooserFactory();

  @NotNull
  public static FileChooserFactory getInstance() {
    return ourInstance;
  }

  public void installFileCompletion(@NotNull JTextField field, @NotNull FileChooserDescriptor descriptor, boolean showHidden,
                                    @Nullable Disposable parent) {
    // the browse button (TextFieldWithBrowseButton) is the way to pick a file in the stand-in
  }
}
