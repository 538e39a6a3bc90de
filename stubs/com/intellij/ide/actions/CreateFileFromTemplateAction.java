// Stand-in for the host IDE's CreateFileFromTemplateAction: writes a new file from a template into a folder.
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateFileFromTemplateAction {
  /** The file is named name, with the template's extension added when name lacks it; an existing file is an error. */
  @Nullable
  public static PsiFile createFileFromTemplate(@NotNull String name, @NotNull FileTemplate template, @NotNull PsiDirectory dir,
                                               @Nullable String defaultTemplateProperty) {
    String suffix = "." + template.getExtension();
    File file = new File(dir.getVirtualFile().getPath(), name.endsWith(suffix) ? name : name + suffix);
    try {
      Files.write(file.toPath(), template.getText().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW);
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot create " + file, e);
    }
    return PsiManager.getInstance(dir.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(file));
  }
}
