// Stand-in for the host IDE's ComponentWithBrowseButton: a component with a "..." button that can open a file chooser.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final Comp myComponent;
  private final JButton myBrowseButton = new JButton("...");

  public ComponentWithBrowseButton(@NotNull Comp component, @Nullable ActionListener browseActionListener) {
    super(new BorderLayout(2, 0));
    myComponent = component;
    add(component, BorderLayout.CENTER);
    add(myBrowseButton, BorderLayout.EAST);
    if (browseActionListener != null) {
      myBrowseButton.addActionListener(browseActionListener);
    }
  }

  @NotNull
  public final Comp getChildComponent() {
    return myComponent;
  }

  public void addActionListener(@NotNull ActionListener listener) {
    myBrowseButton.addActionListener(listener);
  }

  public void addBrowseFolderListener(@Nullable final String title, @Nullable final String description, @Nullable final Project project,
                                      @NotNull final FileChooserDescriptor descriptor,
                                      @NotNull final TextComponentAccessor<? super Comp> accessor) {
    addActionListener(e -> chooseFile(title, description, project, descriptor, accessor));
  }

  private void chooseFile(@Nullable String title, @Nullable String description, @Nullable Project project,
                          @NotNull final FileChooserDescriptor descriptor, @NotNull TextComponentAccessor<? super Comp> accessor) {
    // This is a Swing JFileChooser, where the IDE opens its own file chooser. Only the
    // descriptor's title, its file and folder modes and isFileSelectable carry over, and the
    // description only becomes a tooltip.
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(title != null ? title : descriptor.getTitle());
    chooser.setToolTipText(description);
    chooser.setMultiSelectionEnabled(false);
    if (descriptor.isChooseFolders()) {
      chooser.setFileSelectionMode(descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
    }
    else {
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    }
    chooser.setFileFilter(new FileFilter() {
      @Override
      public boolean accept(File file) {
        return file.isDirectory() || descriptor.isFileSelectable(file);
      }

      @Override
      public String getDescription() {
        return descriptor.getTitle() != null ? descriptor.getTitle() : "Files";
      }
    });
    String text = accessor.getText(myComponent);
    if (text != null && !text.trim().isEmpty()) {
      File file = new File(text.trim());
      if (!file.isAbsolute() && project != null && project.getBasePath() != null) {
        file = new File(project.getBasePath(), text.trim());
      }
      if (file.exists()) {
        chooser.setSelectedFile(file);
      }
    }
    else if (project != null && project.getBasePath() != null) {
      chooser.setCurrentDirectory(new File(project.getBasePath()));
    }
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File chosen = chooser.getSelectedFile();
      if (chosen != null && descriptor.isFileSelectable(chosen)) {
        accessor.setText(myComponent, chosen.getAbsolutePath());
      }
    }
  }
}
