// Stand-in for the host IDE's RunConfigurationWithSuppressedDefaultRunAction: marks a configuration not offered for Run.
package com.intellij.execution.runners;

public interface RunConfigurationWithSuppressedDefaultRunAction {
}
