// Stand-in for the host IDE's ConsoleView: keeps a process's text and what its filters find in each finished line (the
// host shows those results as links).
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ConsoleView {
  private final Project myProject;
  private final List<Filter> myFilters = new ArrayList<>();
  private final StringBuilder myText = new StringBuilder();
  private final List<Filter.Result> myHyperlinks = new ArrayList<>();
  private int myLineStart;

  public ConsoleView(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  public synchronized void addMessageFilter(@NotNull Filter filter) {
    myFilters.add(filter);
  }

  public void attachToProcess(@NotNull ProcessHandler handler) {
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        flush();
      }
    });
  }

  public synchronized void print(@NotNull String text) {
    myText.append(text);
    int end;
    while ((end = myText.indexOf("\n", myLineStart)) >= 0) {
      applyFilters(end + 1);
    }
  }

  private synchronized void flush() {
    if (myLineStart < myText.length()) {
      applyFilters(myText.length());
    }
  }

  /** The line ends at lineEnd; filters get the line and lineEnd as the entire length, and answer absolute offsets. */
  private void applyFilters(int lineEnd) {
    String line = myText.substring(myLineStart, lineEnd);
    myLineStart = lineEnd;
    for (Filter filter : myFilters) {
      Filter.Result result = filter.applyFilter(line, lineEnd);
      if (result != null) {
        myHyperlinks.add(result);
      }
    }
  }

  @NotNull
  public synchronized String getText() {
    return myText.toString();
  }

  /** The host's part: the filters' results, with offsets in the whole text. */
  @NotNull
  public synchronized List<Filter.Result> getHyperlinks() {
    return new ArrayList<>(myHyperlinks);
  }
}
