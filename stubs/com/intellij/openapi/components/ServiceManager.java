// Stand-in for the host IDE's ServiceManager: application and project services registered in plugin.xml, made lazily.
package com.intellij.openapi.components;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServiceManager {
  private static final Map<Object, Map<Class<?>, Object>> ourServices = new WeakHashMap<>();
  private static final Object APPLICATION = new Object();

  public static <T> T getService(@NotNull Class<T> serviceClass) {
    return getService(APPLICATION, "com.intellij.applicationService", serviceClass, null);
  }

  public static <T> T getService(@NotNull Project project, @NotNull Class<T> serviceClass) {
    return getService(project, "com.intellij.projectService", serviceClass, project);
  }

  private static synchronized <T> T getService(@NotNull Object owner, @NotNull String extensionPoint,
                                               @NotNull Class<T> serviceClass, @Nullable Project project) {
    Map<Class<?>, Object> services = ourServices.computeIfAbsent(owner, k -> new HashMap<>());
    Object service = services.get(serviceClass);
    if (service == null) {
      for (Element element : PluginManagerCore.getExtensionElements(extensionPoint)) {
        String serviceInterface = element.getAttributeValue("serviceInterface");
        String implementation = element.getAttributeValue("serviceImplementation");
        if (serviceClass.getName().equals(serviceInterface != null ? serviceInterface : implementation)) {
          service = PluginManagerCore.newInstance(implementation, project);
          services.put(serviceClass, service);
          break;
        }
      }
      // A class under com.intellij. that no plugin.xml entry registers is still created here,
      // whereas the platform's getService returns null for an unregistered service.
      if (service == null && serviceClass.getName().startsWith("com.intellij.")) {
        // the host's own services (e.g. the JavaScript libraries) are registered by the host itself
        service = PluginManagerCore.newInstance(serviceClass.getName(), project);
        services.put(serviceClass, service);
      }
    }
    return serviceClass.cast(service);
  }
}
