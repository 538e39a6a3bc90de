// Stand-in for the host IDE's ModuleScopeSelectorComponent: asks which modules (or, with one module, whether the project) a library serves.
package com.intellij.webcore.libraries.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * With at most one module it shows a single ticked project checkbox and reports no selected
 * modules. Otherwise it shows one checkbox per module, ticked when no file is given or the file
 * lies under that module's content roots, and no project checkbox.
 */
public class ModuleScopeSelectorComponent {
  private final JPanel myPanel = new JPanel();
  private final JCheckBox myProjectCheckBox;
  private final Map<Module, JCheckBox> myModuleCheckBoxes = new LinkedHashMap<Module, JCheckBox>();

  public ModuleScopeSelectorComponent(@NotNull Project project, @Nullable VirtualFile requestor) {
    myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
    Module[] modules = ModuleManager.getInstance(project).getModules();
    if (modules.length <= 1) {
      myProjectCheckBox = new JCheckBox("Use in project " + project.getName(), true);
      myPanel.add(myProjectCheckBox);
      return;
    }
    myProjectCheckBox = null;
    for (Module module : modules) {
      JCheckBox checkBox = new JCheckBox("Use in module " + module.getName(), requestor == null || contains(module, requestor));
      myModuleCheckBoxes.put(module, checkBox);
      myPanel.add(checkBox);
    }
  }

  @NotNull
  public JComponent getComponent() {
    return myPanel;
  }

  public boolean isProjectAssociationDialog() {
    return myProjectCheckBox != null;
  }

  public boolean isProjectAssociationRequested() {
    return myProjectCheckBox != null && myProjectCheckBox.isSelected();
  }

  @NotNull
  public List<Module> getSelectedModules() {
    List<Module> result = new ArrayList<Module>();
    for (Map.Entry<Module, JCheckBox> entry : myModuleCheckBoxes.entrySet()) {
      if (entry.getValue().isSelected()) result.add(entry.getKey());
    }
    return result;
  }

  private static boolean contains(@NotNull Module module, @NotNull VirtualFile file) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      for (VirtualFile current = file; current != null; current = current.getParent()) {
        if (current.equals(root)) return true;
      }
    }
    return false;
  }
}
