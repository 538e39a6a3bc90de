// Stand-in for the host IDE's InstalledPackagesPanel: a table of a package service's installed packages with install
// (name, optional version and options) and uninstall.
package com.intellij.webcore.packaging;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the host IDE's panel, which also offers upgrading packages to newer versions, this stub
 * has only install and uninstall buttons.
 */
public class InstalledPackagesPanel extends JPanel {
  protected final JButton myInstallButton = new JButton("Install...");
  private final JButton myUninstallButton = new JButton("Uninstall");
  private final DefaultTableModel myModel = new DefaultTableModel(new Object[]{"Package", "Version"}, 0) {
    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };
  private final JTable myTable = new JTable(myModel);
  private final List<InstalledPackage> myPackages = new ArrayList<>();
  private final PackagesNotificationPanel myNotificationArea;
  @Nullable private volatile PackageManagementService myService;

  public InstalledPackagesPanel(@Nullable Project project, @NotNull PackagesNotificationPanel area) {
    super(new BorderLayout(0, 4));
    myNotificationArea = area;
    add(new JScrollPane(myTable), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    buttons.add(myInstallButton);
    buttons.add(myUninstallButton);
    add(buttons, BorderLayout.SOUTH);
    myInstallButton.setEnabled(false);
    myInstallButton.addActionListener(e -> install());
    myUninstallButton.addActionListener(e -> uninstall());
  }

  public void updatePackages(@Nullable final PackageManagementService service) {
    myService = service;
    myInstallButton.setEnabled(service != null);
    if (service == null) {
      showPackages(new ArrayList<InstalledPackage>());
      return;
    }
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        final List<InstalledPackage> packages = new ArrayList<>(service.getInstalledPackages());
        ApplicationManager.getApplication().invokeLater(() -> {
          if (myService == service) {
            showPackages(packages);
          }
        }, ModalityState.any());
      }
      catch (final Exception e) {
        ApplicationManager.getApplication().invokeLater(() -> myNotificationArea.showError(String.valueOf(e.getMessage())),
                                                        ModalityState.any());
      }
    });
  }

  private void showPackages(@NotNull Collection<InstalledPackage> packages) {
    myPackages.clear();
    myPackages.addAll(packages);
    myModel.setRowCount(0);
    for (InstalledPackage aPackage : packages) {
      myModel.addRow(new Object[]{aPackage.getName(), aPackage.getVersion()});
    }
  }

  /** Asks for a package name and, optionally, its version and npm's extra options, then installs it. */
  private void install() {
    // In this stub, Install opens a plain form for name, version and options and installs that
    // name directly, with forceUpgrade and installToUser both false. The host IDE's panel instead
    // opens a dialog that lists the registry's packages to pick from.
    PackageManagementService service = myService;
    JTextField name = new JTextField(20), version = new JTextField(), options = new JTextField();
    JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
    form.add(new JLabel("Package name:"));
    form.add(name);
    form.add(new JLabel("Version (optional):"));
    form.add(version);
    form.add(new JLabel("Options (optional):"));
    form.add(options);
    if (service != null && JOptionPane.showConfirmDialog(this, form, "Install Package", JOptionPane.OK_CANCEL_OPTION,
                                                         JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION &&
        !name.getText().trim().isEmpty()) {
      service.installPackage(new RepoPackage(name.getText().trim(), null, null), StringUtil.nullize(version.getText().trim()), false,
                             StringUtil.nullize(options.getText().trim()), createListener(service), false);
    }
  }

  private void uninstall() {
    PackageManagementService service = myService;
    List<InstalledPackage> selected = new ArrayList<>();
    for (int row : myTable.getSelectedRows()) {
      selected.add(myPackages.get(myTable.convertRowIndexToModel(row)));
    }
    if (service != null && !selected.isEmpty()) {
      service.uninstallPackages(selected, createListener(service));
    }
  }

  @NotNull
  private PackageManagementService.Listener createListener(@NotNull final PackageManagementService service) {
    return new PackageManagementService.Listener() {
      @Override
      public void operationStarted(String packageName) {
        myNotificationArea.showSuccess("Working on " + packageName + "...");
      }

      @Override
      public void operationFinished(String packageName, @Nullable String errorDescription) {
        if (errorDescription == null) {
          myNotificationArea.showSuccess("Done: " + packageName);
        }
        else {
          myNotificationArea.showError(errorDescription);
        }
        updatePackages(service);
      }
    };
  }
}
