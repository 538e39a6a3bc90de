/*
 * Builds the titled "Packages" panel, with the installed-packages list in the centre and a
 * notification area below it, and keeps that list in step with the Node interpreter setting. As a
 * NodeVersionListener it passes no package service while a version update is running. When the
 * update finishes, it passes a new NodePackageManagementService built for the reported interpreter
 * path.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.webcore.packaging.PackagesNotificationPanel;
import com.jetbrains.nodejs.settings.NodeVersionListener;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackagesView implements NodeVersionListener {
  private final NodeInstalledPackagesPanel myPackagesPanel;
  private final JPanel myComponent;
  private final Project myProject;

  public NodePackagesView(@NotNull Project project) {
    myProject = project;

    JPanel panel = new JPanel(new BorderLayout(0, 0));
    panel.setBorder(IdeBorderFactory.createTitledBorder("Packages", false));

    final PackagesNotificationPanel packagesNotificationPanel = new PackagesNotificationPanel(project);
    // The installed-packages panel reports through the same notification panel that is placed
    // below it.
    myPackagesPanel = new NodeInstalledPackagesPanel(project, packagesNotificationPanel);
    panel.add(myPackagesPanel, BorderLayout.CENTER);
    panel.add(packagesNotificationPanel.getComponent(), BorderLayout.SOUTH);

    myComponent = panel;
  }

  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void versionUpdatingStarted() {
    myPackagesPanel.updatePackages(null);
  }

  @Override
  public void versionUpdated(@Nullable String version, @NotNull String nodeInterpreterPath) {
    NodePackageManagementService service = null;
    // A service is created only when a version was detected and the interpreter path is non-empty;
    // otherwise the panel receives null.
    if (version != null && StringUtil.isNotEmpty(nodeInterpreterPath)) {
      service = new NodePackageManagementService(myProject, nodeInterpreterPath);
    }
    myPackagesPanel.updatePackages(service);
  }
}
