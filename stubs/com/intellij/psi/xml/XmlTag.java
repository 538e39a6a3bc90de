// Stand-in for the host IDE's XmlTag: an XML or HTML tag (only passed through here).
package com.intellij.psi.xml;

public interface XmlTag extends XmlTagChild {
}
