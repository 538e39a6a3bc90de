// Stand-in for the host IDE's CommandLineState: a state that starts a process and shows it in a filtered console.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;

import org.jetbrains.annotations.NotNull;

public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;
  private TextConsoleBuilder myConsoleBuilder;

  protected CommandLineState(@NotNull ExecutionEnvironment environment) {
    myEnvironment = environment;
    myConsoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(environment.getProject());
  }

  @NotNull
  public ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }

  public void setConsoleBuilder(@NotNull TextConsoleBuilder consoleBuilder) {
    myConsoleBuilder = consoleBuilder;
  }

  /** Creates the process; the caller of execute() starts it with startNotify(). */
  @NotNull
  protected abstract ProcessHandler startProcess() throws ExecutionException;

  @NotNull
  @Override
  public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
    ProcessHandler processHandler = startProcess();
    // The executor and runner go unused in this stub; the host's CommandLineState makes the
    // console with createConsole(executor) and adds the executor's actions to the result.
    ConsoleView console = myConsoleBuilder.getConsole();
    console.attachToProcess(processHandler);
    return new DefaultExecutionResult(console, processHandler);
  }
}
