// Stand-in for the host IDE's ReferenceProvidersRegistry: the references an element gets from the host's own and the
// registered (plugin.xml, by language) reference contributors.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.javascript.psi.resolve.JSFileReferenceContributor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class ReferenceProvidersRegistry {
  private static final Map<String, PsiReferenceRegistrar> ourRegistrars = new HashMap<>();

  @NotNull
  public static PsiReference[] getReferencesFromProviders(@NotNull PsiElement element) {
    String language = element.getLanguage().getID();
    PsiReferenceRegistrar registrar;
    synchronized (ourRegistrars) {
      registrar = ourRegistrars.computeIfAbsent(language, ReferenceProvidersRegistry::createRegistrar);
    }
    return registrar.getReferences(element);
  }

  @NotNull
  private static PsiReferenceRegistrar createRegistrar(@NotNull String language) {
    PsiReferenceRegistrar registrar = new PsiReferenceRegistrar();
    if ("JavaScript".equals(language)) {
      new JSFileReferenceContributor().registerReferenceProviders(registrar);
    }
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.psi.referenceContributor")) {
      String forLanguage = element.getAttributeValue("language");
      if (forLanguage == null || forLanguage.equals(language)) {
        Object contributor = PluginManagerCore.getExtensionInstance(element, PsiReferenceContributor.class.getName());
        ((PsiReferenceContributor)contributor).registerReferenceProviders(registrar);
      }
    }
    return registrar;
  }
}
