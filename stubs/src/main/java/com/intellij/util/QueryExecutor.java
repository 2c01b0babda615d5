// Host stand-in (stubs/): a search answering queries of one kind.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface QueryExecutor<Result, Param> {
  /** Hands the results to the consumer; false when the consumer asked to stop. */
  boolean execute(@NotNull Param queryParameters, @NotNull Processor<? super Result> consumer);
}
