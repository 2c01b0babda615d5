/*
 * Groups the project's registered integrators by the tool group each one reports, so callers can
 * list them together or look up one group by name. Both static lookups rebuild the map from the
 * extension point on every call, so each result is a fresh snapshot. Integrators that report a
 * null group are not merged: each becomes its own group with an empty name.
 */
package com.selradex.tools;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExternalToolIntegratorGroup {
  @NotNull private final String name;
  @NotNull private final List<GoExternalToolIntegrator> integrators;

  private GoExternalToolIntegratorGroup(@NotNull String name, @NotNull List<GoExternalToolIntegrator> integrators) {
    this.name = name;
    this.integrators = integrators;
  }

  private GoExternalToolIntegratorGroup(@NotNull GoExternalToolIntegrator integrator) {
    // Only integrators with a null tool group get this form, and the empty name is never a key in
    // the map, so getGroup cannot return these groups.
    name = "";
    integrators = Collections.singletonList(integrator);
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public List<GoExternalToolIntegrator> getIntegrators() {
    return integrators;
  }

  /**
   * Stops at the first member that reports itself enabled; every group holds at least one
   * integrator, so the list is never empty.
   */
  public boolean isAnyIntegrationEnabled() { return ContainerUtil.or(integrators, GoExternalToolIntegrator::isIntegrationEnabled); }

  @NotNull
  public static List<GoExternalToolIntegratorGroup> getGroups(@NotNull Project project) {
    // Integrators are collected into a HashMap, so the order of the returned groups is not defined.
    Map<String, List<GoExternalToolIntegrator>> groupsMap = getGroupsMap(project);
    List<GoExternalToolIntegratorGroup> groups = new ArrayList<>();
    groupsMap.forEach((group, integrators) -> {
      // The null key gathers every integrator that has no group, and the else branch splits them
      // one per group.
      if (group != null) {
        groups.add(new GoExternalToolIntegratorGroup(group, integrators));
      }
      else {
        for (GoExternalToolIntegrator integrator : integrators) {
          groups.add(new GoExternalToolIntegratorGroup(integrator));
        }
      }
    });
    return groups;
  }

  @Nullable
  public static GoExternalToolIntegratorGroup getGroup(@NotNull Project project, @NotNull String name) {
    List<GoExternalToolIntegrator> integrators = getGroupsMap(project).get(name);
    // Null when no integrator reports this group name.
    return integrators != null ? new GoExternalToolIntegratorGroup(name, integrators) : null;
  }

  @NotNull
  private static Map<String, List<GoExternalToolIntegrator>> getGroupsMap(@NotNull Project project) {
    Map<String, List<GoExternalToolIntegrator>> groupsMap = new HashMap<>();
    GoExternalToolIntegrator.EP_NAME.extensions(project)
      .forEach(integrator -> groupsMap.computeIfAbsent(integrator.getToolGroup(), k -> new ArrayList<>()).add(integrator));
    return groupsMap;
  }
}
