/*
 * Tests how the registered producers build a Node.js run configuration from a place in a JS file,
 * and how that configuration follows renames and moves. runFrom goes through ConfigurationContext,
 * as the IDE's Run action does, so the producers decide the result. The path to the JS file
 * becomes the bare name when the working directory is the file's own folder. When a template
 * supplies a different working directory, the absolute path is stored instead. The refactoring
 * listener rewrites the path in whichever of those two forms it currently has.
 */
package com.jetbrains.nodejs.run;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.jetbrains.nodejs.NodeTestCase;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.*;

public class NodeJSRunConfigurationProducerTest extends NodeTestCase {

  private PsiFile psiFile(File file) {
    // Goes through the local file system to PSI. A file written outside the IDE must be visible
    // there before this finds it.
    return PsiManager.getInstance(myProject).findFile(LocalFileSystem.getInstance().findFileByIoFile(file));
  }

  /** The host's part of "Run" on a place in a file: the registered producers make the configuration. */
  private NodeJSRunConfiguration runFrom(PsiElement element) {
    RunnerAndConfigurationSettings settings = new ConfigurationContext(element).getConfiguration();
    // ConfigurationContext gives null when no producer accepts the element, so a failing match
    // shows up here.
    assertNotNull(settings);
    return (NodeJSRunConfiguration)settings.getConfiguration();
  }

  @Test
  public void configurationFromFileIsNamedAfterItAndRunsInItsFolder() throws Exception {
    File file = write("app/main.js", "var x = require('fs');\nconsole.log(x);\n");
    PsiFile psiFile = psiFile(file);
    PsiElement inside = psiFile.findElementAt(psiFile.getText().indexOf("fs"));
    // Starts from a token inside the file rather than the file itself, so the producer has to work
    // up from the element to its containing file.
    assertNotSame(psiFile, inside);

    NodeJSRunConfiguration configuration = runFrom(inside);
    assertEquals("main.js", configuration.getName());
    assertEquals(file.getParent(), configuration.getWorkingDir());
    assertEquals("main.js", configuration.getPathToJSFile());
  }

  @Test
  public void configurationFromFileKeepsTheTemplatesWorkingDir() throws Exception {
    File file = write("app/main.js", "");
    RunManager runManager = RunManager.getInstance(myProject);
    NodeJSRunConfiguration template = (NodeJSRunConfiguration)runManager.getConfigurationTemplate(
      NodeJSRunConfigurationType.getInstance().getDefaultConfigurationFactory()).getConfiguration();
    // A working directory set on the template survives into the produced configuration. Because it
    // is not the file's folder, the JS path is then stored as the full path.
    template.setWorkingDir(myProjectDir.getPath());

    NodeJSRunConfiguration configuration = runFrom(psiFile(file));
    assertEquals(myProjectDir.getPath(), configuration.getWorkingDir());
    assertEquals(file.getPath(), configuration.getPathToJSFile());
  }

  @Test
  public void isConfigurationFromContextForThatFileOnly() throws Exception {
    File main = write("main.js", "");
    File other = write("other.js", "");
    NodeJSRunConfigurationProducer producer = new NodeJSRunConfigurationProducer();
    NodeJSRunConfiguration configuration = runFrom(psiFile(main));

    assertTrue(producer.isConfigurationFromContext(configuration, new ConfigurationContext(psiFile(main))));
    // A configuration matches only the file it names. other.js in the same folder does not match.
    assertFalse(producer.isConfigurationFromContext(configuration, new ConfigurationContext(psiFile(other))));
    configuration.setPathToJSFile(main.getPath());
    // An absolute path to the same file still matches.
    assertTrue(producer.isConfigurationFromContext(configuration, new ConfigurationContext(psiFile(main))));
    configuration.setPathToJSFile("main.js");
    configuration.setWorkingDir("relative");
    // A relative path is resolved against the working directory, so "main.js" under "relative" no
    // longer points at the file.
    assertFalse(producer.isConfigurationFromContext(configuration, new ConfigurationContext(psiFile(main))));
    configuration.setPathToJSFile("");
    // An empty path never matches.
    assertFalse(producer.isConfigurationFromContext(configuration, new ConfigurationContext(psiFile(main))));
  }

  @Test
  public void pathToJsFileFollowsRenameAndMove() throws Exception {
    File file = write("app/main.js", "");
    File other = write("app/other.js", "");
    NodeJSRunConfiguration configuration = runFrom(psiFile(file));
    // Files other than the configured script get no listener.
    assertNull(configuration.getRefactoringElementListener(psiFile(other)));

    RefactoringElementListener listener = configuration.getRefactoringElementListener(psiFile(file));
    File renamed = new File(file.getParentFile(), "server.js");
    assertTrue(file.renameTo(renamed));
    // After a rename, a path stored as a bare name stays a bare name, now "server.js".
    listener.elementRenamed(psiFile(renamed));
    assertEquals("server.js", configuration.getPathToJSFile());

    listener = configuration.getRefactoringElementListener(psiFile(renamed));
    File moved = new File(file.getParentFile(), "lib" + File.separator + "server.js");
    assertTrue(moved.getParentFile().mkdir() && renamed.renameTo(moved));
    listener.elementMoved(psiFile(moved));
    // After a move into lib, the path stays relative to the unchanged working directory, with the
    // platform separator.
    assertEquals("lib" + File.separator + "server.js", configuration.getPathToJSFile());

    configuration.setPathToJSFile(moved.getPath());
    listener = configuration.getRefactoringElementListener(psiFile(moved));
    assertTrue(moved.renameTo(file));
    listener.elementMoved(psiFile(file));
    // An absolute path whose file moves back into the working directory is shortened to the bare
    // name "main.js".
    assertEquals("main.js", configuration.getPathToJSFile());
    configuration.setWorkingDir("");
    configuration.setPathToJSFile(file.getPath());
    listener = configuration.getRefactoringElementListener(psiFile(file));
    assertTrue(file.renameTo(renamed));
    listener.elementRenamed(psiFile(renamed));
    // With an empty working directory, an absolute path stays absolute after a rename.
    assertEquals(renamed.getPath(), configuration.getPathToJSFile());
  }
}
