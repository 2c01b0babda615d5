// Host stand-in (stubs/): the console. It prints all text to System.out as it comes, keeps the text
// and runs its filters over each finished line, keeping the links they find.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleViewImpl implements ConsoleView {
  private final List<Filter> myFilters = new CopyOnWriteArrayList<>();
  private final StringBuilder myText = new StringBuilder();
  private final List<Filter.ResultItem> myHyperlinks = new ArrayList<>();
  /** Where the line not yet finished (and not yet filtered) starts. */
  private int myLineStart;

  /**
   * The project, the search scope and the flags (a read-only viewer; add the platform's predefined
   * filters) do not change what the stand-in does: it prints everything and has no predefined filters.
   */
  public ConsoleViewImpl(@NotNull Project project, @NotNull GlobalSearchScope searchScope, boolean viewer, boolean usePredefinedMessageFilter) {}

  @Override
  public synchronized void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    System.out.print(text);
    System.out.flush();
    myText.append(text);
    for (int end; (end = myText.indexOf("\n", myLineStart)) >= 0; myLineStart = end + 1) {
      String line = myText.substring(myLineStart, end + 1);
      for (Filter filter : myFilters) {
        Filter.Result result = filter.applyFilter(line, end + 1);
        if (result != null) myHyperlinks.addAll(result.getResultItems());
      }
    }
  }

  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key<?> outputType) {
        print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
      }
    });
  }

  @Override
  public void addMessageFilter(@NotNull Filter filter) { myFilters.add(filter); }

  /** All text printed so far. */
  @NotNull public synchronized String getText() { return myText.toString(); }

  /** The links the filters found in the lines printed so far, at offsets of {@link #getText()}. */
  @NotNull public synchronized List<Filter.ResultItem> getHyperlinks() { return new ArrayList<>(myHyperlinks); }

  @Override
  public void dispose() {}
}
