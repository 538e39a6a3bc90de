/*
 * Keeps a path text field relative to a base directory whose text lives in another Swing document.
 * The factory hooks a listener on that document so every base directory edit calls baseDirChanged,
 * which resolves the field's text against the previous base and relativizes it against the new
 * one. Text set from outside goes through the overridden setText, and toAbsoluteFile and
 * toRelative do the path arithmetic for both.
 */
package com.jetbrains.nodejs.util;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.DocumentAdapter;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RelativePathUIUtil {

  private RelativePathUIUtil() {
  }

  /**
   * Creates a path field that shows a file lying under the base directory (the text of {@code baseDirDocument}) relative to it,
   * e.g. a chosen "/project/src/app.js" is shown as "src/app.js" when the base directory is "/project".
   * When the base directory text changes, the field keeps pointing at the same file: relative again if it is under the new
   * base directory, absolute otherwise.
   */
  @NotNull
  public static TextFieldWithBrowseButton createRelativePathTextFieldAndTrackBaseDirChanges(@NotNull Project project,
                                                                                           @NotNull FileChooserDescriptor descriptor,
                                                                                           @NotNull Document baseDirDocument) {
    final RelativePathTextField textField = new RelativePathTextField(baseDirDocument);
    baseDirDocument.addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        textField.baseDirChanged();
      }
    });
    // Completion is installed on the inner field before it is wrapped with the browse button.
    FileChooserFactory.getInstance().installFileCompletion(textField, descriptor, false, null);
    return new TextFieldWithBrowseButton(textField);
  }

  private static class RelativePathTextField extends JTextField {
    private final Document myBaseDirDocument;
    /**
     * Last base directory seen; the listener fires after the document already holds the new text,
     * so the old base must be kept to resolve relative text.
     */
    private String myBaseDirPath;

    private RelativePathTextField(@NotNull Document baseDirDocument) {
      myBaseDirDocument = baseDirDocument;
      myBaseDirPath = readBaseDirPath();
    }

    @Override
    public void setText(String text) {
      // Relativizes against the document's current text, not myBaseDirPath; null passes through
      // unchanged.
      super.setText(text == null ? null : toRelative(text, readBaseDirPath()));
    }

    private void baseDirChanged() {
      // The old value is saved before it is replaced, since it is what the current relative text
      // was written against.
      String oldBaseDirPath = myBaseDirPath;
      myBaseDirPath = readBaseDirPath();
      String text = getText();
      if (text == null || text.trim().isEmpty()) {
        return;
      }
      // For example 'src/app.js' under old base '/project' becomes '/project/src/app.js', shown as
      // 'app.js' for new base '/project/src' or kept absolute for '/other'; with a relative old
      // base, file is null and the text stays.
      File file = toAbsoluteFile(text.trim(), oldBaseDirPath);
      if (file != null) {
        // Calls super so the text is not converted a second time by the overriding setText.
        super.setText(toRelative(file.getPath(), myBaseDirPath));
      }
    }

    @NotNull
    private String readBaseDirPath() {
      try {
        return myBaseDirDocument.getText(0, myBaseDirDocument.getLength()).trim();
      }
      catch (BadLocationException e) {
        // An empty base counts as relative in both helpers, so paths are then left as typed.
        return "";
      }
    }
  }

  @Nullable
  private static File toAbsoluteFile(@NotNull String path, @NotNull String baseDirPath) {
    File file = new File(path);
    if (file.isAbsolute()) {
      return file;
    }
    // A relative path with a relative base can't be placed anywhere, hence null.
    return new File(baseDirPath).isAbsolute() ? new File(baseDirPath, path) : null;
  }

  @NotNull
  private static String toRelative(@NotNull String path, @NotNull String baseDirPath) {
    if (!new File(path).isAbsolute() || !new File(baseDirPath).isAbsolute()) {
      return path;
    }
    try {
      Path base = Paths.get(baseDirPath).normalize();
      Path file = Paths.get(path).normalize();
      // Path.startsWith compares whole name elements, so '/project2/a.js' is not under '/project';
      // normalize drops '.' and '..' first, and the base directory itself stays absolute rather
      // than becoming an empty string.
      if (file.startsWith(base) && !file.equals(base)) {
        return base.relativize(file).toString();
      }
    }
    catch (InvalidPathException ignored) {
    }
    // Reached for a path outside the base, the base itself, or text that can't be parsed as a
    // path.
    return path;
  }
}
