// Stand-in for the host IDE's PluginManagerCore: reads META-INF/plugin.xml from the class path once and serves its
// services, extensions (by extension-point name) and actions; instances are made once and kept.
package com.intellij.ide.plugins;

import com.google.common.collect.ImmutableMap;
import com.intellij.openapi.project.Project;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginManagerCore {
  /** The host's own extension points and the types of their extensions. */
  private static final Map<String, String> HOST_EXTENSION_POINTS = ImmutableMap.<String, String>builder()
    .put("com.intellij.configurationType", "com.intellij.execution.configurations.ConfigurationType")
    .put("com.intellij.programRunner", "com.intellij.execution.runners.ProgramRunner")
    .put("com.intellij.projectTemplatesFactory", "com.intellij.platform.ProjectTemplatesFactory")
    .put("com.intellij.runConfigurationProducer", "com.intellij.execution.actions.RunConfigurationProducer")
    .put("com.intellij.postStartupActivity", "com.intellij.openapi.startup.StartupActivity")
    .put("JavaScript.predefinedLibraryProvider", "com.intellij.lang.javascript.library.JSPredefinedLibraryProvider")
    .put("com.intellij.completion.contributor", "com.intellij.codeInsight.completion.CompletionContributor")
    .put("com.intellij.lang.documentationProvider", "com.intellij.lang.documentation.DocumentationProvider")
    .put("com.intellij.psi.referenceContributor", "com.intellij.psi.PsiReferenceContributor")
    .put("com.intellij.diagram.Provider", "com.intellij.diagram.DiagramProvider")
    .build();

  private static final List<Element> ourRoots = new ArrayList<>();
  private static final Map<String, String> ourExtensionPointTypes = new HashMap<>(HOST_EXTENSION_POINTS);
  private static final Map<String, List<Element>> ourExtensions = new HashMap<>();
  private static final Map<String, Object> ourExtensionInstances = new HashMap<>();

  /**
   * Only each plugin.xml itself is read: files named by <depends config-file=...> are not loaded,
   * unlike the platform, which merges them into the plugin.
   */
  private static synchronized void load() {
    if (!ourRoots.isEmpty()) return;
    try {
      Enumeration<URL> urls = PluginManagerCore.class.getClassLoader().getResources("META-INF/plugin.xml");
      while (urls.hasMoreElements()) {
        try (InputStream stream = urls.nextElement().openStream()) {
          Element root = new SAXBuilder().build(stream).getRootElement();
          ourRoots.add(root);
          String pluginId = root.getChildTextTrim("id");
          for (Element points : children(root, "extensionPoints")) {
            for (Element point : children(points, "extensionPoint")) {
              String name = point.getAttributeValue("qualifiedName");
              if (name == null) name = pluginId + "." + point.getAttributeValue("name");
              String type = point.getAttributeValue("interface");
              ourExtensionPointTypes.put(name, type != null ? type : point.getAttributeValue("beanClass"));
            }
          }
          for (Element extensions : children(root, "extensions")) {
            String namespace = extensions.getAttributeValue("defaultExtensionNs");
            for (Element extension : children(extensions, null)) {
              String name = namespace == null ? extension.getName() : namespace + "." + extension.getName();
              // Extensions keep their order in the file; the order attribute the platform honours
              // ("first", "last", "before id") is ignored here.
              ourExtensions.computeIfAbsent(name, k -> new ArrayList<>()).add(extension);
            }
          }
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read META-INF/plugin.xml", e);
    }
  }

  @SuppressWarnings("unchecked")
  @NotNull
  private static List<Element> children(@NotNull Element element, @Nullable String name) {
    return name == null ? element.getChildren() : element.getChildren(name);
  }

  /** The registered elements of an extension point, e.g. "com.intellij.applicationService". */
  @NotNull
  public static synchronized List<Element> getExtensionElements(@NotNull String extensionPointName) {
    load();
    List<Element> elements = ourExtensions.get(extensionPointName);
    return elements != null ? elements : new ArrayList<>();
  }

  /** The registered actions: the `<action id= class=>` elements of every `<actions>`. */
  @NotNull
  public static synchronized List<Element> getActionElements() {
    load();
    List<Element> result = new ArrayList<>();
    for (Element root : ourRoots) {
      for (Element actions : children(root, "actions")) {
        result.addAll(children(actions, "action"));
      }
    }
    return result;
  }

  /** The extensions of a point as a typed array; instances are made once. */
  @NotNull
  public static synchronized Object[] getExtensions(@NotNull String extensionPointName) {
    load();
    String typeName = ourExtensionPointTypes.get(extensionPointName);
    if (typeName == null) {
      throw new IllegalArgumentException("Unknown extension point: " + extensionPointName);
    }
    List<Element> elements = getExtensionElements(extensionPointName);
    Object[] result = (Object[])Array.newInstance(loadClass(typeName), elements.size());
    for (int i = 0; i < result.length; i++) {
      result[i] = getExtensionInstance(elements.get(i), typeName);
    }
    return result;
  }

  @NotNull
  public static synchronized Object getExtensionInstance(@NotNull Element element, @NotNull String defaultClassName) {
    String className = element.getAttributeValue("implementation", element.getAttributeValue("implementationClass"));
    String key = System.identityHashCode(element) + ":" + className;
    Object instance = ourExtensionInstances.get(key);
    if (instance == null) {
      instance = newInstance(className != null ? className : defaultClassName, null);
      if (className == null) {
        fillBean(instance, element);
      }
      ourExtensionInstances.put(key, instance);
    }
    return instance;
  }

  /** Sets a bean's public fields from the element's attributes of the same name. */
  private static void fillBean(@NotNull Object bean, @NotNull Element element) {
    // Attributes are matched to field names and only String and boolean fields are filled, whereas
    // the platform maps them through annotations such as @Attribute and converts other types too.
    for (Field field : bean.getClass().getFields()) {
      String value = element.getAttributeValue(field.getName());
      if (value == null) continue;
      try {
        field.set(bean, field.getType() == boolean.class ? (Object)Boolean.parseBoolean(value) : value);
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Makes an instance with a constructor taking the project, when there is a project and such a constructor. */
  @NotNull
  public static Object newInstance(@NotNull String className, @Nullable Project project) {
    Class<?> aClass = loadClass(className);
    try {
      if (project != null) {
        for (Constructor<?> constructor : aClass.getDeclaredConstructors()) {
          if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == Project.class) {
            constructor.setAccessible(true);
            return constructor.newInstance(project);
          }
        }
      }
      Constructor<?> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + className, e);
    }
  }

  @NotNull
  private static Class<?> loadClass(@NotNull String className) {
    try {
      return Class.forName(className, true, PluginManagerCore.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
