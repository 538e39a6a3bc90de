package com.jetbrains.nodejs.util.ui;

import com.intellij.openapi.util.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UIHelper {

  private UIHelper() {
  }

  /**
   * Creates a panel of "title: component" lines; titles are left-aligned in the first column, components stretch horizontally.
   *
   * @param horizontalGap gap between a title and its component
   * @param verticalGap   gap between lines
   */
  @NotNull
  public static JPanel createTitledLinePanel(@NotNull List<? extends Pair<String, ? extends Component>> titledLines,
                                             int horizontalGap,
                                             int verticalGap) {
    JPanel panel = new JPanel(new GridBagLayout());
    int row = 0;
    for (Pair<String, ? extends Component> titledLine : titledLines) {
      int top = row == 0 ? 0 : verticalGap;
      // a title may mark its mnemonic letter with a preceding ESC character, as the host's labels do
      int mnemonicIndex = titledLine.first.indexOf('\u001b');
      JLabel label = new JLabel(titledLine.first.replace("\u001b", ""));
      if (mnemonicIndex >= 0) {
        label.setDisplayedMnemonic(titledLine.first.charAt(mnemonicIndex + 1));
        label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
      label.setLabelFor(titledLine.second);
      panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(top, 0, 0, 0), 0, 0));
      panel.add(titledLine.second, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                          GridBagConstraints.HORIZONTAL,
                                                          new Insets(top, horizontalGap, 0, 0), 0, 0));
      row++;
    }
    return panel;
  }

  /**
   * Creates a combo box that shows its items by their display names and, while it has no selection, the default
   * value's display name (asked at each paint).
   *
   * @param prototypeDisplayValue text whose width the combo box gets, or null to fit its items
   */
  @NotNull
  public static JComboBox createCombobox(@Nullable String prototypeDisplayValue, @NotNull final WithDisplayName defaultValue) {
    JComboBox<Object> comboBox = new JComboBox<Object>();
    comboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        Object text = value instanceof WithDisplayName ? ((WithDisplayName)value).getDisplayName()
                                                       : value == null ? defaultValue.getDisplayName() : value;
        return super.getListCellRendererComponent(list, text, index, selected, focused);
      }
    });
    if (prototypeDisplayValue != null) {
      comboBox.setPrototypeDisplayValue(prototypeDisplayValue);
    }
    return comboBox;
  }

  /** A combo box that reads "Unavailable" while it has no selection. */
  @NotNull
  public static JComboBox createComboboxWithUnavailableDefaultValue() {
    return createCombobox(null, new WithDisplayName() {
      @NotNull
      @Override
      public String getDisplayName() {
        return "Unavailable";
      }
    });
  }

  /** Puts the component at the top of a panel, stretched to its width; extra height stays empty below it. */
  @NotNull
  public static JPanel createGrowingDownPanelWithHorizontallyStretchedComponent(@NotNull JComponent component) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(component, BorderLayout.NORTH);
    return panel;
  }

  /** An empty panel without size, for filling space in a layout. */
  @NotNull
  public static JPanel createEmptyPanel() {
    return new JPanel(new BorderLayout());
  }
}
