// Stand-in for the host IDE's WizardContext: the new-project wizard's state, only passed through here.
package com.intellij.ide.util.projectWizard;

public class WizardContext {
}
