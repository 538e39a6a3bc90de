// Stand-in for the host IDE's XDebuggerManager: starts a project's debug sessions through their starters and keeps them.
package com.intellij.xdebugger;

import com.google.common.collect.MapMaker;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XDebuggerManager {
  private static final Map<Project, XDebuggerManager> ourManagers = new MapMaker().weakKeys().makeMap();
  private final List<XDebugSession> mySessions = new CopyOnWriteArrayList<>();

  @NotNull
  public static XDebuggerManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, p -> new XDebuggerManager());
  }

  @NotNull
  public XDebugSession startSession(@NotNull ProgramRunner runner, @NotNull ExecutionEnvironment environment,
                                    @Nullable RunContentDescriptor contentToReuse, @NotNull XDebugProcessStarter starter) {
    // This stub ignores runner and contentToReuse and never drops sessions, unlike the IDE's
    // manager, which removes stopped sessions.
    XDebugSession session = new XDebugSession(environment);
    session.init(starter.start(session));
    mySessions.add(session);
    return session;
  }

  @NotNull
  public XDebugSession[] getDebugSessions() {
    return mySessions.toArray(new XDebugSession[0]);
  }
}
