// Stand-in for the host IDE's LanguageExtension: extensions of a point kept by the language they are registered for.
package com.intellij.lang;

import com.intellij.ide.plugins.PluginManagerCore;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageExtension<T> {
  private final String myName;

  public LanguageExtension(@NotNull String extensionPointName) {
    myName = extensionPointName;
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public List<T> allForLanguage(@NotNull Language language) {
    List<T> result = new ArrayList<>();
    for (Element element : PluginManagerCore.getExtensionElements(myName)) {
      // Only the exact id matches; the IDE's LanguageExtension also returns extensions registered
      // for the language's base languages.
      if (language.getID().equals(element.getAttributeValue("language"))) {
        result.add((T)PluginManagerCore.getExtensionInstance(element, element.getAttributeValue("implementationClass")));
      }
    }
    return result;
  }

  @Nullable
  public T forLanguage(@NotNull Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? null : all.get(0);
  }
}
