package com.jetbrains.nodejs.boilerplate.nodeBoilerplate;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.WebProjectTemplate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The "Node.js Boilerplate" template: a minimal runnable project, app.js (an HTTP server on $PORT, else 3000) and its
 * package.json.
 */
public class NodeBoilerplateGenerator extends WebProjectTemplate<Object> {
  private static final Logger LOG = Logger.getInstance(NodeBoilerplateGenerator.class);
  private static final Object NO_SETTINGS = new Object();

  @NotNull
  @Override
  public String getName() {
    return "Node.js Boilerplate";
  }

  @Override
  public String getDescription() {
    return "<html>A minimal <b>Node.js</b> project: app.js, an HTTP server that says hello, and its package.json.</html>";
  }

  @Override
  public void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull Object settings,
                              @NotNull Module module) {
    File dir = new File(baseDir.getPath());
    // npm package names are lower case, without spaces
    String name = dir.getName().toLowerCase().replaceAll("[^a-z0-9._-]+", "-");
    try {
      write(new File(dir, "app.js"), read("app.js"));
      write(new File(dir, "package.json"), read("package.json").replace("$NAME$", name));
    }
    catch (IOException e) {
      LOG.warn("Cannot write the Node.js boilerplate", e);
      Messages.showErrorDialog(project, e.getMessage(), "Node.js Boilerplate");
    }
  }

  @NotNull
  private static String read(@NotNull String resourceName) throws IOException {
    return Resources.toString(Resources.getResource(NodeBoilerplateGenerator.class, resourceName), Charsets.UTF_8);
  }

  private static void write(@NotNull File file, @NotNull String text) throws IOException {
    Files.write(file.toPath(), text.getBytes(Charsets.UTF_8));
  }

  @NotNull
  @Override
  public GeneratorPeer<Object> createPeer() {
    return new GeneratorPeer<Object>() {
      private final JPanel myComponent = new JPanel();

      @NotNull
      @Override
      public JComponent getComponent() {
        return myComponent;
      }

      @Override
      public void buildUI(@NotNull SettingsStep settingsStep) {
      }

      @NotNull
      @Override
      public Object getSettings() {
        return NO_SETTINGS;
      }

      @Override
      public ValidationInfo validate() {
        return null;
      }

      @Override
      public boolean isBackgroundJobRunning() {
        return false;
      }

      @Override
      public void addSettingsStateListener(@NotNull SettingsStateListener listener) {
      }
    };
  }
}
