// Stand-in for the host IDE's WebProjectTemplate: a project generator the wizard lists as a template.
package com.intellij.platform;

public abstract class WebProjectTemplate<T> extends WebProjectGenerator<T> implements ProjectTemplate {
}
