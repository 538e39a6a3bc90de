// Stand-in for the host IDE's AbstractExtensionPointBean: the base of beans whose public fields plugin.xml attributes fill.
package com.intellij.openapi.extensions;

public abstract class AbstractExtensionPointBean {
}
