/*
 * Registers Mocha as a run configuration type whose single factory produces MochaRunConfiguration
 * templates for a project.
 */
package com.jetbrains.nodejs.mocha.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import icons.NodeJSIcons;

public class MochaConfigurationType extends ConfigurationTypeBase {

    public MochaConfigurationType() {
        // The arguments are the type id, display name, description and icon, in that order.
        super("mocha-javascript-test-runner",
                "Mocha",
                "Mocha",
                NodeJSIcons.Mocha);

        // The anonymous factory is bound to this type and names every template configuration
        // Mocha.
        addFactory(new ConfigurationFactory(this) {
            @Override
            public RunConfiguration createTemplateConfiguration(Project project) {
                return new MochaRunConfiguration(project, this, "Mocha");
            }
        });

    }
}
