/*
 * Declares an extension point where plugins register, by file type name, whether a type is run
 * through an external compiler or interpreted. get returns the first registered bean whose
 * fileType equals the type's name. If none matches, HAML and RHTML get a built-in interpreter bean
 * and all other types get null.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.Nullable;

public class ExternalCompilerBean extends AbstractExtensionPointBean {
  public static final ExtensionPointName<ExternalCompilerBean> EP_NAME = ExtensionPointName.create("com.jetbrains.liveEdit.externalCompiler");

  /**
   * The static block marks this fallback bean as an interpreter and leaves its fileType unset.
   */
  private static ExternalCompilerBean DEFAULT_BEAN = new ExternalCompilerBean();
  static {
    DEFAULT_BEAN.interpreter = true;
  }

  @Attribute("fileType")
  public String fileType;

  @Attribute("interpreter")
  public boolean interpreter;

  @Nullable
  public static ExternalCompilerBean get(FileType fileType) {
    String fileTypeName = fileType.getName();
    for (ExternalCompilerBean bean : EP_NAME.getExtensions()) {
      if (bean.fileType.equals(fileTypeName)) {
        return bean;
      }
    }

    if (fileTypeName.equals("HAML") || fileTypeName.equals("RHTML")) {
      // Haml and RHTML are treated as interpreted
      return DEFAULT_BEAN;
    }
    else {
      return null;
    }
  }
}
