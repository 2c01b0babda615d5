package com.selradex.psi.presentation;

import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parameters and results as they are written in one line, for lists such as completion.
 */
public class GoPresentationUtil {
  private GoPresentationUtil() {
  }

  /**
   * (a, b int, c ...string)
   */
  @NotNull
  public static String getParameterPresentation(@NotNull GoParameters parameters) {
    return GoPsiPresentationBuilder.create().withoutResolve().oneline().parameters(parameters, 0);
  }

  /**
   * int or (int, error); empty without results.
   */
  @NotNull
  public static String getResultPresentation(@Nullable GoResult result) {
    return GoPsiPresentationBuilder.create().withoutResolve().oneline().result(result, 0);
  }
}
