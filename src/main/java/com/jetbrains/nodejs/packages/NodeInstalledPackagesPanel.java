/*
 * Reuses the shared installed-packages panel unchanged, except that the install button is enabled
 * as soon as the panel is built.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.openapi.project.Project;
import com.intellij.webcore.packaging.InstalledPackagesPanel;
import com.intellij.webcore.packaging.PackagesNotificationPanel;

public class NodeInstalledPackagesPanel extends InstalledPackagesPanel {

  public NodeInstalledPackagesPanel(Project project, PackagesNotificationPanel area) {
    super(project, area);
    myInstallButton.setEnabled(true);
  }
}
