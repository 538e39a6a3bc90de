/*
 * Describes a run configuration that launches no process of its own and holds only the host and
 * port of an already listening Node.js debugger. Host and port live in a nested bean that the
 * settings editor reaches through the accessors, that clone copies into a fresh bean, and that
 * readExternal and writeExternal turn into and out of one child XML element. The worker-process
 * flag is kept outside that bean, so the XML steps neither write nor read it.
 */
package com.jetbrains.nodejs.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.MockCommandLineState;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.util.xmlb.SkipDefaultValuesSerializationFilters;
import com.intellij.util.xmlb.XmlSerializer;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJSRemoteDebugConfiguration extends RunConfigurationBase implements  RunConfigurationWithSuppressedDefaultRunAction, NodeJSDebuggableConfiguration {
  private static final String STATE_TAG_NAME = "node-js-remote-debug";
  /**
   * Host and port; clone and readExternal both replace it with a new bean rather than reusing this
   * one.
   */
  private NodeJSRemoteDebugState state = new NodeJSRemoteDebugState();
  /**
   * Set to true by NodeSlaveTracker for the configurations it creates; not part of the serialized
   * bean.
   */
  private boolean myNodeWorkerProcess = false;

  public NodeJSRemoteDebugConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory, "NodeJS");
  }

  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new NodeJSRemoteDebugSettingsEditor();
  }

  public String getHost() {
    return state.host;
  }

  public int getPort() {
    return state.port;
  }

  /**
   * Nothing is launched that could pick a port, so the debug port is simply the stored port.
   */
  public int computeDebugPort() {
    return getPort();
  }

  public boolean isNodeWorkerProcess() {
    return myNodeWorkerProcess;
  }

  public void setNodeWorkerProcess(boolean nodeWorkerProcess) {
    myNodeWorkerProcess = nodeWorkerProcess;
  }

  public RunConfiguration clone() {
    final NodeJSRemoteDebugConfiguration clone = (NodeJSRemoteDebugConfiguration)super.clone();
    // A separate bean is needed so that later setHost or setPort calls on the clone leave this
    // configuration's values unchanged; copyBean then copies the current host and port across.
    clone.state = new NodeJSRemoteDebugState();
    XmlSerializerUtil.copyBean(state, clone.state);
    return clone;
  }

  @NotNull
  @Override
  public NodeJSFileFinder createFileFinder() {
    return new NodeJSFileFinder(getProject());
  }

  public void setPort(final int port) {
    state.port = port;
  }

  public void setHost(final String host) {
    state.host = host;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  @Override
  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env) throws ExecutionException {
    // A mock command-line state, so running this configuration starts no command line.
    return new MockCommandLineState(env);
  }

  @Nullable
  @Override
  public RunProfileState createState(@NotNull ExecutionEnvironment env, int debugPort) throws ExecutionException {
    return null;
  }


  @Override
  public void readExternal(final Element element) throws InvalidDataException {
    super.readExternal(element);

    state = new NodeJSRemoteDebugState();
    final Element stateElement = element.getChild(STATE_TAG_NAME);
    if (stateElement != null) {
      XmlSerializer.deserializeInto(state, stateElement);
    }
  }

  @Override
  public void writeExternal(final Element element) throws WriteExternalException {
    super.writeExternal(element);
    final Element stateElement = XmlSerializer.serialize(state, new SkipDefaultValuesSerializationFilters());
    if (stateElement != null) {
      element.addContent(stateElement);
    }
  }

  /**
   * The tag name must match STATE_TAG_NAME, because readExternal finds the child element by that
   * name.
   */
  @Tag(STATE_TAG_NAME)
  public static class NodeJSRemoteDebugState {
    @Attribute("host") public String host = "127.0.0.1";
    @Attribute("debug-port") public int port = 5858;
  }
}
