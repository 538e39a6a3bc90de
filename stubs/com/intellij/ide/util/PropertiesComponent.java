// Stand-in for the host IDE's PropertiesComponent: application-wide name/value pairs kept in a file under the config path.
package com.intellij.ide.util;

import com.google.common.collect.MapMaker;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertiesComponent {
  private static PropertiesComponent ourInstance;
  private static final Map<Project, PropertiesComponent> ourProjectInstances = new MapMaker().weakKeys().makeMap();

  private final File myFile;
  private final Properties myProperties = new Properties();

  private PropertiesComponent(@NotNull File file) {
    myFile = file;
    if (file.isFile()) {
      try (Reader reader = new FileReader(file)) {
        myProperties.load(reader);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  @NotNull
  public static synchronized PropertiesComponent getInstance() {
    File file = new File(PathManager.getConfigPath(), "options.properties");
    if (ourInstance == null || !ourInstance.myFile.equals(file)) {
      ourInstance = new PropertiesComponent(file);
    }
    return ourInstance;
  }

  /** The project's own values, in .idea/options.properties under its folder. */
  @NotNull
  public static PropertiesComponent getInstance(@NotNull Project project) {
    return ourProjectInstances.computeIfAbsent(project, p -> {
      // The IDE keeps project values in the project's workspace file, not in a file of their own.
      File dir = new File(p.getBasePath(), ".idea");
      dir.mkdirs();
      return new PropertiesComponent(new File(dir, "options.properties"));
    });
  }

  @Nullable
  public synchronized String getValue(@NotNull String name) {
    return myProperties.getProperty(name);
  }

  public synchronized void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) {
      myProperties.remove(name);
    }
    else {
      myProperties.setProperty(name, value);
    }
    // Each change rewrites the file at once; the IDE saves values later with its other settings.
    try (Writer writer = new FileWriter(myFile)) {
      myProperties.store(writer, null);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
