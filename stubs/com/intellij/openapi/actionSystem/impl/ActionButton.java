// Stand-in for the host IDE's ActionButton: an icon button that updates its action and performs it when clicked.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

import org.jetbrains.annotations.NotNull;

public class ActionButton extends JButton {
  public ActionButton(@NotNull AnAction action, @NotNull Presentation presentation, String place, @NotNull Dimension minimumSize) {
    super(presentation.getIcon());
    setName(place);
    setToolTipText(presentation.getText());
    setMargin(new Insets(2, 2, 2, 2));
    Dimension size = getPreferredSize();
    setPreferredSize(new Dimension(Math.max(size.width, minimumSize.width), Math.max(size.height, minimumSize.height)));
    addActionListener(e -> {
      // Every data id gives null here, unlike the IDE's button, whose event carries the project
      // and file of its place.
      AnActionEvent event = new AnActionEvent(dataId -> null, presentation);
      action.update(event);
      if (presentation.isEnabled()) {
        action.actionPerformed(event);
      }
    });
  }
}
