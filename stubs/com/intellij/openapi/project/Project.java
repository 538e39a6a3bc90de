// Stand-in for the host IDE's Project: a folder opened as a project, with a message bus and a disposed flag.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Project implements Disposable {
  private final File myBaseDir;
  private final MessageBus myMessageBus = new MessageBus();
  private volatile boolean myDisposed;

  Project(@NotNull File baseDir) {
    myBaseDir = baseDir;
  }

  @NotNull
  public String getName() {
    return myBaseDir.getName();
  }

  @Nullable
  public VirtualFile getBaseDir() {
    return LocalFileSystem.getInstance().findFileByIoFile(myBaseDir);
  }

  @Nullable
  public String getBasePath() {
    return myBaseDir.getAbsolutePath().replace(File.separatorChar, '/');
  }

  @NotNull
  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    // This only sets the flag, whereas the platform also disposes the project's services and
    // registered children.
    myDisposed = true;
  }

  @Override
  public String toString() {
    return "Project " + getName();
  }
}
