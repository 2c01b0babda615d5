/*
 * Holds the debugger settings for dlv, saved to dlv.xml by the platform's persistent state
 * mechanism, and shows them in the debugger settings pages. getState hands the live object to the
 * serializer, and loadState copies loaded values back into it. The nested provider adds a general
 * page and a data views page, and both edit the same instance returned by getInstance. After
 * data-view changes, onDataViewsSettingsChanged redraws running sessions in every open project.
 */
package com.selradex.dlv;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SimpleConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.settings.DebuggerConfigurableProvider;
import com.intellij.xdebugger.settings.DebuggerSettingsCategory;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "DlvSettings", storages = @Storage("dlv.xml"))
public class DlvSettings implements PersistentStateComponent<DlvSettings> {
  public boolean rebuildTransitivePackages = true;
  public int stacktraceDepth = 50;
  /**
   * Stores a renderer's name, not the renderer itself; getDefaultIntegerRenderer resolves it back
   * by name.
   */
  public String integerFormat = DlvValueRenderers.DECIMAL.getName();
  public int goroutinesLimit = 10000;

  @Nullable
  @Override
  public DlvSettings getState() {
    // Returning this lets the serializer read the public fields of the live object directly.
    return this;
  }

  @NotNull
  public static DlvSettings getInstance() {
    return ServiceManager.getService(DlvSettings.class);
  }

  @Override
  public void loadState(@NotNull DlvSettings state) {
    // Copies the loaded fields into this registered instance, so code holding the getInstance
    // result sees the saved values.
    XmlSerializerUtil.copyBean(state, this);
  }
  
  @NotNull
  public DlvValueRenderer getDefaultIntegerRenderer() {
    // Linear search by name, where the first match wins; a stored name that matches no renderer
    // falls through to DECIMAL.
    for (DlvValueRenderer renderer : DlvValueRenderers.getAllRenderers()) {
      if (renderer.getName().equals(integerFormat)) return renderer;
    }
    return DlvValueRenderers.DECIMAL;
  }

  public static final class DlvConfigurableProvider extends DebuggerConfigurableProvider {
    @NonNls private static final String GENERAL_SECTION_ID = "dlv";
    @NonNls private static final String DATAVIEWS_SECTION_ID = "dlv.dataViews";

    @Override
    @NotNull
    public Collection<? extends Configurable> getConfigurables(@NotNull DebuggerSettingsCategory category) {
      if (category == DebuggerSettingsCategory.GENERAL) {
        return Collections.singletonList(SimpleConfigurable.create(GENERAL_SECTION_ID,
                                                                   GoBundle.message("go.settings.debugger.general.section.name"),
                                                                   DlvSettingsUi.class,
                                                                   DlvSettings::getInstance));
      }
      if (category == DebuggerSettingsCategory.DATA_VIEWS) {
        return Collections.singletonList(SimpleConfigurable.create(DATAVIEWS_SECTION_ID,
                                                                   GoBundle.message("go.settings.debugger.dataViews.section.name"), 
                                                                   DlvDataViewsSettingsUi.class,
                                                                   DlvSettings::getInstance));
      }
      // Any other category gets no settings page from this provider.
      return Collections.emptyList();
    }
  }

  public static void onDataViewsSettingsChanged() {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      for (DlvDebugProcess process : XDebuggerManager.getInstance(project).getDebugProcesses(DlvDebugProcess.class)) {
        // rebuild the views of running sessions so the new data view settings are applied
        if (!process.getSession().isStopped()) {
          process.getSession().rebuildViews();
        }
      }
    }
  }
}
