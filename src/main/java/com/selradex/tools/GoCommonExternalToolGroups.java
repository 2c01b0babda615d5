package com.selradex.tools;

import org.jetbrains.annotations.NotNull;

/**
 * A helper class for keeping commonly known tool groups.
 */
public class GoCommonExternalToolGroups {
  /**
   * Group id shared by dependency manager integrators; the group is looked up by it to tell
   * whether any dependency manager is enabled.
   */
  @NotNull public static final String DEPENDENCY_MANAGEMENT = "go.dependency.management";
}
