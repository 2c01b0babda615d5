// Host stand-in (stubs/): gives the data context of the focused component. Headless nothing has the
// focus, so the context is empty.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class DataManager {
  @NotNull public static DataManager getInstance() { return ApplicationManager.getApplication().getService(DataManager.class); }

  @NotNull public Promise<DataContext> getDataContextFromFocusAsync() {
    AsyncPromise<DataContext> promise = new AsyncPromise<>();
    promise.setResult(DataContext.EMPTY_CONTEXT);
    return promise;
  }
}
