/*
 * Menu action that creates package.json from the internal file template named package_json, in the
 * directory selected in the project view. update enables the action only when a project is open,
 * exactly one directory is selected and that directory has no package.json yet. actionPerformed
 * uses the same directory lookup. Because the action is DumbAware, it stays usable while indexes
 * are being built.
 */
package com.jetbrains.nodejs.packageJson;

import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import icons.NodeJSIcons;

import org.jetbrains.annotations.Nullable;

public class PackageJsonNewFileAction extends AnAction implements DumbAware {
  private final static String TEMPLATE_NAME = "package_json";

  public PackageJsonNewFileAction() {
    super("package.json File", "Creates a package.json file", NodeJSIcons.Nodejs);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    PsiDirectory psiDir = getPsiDirectory(e);
    if (psiDir != null) {
      FileTemplate template = FileTemplateManager.getInstance().getInternalTemplate(TEMPLATE_NAME);
      // The new file always gets the name package.json, whatever the template is called.
      CreateFileFromTemplateAction.createFileFromTemplate("package.json", template, psiDir, null);
    }
  }

  @Override
  public void update(AnActionEvent e) {
    boolean available = false;
    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    if (project != null) {
      PsiDirectory psiDir = getPsiDirectory(e);
      if (psiDir != null) {
        VirtualFile virtualDir = psiDir.getVirtualFile();
        if (virtualDir.isDirectory()) {
          // An existing package.json disables the action, so it is never offered for a folder that
          // already has one.
          if (virtualDir.findChild("package.json") == null) {
            available = true;
          }
        }
      }
    }
    e.getPresentation().setEnabled(available);
  }

  @Nullable
  private static PsiDirectory getPsiDirectory(AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if (view != null) {
      PsiDirectory[] directories = view.getDirectories();
      if (directories != null) {
        // Zero or several selected directories give null, which disables the action and makes
        // actionPerformed do nothing.
        if (directories.length == 1) {
          return directories[0];
        }
      }
    }
    return null;
  }
}
