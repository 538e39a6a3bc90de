/*
 * Creates Node.js run configurations from an editor or project context and recognizes existing
 * ones that target the context's file. Setup succeeds only for a physical file accepted by its
 * language's location filter; it then fills in the name, working directory and script path and
 * lets every registered parameter provider adjust its value. Matching resolves the configuration's
 * script path, directly or against the working directory, and compares the result with the context
 * file.
 */
package com.jetbrains.nodejs.run;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJSRunConfigurationProducer extends RunConfigurationProducer<NodeJSRunConfiguration> {

  public NodeJSRunConfigurationProducer() {
    super(NodeJSRunConfigurationType.getInstance());
  }

  @Override
  protected boolean setupConfigurationFromContext(NodeJSRunConfiguration configuration,
                                                  ConfigurationContext context,
                                                  Ref<PsiElement> sourceElement) {
    PsiFile psiFile = getPsiFile(sourceElement);
    if (psiFile == null) return false;
    
    VirtualFile virtualFile = psiFile.getVirtualFile();
    if (virtualFile == null) return false;

    // The filter is looked up by the file's language, so a language with no registered filter
    // never yields a configuration.
    NodeJSRunConfigurationLocationFilter filter = NodeJSRunConfigurationLocationFilter.INSTANCE.forLanguage(psiFile.getLanguage());
    if (filter == null || !filter.accept(psiFile)) return false;
    
    String scriptFilePath = virtualFile.getPath();
    // A missing default configuration counts as not empty, so the script path then stays absolute.
    boolean setWorkingDirectoryToParentDir = isDefaultConfigurationWorkingDirEmpty(psiFile.getProject());
    
    configuration.setName(NodeJSRunConfiguration.generateName(scriptFilePath));
    
    VirtualFile dir = virtualFile.getParent();

    // For /proj/src/app.js with an empty default working directory, the working directory becomes
    // /proj/src and the script path "app.js"; otherwise the script path is the full path in
    // system-dependent form.
    if (dir != null && setWorkingDirectoryToParentDir) {
      configuration.setWorkingDir(FileUtil.toSystemDependentName(dir.getPath()));
      configuration.setPathToJSFile(virtualFile.getName());
    } 
    else {
      configuration.setPathToJSFile(FileUtil.toSystemDependentName(scriptFilePath));
    }

    // Each provider receives the value stored in this configuration under its own class and adapts
    // it to the chosen file.
    for (NodeJSRunConfigurationParametersProvider parameterProvider : Extensions.getExtensions(NodeJSRunConfigurationParametersProvider.EP_NAME)) {
      parameterProvider.adjustForFile(configuration.getExternalParameters(parameterProvider.getClass()), psiFile);
    }
    
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(NodeJSRunConfiguration configuration, ConfigurationContext context) {
    PsiFile psiFile = getPsiFile(context.getPsiLocation());
    if (psiFile == null) return false;
    
    VirtualFile thisVirtualFile = psiFile.getVirtualFile();
    if (thisVirtualFile == null) return false;

    String scriptFilePath = configuration.getPathToJSFile();
    
    // An empty script path cannot name any file, so it never matches.
    if (scriptFilePath.isEmpty()) return false;
    
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    File scriptFile = new File(scriptFilePath);
    
    // An absolute script path is resolved on its own; findFileByIoFile yields null for a file it
    // cannot find, and equals then gives false.
    if (scriptFile.isAbsolute()) {
        VirtualFile scriptVirtualFile = fileSystem.findFileByIoFile(scriptFile);
        return thisVirtualFile.equals(scriptVirtualFile);
    }
    // A relative script path is resolved only against an absolute working directory, e.g.
    // /proj/src plus "app.js" gives /proj/src/app.js; with a relative working directory there is
    // no match.
    File workingDir = new File(configuration.getWorkingDir());
    
    if (workingDir.isAbsolute()) {
        scriptFile = new File(workingDir, scriptFilePath);
        VirtualFile scriptVirtualFile = fileSystem.findFileByIoFile(scriptFile);
        return thisVirtualFile.equals(scriptVirtualFile);
    }
    
    return false;
  }
  
  private static boolean isDefaultConfigurationWorkingDirEmpty(@NotNull Project project) {
    NodeJSRunConfiguration defaultConfiguration = NodeJSRunConfiguration.getDefaultRunConfiguration(project);
    return defaultConfiguration != null && defaultConfiguration.getWorkingDir().isEmpty();
  }

  /**
   * A null reference, or a reference holding null, yields no file.
   */
  @Nullable
  private static PsiFile getPsiFile(@Nullable Ref<PsiElement> sourceElement) {
    return sourceElement == null ? null : getPsiFile(sourceElement.get());
  }

  @Nullable
  private static PsiFile getPsiFile(@Nullable PsiElement psiElement) {
    return psiElement != null ? psiElement.getContainingFile() : null;
  }
}
