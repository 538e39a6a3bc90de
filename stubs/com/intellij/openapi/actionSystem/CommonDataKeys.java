// Stand-in for the host IDE's CommonDataKeys: the data keys of the project and of the PSI file.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class CommonDataKeys {
  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<PsiFile> PSI_FILE = DataKey.create("psi.File");
}
