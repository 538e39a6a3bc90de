// Stand-in for the host IDE's ScriptingContextsConfigurable: lists which library serves which folder (or the project) and lets associations be removed.
package com.intellij.webcore.libraries.ui;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the host IDE's usage-scope page, where a mapping can also be added or given another
 * library, this stub can only remove associations, and apply() only calls disassociate for the
 * removed ones.
 */
public class ScriptingContextsConfigurable implements Configurable {
  private final Project myProject;
  private final ScriptingLibraryMappings myMappings;
  private final DefaultListModel<Association> myListModel = new DefaultListModel<Association>();
  private final List<Association> myRemoved = new ArrayList<Association>();

  private static class Association {
    private final VirtualFile myFile;
    private final String myLibName;

    private Association(@Nullable VirtualFile file, @NotNull String libName) {
      myFile = file;
      myLibName = libName;
    }

    @Override
    public String toString() {
      return (myFile == null ? "<Project>" : myFile.getPath()) + " \u2192 " + myLibName;
    }
  }

  public ScriptingContextsConfigurable(@NotNull Project project, @NotNull ScriptingLibraryMappings mappings) {
    myProject = project;
    myMappings = mappings;
  }

  @Override
  public String getDisplayName() {
    return "Library Usage Scope of " + myProject.getName();
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return null;
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    final JList<Association> list = new JList<Association>(myListModel);
    JButton removeButton = new JButton("Remove");
    removeButton.addActionListener(e -> {
      for (Association association : list.getSelectedValuesList()) {
        myListModel.removeElement(association);
        myRemoved.add(association);
      }
    });
    JPanel panel = new JPanel(new BorderLayout(0, 5));
    panel.add(new JScrollPane(list), BorderLayout.CENTER);
    panel.add(removeButton, BorderLayout.SOUTH);
    reset();
    return panel;
  }

  @Override
  public boolean isModified() {
    return !myRemoved.isEmpty();
  }

  @Override
  public void apply() {
    for (Association association : myRemoved) {
      myMappings.disassociate(association.myFile, association.myLibName);
    }
    myRemoved.clear();
  }

  @Override
  public void reset() {
    myRemoved.clear();
    myListModel.clear();
    for (Map.Entry<VirtualFile, ScriptingLibraryModel> entry : myMappings.getMappings().entrySet()) {
      ScriptingLibraryModel model = entry.getValue();
      List<ScriptingLibraryModel> models = model instanceof ScriptingLibraryMappings.CompoundLibrary
                                           ? ((ScriptingLibraryMappings.CompoundLibrary)model).getLibraries()
                                           : Collections.singletonList(model);
      for (ScriptingLibraryModel library : models) {
        myListModel.addElement(new Association(entry.getKey(), library.getName()));
      }
    }
  }

  @Override
  public void disposeUIResources() {
  }
}
