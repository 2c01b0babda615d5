// Host stand-in (stubs/): a search written as processQuery, run (in a read action if asked) by execute.
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import org.jetbrains.annotations.NotNull;

public abstract class QueryExecutorBase<Result, Params> implements QueryExecutor<Result, Params> {
  private final boolean myRequireReadAction;

  protected QueryExecutorBase(boolean requireReadAction) { myRequireReadAction = requireReadAction; }
  protected QueryExecutorBase() { this(false); }

  @Override public boolean execute(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer) {
    boolean[] stopped = {false};
    // Once the consumer stops, later results are refused, whether or not processQuery heeds it.
    Processor<Result> guard = r -> {
      if (!stopped[0] && !consumer.process(r)) stopped[0] = true;
      return !stopped[0];
    };
    if (myRequireReadAction) ApplicationManager.getApplication().runReadAction(() -> processQuery(queryParameters, guard));
    else processQuery(queryParameters, guard);
    return !stopped[0];
  }

  public abstract void processQuery(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer);
}
