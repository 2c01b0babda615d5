package com.selradex.psi.impl.typesCompatibility;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whether a value of one type may stand where another type is expected, and if not, why.
 */
public final class GoTypesCompatibilityInfo {
  public static final GoTypesCompatibilityInfo COMPATIBLE = new GoTypesCompatibilityInfo(true, null);
  public static final GoTypesCompatibilityInfo INCOMPATIBLE = new GoTypesCompatibilityInfo(false, null);

  /**
   * What the reason of an incompatibility is: a {@link GoSimpleIncompatibilityDetails} constant or
   * a {@link GoDoesNotImplementInterfaceDetails}.
   */
  public interface Details {
  }

  private final boolean myCompatible;
  @Nullable private final Details myDetails;

  private GoTypesCompatibilityInfo(boolean compatible, @Nullable Details details) {
    myCompatible = compatible;
    myDetails = details;
  }

  @NotNull
  public static GoTypesCompatibilityInfo of(boolean compatible) {
    return compatible ? COMPATIBLE : INCOMPATIBLE;
  }

  @NotNull
  public static GoTypesCompatibilityInfo incompatible(@NotNull Details details) {
    return new GoTypesCompatibilityInfo(false, details);
  }

  public boolean areCompatible() {
    return myCompatible;
  }

  @Nullable
  public Details getDetails() {
    return myDetails;
  }
}
