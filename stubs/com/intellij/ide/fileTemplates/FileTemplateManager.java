// Stand-in for the host IDE's FileTemplateManager: internal templates registered in plugin.xml, read from the class
// path at fileTemplates/internal/NAME.EXTENSION.ft.
package com.intellij.ide.fileTemplates;

import com.google.common.reflect.ClassPath;
import com.intellij.ide.plugins.PluginManagerCore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class FileTemplateManager {
  private static final FileTemplateManager ourInstance = new FileTemplateManager();

  @NotNull
  public static FileTemplateManager getInstance() {
    return ourInstance;
  }

  @NotNull
  public FileTemplate getInternalTemplate(@NotNull String name) {
    String prefix = "fileTemplates/internal/" + name + ".";
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.internalFileTemplate")) {
      if (!name.equals(element.getAttributeValue("name"))) continue;
      try {
        for (ClassPath.ResourceInfo resource : ClassPath.from(getClass().getClassLoader()).getResources()) {
          String path = resource.getResourceName();
          if (path.startsWith(prefix) && path.endsWith(".ft")) {
            String extension = path.substring(prefix.length(), path.length() - ".ft".length());
            return new FileTemplate(extension, resource.asCharSource(StandardCharsets.UTF_8).read());
          }
        }
      }
      catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalArgumentException("No internal file template " + name);
  }
}
