// Host stand-in (stubs/): converts a directory-based project as the IDE does when it opens an old
// one. The project file is .idea/misc.xml, the module files are those .idea/modules.xml lists, the
// workspace is .idea/workspace.xml. When the converter or one of its processors needs it, the
// project file, then each module file is processed in memory; the processed files are saved once,
// after all of them, so each step sees the project's old settings on disk; then processingFinished runs.
package com.intellij.conversion.impl;

import com.intellij.conversion.CannotConvertException;
import com.intellij.conversion.ConversionContext;
import com.intellij.conversion.ConversionProcessor;
import com.intellij.conversion.ConverterProvider;
import com.intellij.conversion.ModuleSettings;
import com.intellij.conversion.ProjectConverter;
import com.intellij.conversion.ProjectSettings;
import com.intellij.conversion.WorkspaceSettings;
import com.intellij.ide.impl.convert.JDomConvertingUtil;
import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversionContextImpl implements ConversionContext {
  private final Path myProjectDir;

  public ConversionContextImpl(@NotNull Path projectDir) { myProjectDir = projectDir; }

  @NotNull @Override public File getSettingsBaseDir() { return myProjectDir.resolve(".idea").toFile(); }

  @NotNull @Override public WorkspaceSettings getWorkspaceSettings() throws CannotConvertException {
    Element root = JDomConvertingUtil.load(getSettingsBaseDir().toPath().resolve("workspace.xml"));
    return () -> root;
  }

  /** Runs the provider's converter; returns whether anything was converted. */
  public boolean convert(@NotNull ConverterProvider provider) throws CannotConvertException {
    ProjectConverter converter = provider.createConverter(this);
    ConversionProcessor<ProjectSettings> projectProcessor = converter.createProjectFileConverter();
    ConversionProcessor<ModuleSettings> moduleProcessor = converter.createModuleFileConverter();
    Path misc = getSettingsBaseDir().toPath().resolve("misc.xml");
    Settings project = Files.exists(misc) ? new Settings(misc) : null;
    List<Settings> modules = loadModules();
    boolean needed = converter.isConversionNeeded() || projectProcessor != null && project != null && projectProcessor.isConversionNeeded(project);
    for (Settings module : modules) needed |= moduleProcessor != null && moduleProcessor.isConversionNeeded(module);
    if (!needed) return false;
    List<Settings> processed = new ArrayList<>();
    if (projectProcessor != null && project != null && projectProcessor.isConversionNeeded(project)) {
      projectProcessor.process(project);
      processed.add(project);
    }
    for (Settings module : modules) {
      if (moduleProcessor != null && moduleProcessor.isConversionNeeded(module)) {
        moduleProcessor.process(module);
        processed.add(module);
      }
    }
    for (Settings settings : processed) settings.save();
    converter.processingFinished();
    return true;
  }

  private List<Settings> loadModules() throws CannotConvertException {
    Path modulesFile = getSettingsBaseDir().toPath().resolve("modules.xml");
    if (!Files.exists(modulesFile)) return Collections.emptyList();
    List<Settings> result = new ArrayList<>();
    for (Element component : children(JDomConvertingUtil.load(modulesFile), "component")) {
      Element modules = component.getChild("modules");
      if (modules == null) continue;
      for (Element module : children(modules, "module")) {
        String path = module.getAttributeValue("filepath");
        if (path != null) result.add(new Settings(Path.of(path.replace("$PROJECT_DIR$", myProjectDir.toString()))));
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private static List<Element> children(@NotNull Element element, @NotNull String name) { return (List<Element>)element.getChildren(name); }

  /** A settings file: the project file or a module file. Its root stands without its document, so edits stay in memory until saved. */
  private static final class Settings implements ProjectSettings, ModuleSettings {
    private final Path myPath;
    private final Element myRoot;

    Settings(@NotNull Path path) throws CannotConvertException {
      myPath = path;
      myRoot = JDomConvertingUtil.load(path).getDocument().detachRootElement();
    }

    @NotNull @Override public Path getPath() { return myPath; }
    @NotNull @Override public Element getRootElement() { return myRoot; }
    @Override public String getModuleType() { return myRoot.getAttributeValue("type"); }
    @Override public void setModuleType(@NotNull String moduleType) { myRoot.setAttribute("type", moduleType); }

    @NotNull @Override public List<Element> getOrderEntries() {
      Element component = JDomSerializationUtil.findComponent(myRoot, "NewModuleRootManager");
      return component != null ? new ArrayList<>(children(component, "orderEntry")) : new ArrayList<>();
    }

    void save() throws CannotConvertException {
      try {
        JDOMUtil.writeDocument(new Document(myRoot), myPath.toFile(), "\r\n");
      }
      catch (IOException e) {
        throw new CannotConvertException(myPath + ": " + e.getMessage(), e);
      }
    }
  }
}
