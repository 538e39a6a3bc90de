// Stand-in for the host IDE's EnvironmentVariablesComponent: a labelled NAME=value;... field with a pass-parent box; stores envs in XML.
package com.intellij.execution.configuration;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnvironmentVariablesComponent extends JPanel {
  private static final String ENVS = "envs";
  private static final String ENV = "env";
  private static final String NAME = "name";
  private static final String VALUE = "value";

  private final JLabel myLabel = new JLabel("Environment variables:");
  private final JTextField myEnvsField = new JTextField();
  private final JCheckBox myPassParentEnvsBox = new JCheckBox("Include parent environment variables", true);
  private final JPanel myFieldPanel = new JPanel(new BorderLayout());

  public EnvironmentVariablesComponent() {
    super(new BorderLayout());
    myLabel.setLabelFor(myEnvsField);
    myFieldPanel.add(myEnvsField, BorderLayout.CENTER);
    myFieldPanel.add(myPassParentEnvsBox, BorderLayout.SOUTH);
    add(myLabel, BorderLayout.NORTH);
    add(myFieldPanel, BorderLayout.CENTER);
  }

  /** Puts the label at a BorderLayout side (e.g. BorderLayout.WEST) of the field. */
  public void setLabelLocation(@NotNull String borderLayoutConstraint) {
    remove(myLabel);
    add(myLabel, borderLayoutConstraint);
  }

  /** Aligns the label with another component's label column. */
  public void setAnchor(@Nullable JComponent anchor) {
    myLabel.setPreferredSize(anchor == null ? null : anchor.getPreferredSize());
  }

  @NotNull
  public JLabel getLabel() {
    return myLabel;
  }

  public void setEnvs(@NotNull Map<String, String> envs) {
    myEnvsField.setText(Joiner.on(';').withKeyValueSeparator('=').join(envs));
  }

  @NotNull
  public Map<String, String> getEnvs() {
    Map<String, String> envs = new LinkedHashMap<>();
    for (String pair : Splitter.on(';').trimResults().omitEmptyStrings().split(myEnvsField.getText())) {
      List<String> nameAndValue = Splitter.on('=').limit(2).trimResults().splitToList(pair);
      if (!nameAndValue.get(0).isEmpty()) {
        envs.put(nameAndValue.get(0), nameAndValue.size() > 1 ? nameAndValue.get(1) : "");
      }
    }
    return envs;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvsBox.setSelected(passParentEnvs);
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvsBox.isSelected();
  }

  /** Reads &lt;envs>&lt;env name= value=/>&lt;/envs> under element into envs. */
  public static void readExternal(@NotNull Element element, @NotNull Map<String, String> envs) {
    Element envsElement = element.getChild(ENVS);
    if (envsElement == null) {
      return;
    }
    for (Object child : envsElement.getChildren(ENV)) {
      Element envElement = (Element)child;
      String name = envElement.getAttributeValue(NAME);
      String value = envElement.getAttributeValue(VALUE);
      if (name != null && value != null) {
        envs.put(name, value);
      }
    }
  }

  public static void writeExternal(@NotNull Element element, @NotNull Map<String, String> envs) {
    Element envsElement = new Element(ENVS);
    for (Map.Entry<String, String> entry : envs.entrySet()) {
      envsElement.addContent(new Element(ENV).setAttribute(NAME, entry.getKey()).setAttribute(VALUE, entry.getValue()));
    }
    element.addContent(envsElement);
  }
}
