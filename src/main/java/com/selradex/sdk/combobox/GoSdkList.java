package com.selradex.sdk.combobox;

import com.selradex.sdk.GoSdk;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Go SDKs known to the IDE, each once, in the order they were added.
 */
public class GoSdkList {
  private final CopyOnWriteArrayList<GoSdk> mySdks = new CopyOnWriteArrayList<>();

  @NotNull
  public static GoSdkList getInstance() {
    return ApplicationManager.getApplication().getService(GoSdkList.class);
  }

  @NotNull
  public List<GoSdk> getSdks() {
    return Collections.unmodifiableList(mySdks);
  }

  public void addSdk(@NotNull GoSdk sdk) {
    if (sdk != GoSdk.NULL) mySdks.addIfAbsent(sdk);
  }
}
