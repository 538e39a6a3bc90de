// Stand-in for the host IDE's SwingHelper: box-layout panels and sizing of fields and dialogs to their text.
package com.intellij.webcore.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.NotNullProducer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwingHelper {
  private static final int TEXT_PADDING = 30;

  private SwingHelper() {
  }

  @NotNull
  public static JPanel newHorizontalPanel(float childAlignmentY, @NotNull Component... children) {
    return newHorizontalPanel(childAlignmentY, Arrays.asList(children));
  }

  @NotNull
  public static JPanel newHorizontalPanel(float childAlignmentY, @NotNull Collection<Component> children) {
    return newBoxPanel(BoxLayout.X_AXIS, childAlignmentY, children);
  }

  @NotNull
  public static JPanel newVerticalPanel(float childAlignmentX, @NotNull Component... children) {
    return newVerticalPanel(childAlignmentX, Arrays.asList(children));
  }

  @NotNull
  private static JPanel newVerticalPanel(float childAlignmentX, @NotNull Collection<Component> children) {
    return newBoxPanel(BoxLayout.Y_AXIS, childAlignmentX, children);
  }

  /** A box panel along the axis; each child is aligned across it. */
  @NotNull
  private static JPanel newBoxPanel(int axis, float childAlignment, @NotNull Collection<Component> children) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, axis));
    for (Component child : children) {
      if (child instanceof JComponent) {
        if (axis == BoxLayout.X_AXIS) {
          ((JComponent)child).setAlignmentY(childAlignment);
        }
        else {
          ((JComponent)child).setAlignmentX(childAlignment);
        }
      }
      panel.add(child);
    }
    return panel;
  }

  @NotNull
  public static JPanel newLeftAlignedVerticalPanel(@NotNull Component... children) {
    return newVerticalPanel(Component.LEFT_ALIGNMENT, children);
  }

  @NotNull
  public static JPanel newLeftAlignedVerticalPanel(@NotNull Collection<Component> children) {
    return newVerticalPanel(Component.LEFT_ALIGNMENT, children);
  }

  @NotNull
  public static JPanel wrapWithHorizontalStretch(@NotNull Component component) {
    JPanel panel = new JPanel(new BorderLayout(0, 0));
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }

  public static void setPreferredSizeToFitText(@NotNull TextFieldWithHistory textFieldWithHistory) {
    JTextField editor = textFieldWithHistory.getTextEditor();
    int width = textWidth(editor, editor.getText()) + TEXT_PADDING;
    Dimension size = textFieldWithHistory.getPreferredSize();
    if (size.width < width) {
      textFieldWithHistory.setPreferredSize(new Dimension(width, size.height));
    }
  }

  public static void setPreferredSizeToFitText(@NotNull JTextField textField) {
    ensureWidthToFitText(textField, textField.getText());
  }

  /** Replaces the items; the selection stays if still listed, else the given item (or the first) is selected. */
  public static <T> void updateItems(@NotNull JComboBox<T> comboBox, @NotNull List<T> items, @Nullable T newSelectedItemIfSelectionCannotBePreserved) {
    Object selected = comboBox.getSelectedItem();
    DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>(new Vector<>(items));
    if (items.contains(selected)) {
      model.setSelectedItem(selected);
    }
    else if (newSelectedItemIfSelectionCannotBePreserved != null) {
      model.setSelectedItem(newSelectedItemIfSelectionCannotBePreserved);
    }
    comboBox.setModel(model);
  }

  public static void ensureWidthToFitText(@NotNull JTextField textField, @NotNull String text) {
    int width = textWidth(textField, text) + TEXT_PADDING;
    Dimension size = textField.getPreferredSize();
    if (size.width < width) {
      textField.setPreferredSize(new Dimension(width, size.height));
    }
  }

  public static void adjustDialogSizeToMatchPreferredSize(@NotNull DialogWrapper dialogWrapper) {
    Window window = dialogWrapper.getWindow();
    if (window == null) {
      return;
    }
    Dimension current = window.getSize();
    Dimension preferred = window.getPreferredSize();
    window.setSize(Math.max(current.width, preferred.width), Math.max(current.height, preferred.height));
  }

  /** Each time the field's list opens, its history becomes what the producer gives. */
  public static void addHistoryOnExpansion(@NotNull final TextFieldWithHistory textFieldWithHistory,
                                           @NotNull final NotNullProducer<List<String>> historyProvider) {
    textFieldWithHistory.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        textFieldWithHistory.setHistory(historyProvider.produce());
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }

  /** The browse button opens a chooser titled browseDialogTitle (the stand-in offers no path completion). */
  public static void installFileCompletionAndBrowseDialog(@Nullable Project project,
                                                          @NotNull TextFieldWithHistoryWithBrowseButton component,
                                                          @NotNull String browseDialogTitle,
                                                          @NotNull FileChooserDescriptor descriptor) {
    component.addBrowseFolderListener(browseDialogTitle, null, project, descriptor, TextComponentAccessor.TEXT_FIELD_WITH_HISTORY_WHOLE_TEXT);
  }

  /**
   * As with the overload above, this stub only adds the browse button. The host IDE's helper also
   * installs path completion on the text field.
   */
  public static void installFileCompletionAndBrowseDialog(@Nullable Project project,
                                                          @NotNull TextFieldWithBrowseButton component,
                                                          @NotNull String browseDialogTitle,
                                                          @NotNull FileChooserDescriptor descriptor) {
    component.addBrowseFolderListener(browseDialogTitle, null, project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
  }

  private static int textWidth(@NotNull JComponent component, String text) {
    FontMetrics metrics = component.getFontMetrics(component.getFont());
    return metrics.stringWidth(text == null ? "" : text);
  }
}
