// Stand-in for the host IDE's ActionToolbar: the size of a toolbar button.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;

public interface ActionToolbar {
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);
}
