/*
 * Contract for extensions that attach one opaque value of their own to a Node.js run
 * configuration. The value moves between a provider's editor component and the configuration
 * through reset and getValue, is persisted to and from a JDOM element, is validated by
 * checkConfiguration and finally applied to the command line. Because values are plain Objects,
 * each provider must cast the value it receives back to its own type.
 */
package com.jetbrains.nodejs.run;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import javax.swing.JComponent;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NodeJSRunConfigurationParametersProvider {

  /**
   * The run configuration producer iterates the providers registered here and passes each one the
   * value the configuration stores under that provider's class.
   */
  ExtensionPointName<NodeJSRunConfigurationParametersProvider> EP_NAME =
    ExtensionPointName.<NodeJSRunConfigurationParametersProvider>create("NodeJS.nodeJSRunConfigurationParametersProvider");

  JComponent getParameterEditorComponent(@Nullable Project project);

  void checkConfiguration(@NotNull Object value) throws RuntimeConfigurationException;

  void reset(@NotNull JComponent component, @Nullable Object value);

  @Nullable
  Object getValue(@NotNull JComponent component);

  void writeExternal(@NotNull Element element, @NotNull Object value);

  @Nullable
  Object readExternal(@NotNull Element element);

  void processCommandLine(@NotNull GeneralCommandLine commandLine, @NotNull Object value);

  boolean changeExecutableCommand(@NotNull Object value);

  void adjustForFile(@NotNull Object value, @NotNull PsiFile file);

  Object cloneValue(@Nullable Object value);

  boolean isEnabled(@Nullable Object value);
}
