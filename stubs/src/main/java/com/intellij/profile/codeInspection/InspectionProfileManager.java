// Host stand-in (stubs/): gives the inspection profile in force: the local inspections plugin.xml
// registers, the very instances the host runs, so a change of their settings lasts for the run.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

public class InspectionProfileManager {
  private static final InspectionProfile PROFILE = new InspectionProfile() {
    @SuppressWarnings("unchecked")
    @Override
    public <T extends InspectionProfileEntry> void modifyToolSettings(@NotNull Key<T> shortNameKey, @NotNull PsiElement psiElement,
                                                                      @NotNull Consumer<? super T> toolConsumer) {
      for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.localInspection")) {
        String shortName = bean.getAttribute("shortName");
        if (shortName != null && !shortName.equals(shortNameKey.toString())) continue;
        InspectionProfileEntry tool = (InspectionProfileEntry)bean.getInstance();
        if (shortName != null || tool.getShortName().equals(shortNameKey.toString())) toolConsumer.consume((T)tool);
      }
    }

    /** The inspections plugin.xml registers are on unless registered as off (enabledByDefault="false"). */
    @Override
    public boolean isToolEnabled(@NotNull String shortName) {
      return PluginManagerCore.getBeans("com.intellij.localInspection").stream()
        .anyMatch(bean -> shortName.equals(bean.getAttribute("shortName")) && !"false".equals(bean.getAttribute("enabledByDefault")));
    }
  };

  @NotNull public static InspectionProfileManager getInstance(@NotNull Project project) { return project.getService(InspectionProfileManager.class); }

  @NotNull public InspectionProfile getCurrentProfile() { return PROFILE; }
}
