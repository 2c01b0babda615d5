/*
 * Migrates a project that recorded Go support through a "Go SDK" typed project JDK, GOPATH
 * libraries or a Go SDK library. In the new form, the SDK home is stored as a GOROOT component in
 * workspace.xml, and each converted module carries an enabled Go component. The converter is
 * needed when the ProjectRootManager component in misc.xml names a Go SDK type. The project file
 * processor and processingFinished both detach that component, rewrite the file, and resolve the
 * recorded SDK name through the JDK table to a home path. The module processor retypes GO_MODULE
 * modules as WEB_MODULE, detaches Go-related order entries, deletes their library XML files and
 * removes the libraries directory once it is empty, firing a usage event for each kind of
 * reference found.
 */
package com.selradex.project.migration;

import com.selradex.sdk.GoSdk;
import com.selradex.statistics.GoProjectModelMigrationUsageCollector;
import com.intellij.conversion.CannotConvertException;
import com.intellij.conversion.ConversionContext;
import com.intellij.conversion.ConversionProcessor;
import com.intellij.conversion.ConverterProvider;
import com.intellij.conversion.ModuleSettings;
import com.intellij.conversion.ProjectConverter;
import com.intellij.conversion.ProjectSettings;
import com.intellij.ide.impl.convert.JDomConvertingUtil;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

public class GoSdkModelConverter extends ConverterProvider {
  /**
   * Name of the component that holds the project-jdk-name and project-jdk-type attributes, looked
   * up both in misc.xml on disk and in the project settings root.
   */
  private static final String PROJECT_ROOT_MANAGER = "ProjectRootManager";

  protected GoSdkModelConverter() {
    super("goland-project-model");
  }

  @NotNull
  @Override
  public String getConversionDescription() {
    return "Go project model has been changed so project and its modules need to be updated";
  }

  @NotNull
  @Override
  public ProjectConverter createConverter(@NotNull final ConversionContext context) {
    return new ProjectConverter() {
      @NotNull
      @Override
      public ConversionProcessor<ProjectSettings> createProjectFileConverter() {
        return new ProjectFileConverter(context);
      }

      @NotNull
      @Override
      public ConversionProcessor<ModuleSettings> createModuleFileConverter() {
        return new ModuleFileConverter(context);
      }

      @Override
      public boolean isConversionNeeded() {
        // Reads misc.xml from disk on each call, so the answer reflects whatever has already been
        // written back.
        return isProjectSdkHasGoType(context);
      }

      @Override
      public void processingFinished() throws CannotConvertException {
        // Because misc.xml is reloaded here, a component that was already detached and written
        // back yields null, and nothing is done a second time.
        Element projectRootManager = getProjectRootManager(context);
        if (projectRootManager != null && isGoSdkType(projectRootManager.getAttributeValue("project-jdk-type"))) {
          // removeSdkReference detaches the component and rewrites misc.xml before returning the
          // recorded SDK name.
          String sdkName = removeSdkReference(miscFile(context), projectRootManager);
          migrateJdkToSdk(context, sdkName);
        }
      }
    };
  }

  /**
   * Reloads misc.xml on every call; isGoOrderEntry reaches it for each order entry whose jdkType
   * is not Go, so a module can read the file several times.
   */
  private static boolean isProjectSdkHasGoType(@NotNull ConversionContext context) {
    Element projectRootManager = getProjectRootManager(context);
    return projectRootManager != null && isGoSdkType(projectRootManager.getAttributeValue("project-jdk-type"));
  }

  @NotNull
  private static Element rootElement(@NotNull Path file) throws CannotConvertException {
    return JDomConvertingUtil.load(file);
  }

  private static void migrateJdkToSdk(@NotNull ConversionContext context, @Nullable String sdkName) {
    // A null name, or a name missing from the JDK table, leaves GOROOT unwritten.
    Sdk jdk = sdkName != null ? ProjectJdkTable.getInstance().findJdk(sdkName) : null;
    if (jdk != null) {
      setSdkPath(context, jdk.getHomePath());
    }
  }

  private static void setSdkPath(@NotNull ConversionContext context, @Nullable String sdkHome) {
    GoSdk sdk = GoSdk.fromHomePath(sdkHome);
    // Only a home path that yields something other than GoSdk.NULL is written.
    if (sdk != GoSdk.NULL) {
      try {
        // workspace.xml must exist on disk, because the in-memory workspace settings root is
        // serialized to exactly this file.
        File workspace = getOrCreateWorkspaceXml(context);
        Element rootElement = context.getWorkspaceSettings().getRootElement();
        // findOrCreate keeps a single GOROOT component, so a later migration overwrites the path
        // rather than adding a second element.
        Element goRoot = JDomSerializationUtil.findOrCreateComponentElement(rootElement, "GOROOT");
        goRoot.setAttribute("path", sdk.getHomePath());
        JDOMUtil.writeDocument(rootElement.getDocument(), workspace, SystemProperties.getLineSeparator());
      }
      catch (CannotConvertException | IOException ignore) {}
    }
  }

  @NotNull
  private static File getOrCreateWorkspaceXml(@NotNull ConversionContext context) throws IOException {
    File workspace = new File(context.getSettingsBaseDir(), "workspace.xml");
    if (!workspace.exists()) {
      // A missing file is seeded with an empty version 4 project root, so the write below has a
      // target.
      FileUtil.writeToFile(workspace,
                           "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + SystemProperties.getLineSeparator() + "<project version=\"4\"/>");
    }
    return workspace;
  }

  @NotNull
  private static File sdkLibraryFile(@NotNull ConversionContext context) {
    return new File(getLibrariesDir(context), "Go_SDK.xml");
  }

  @NotNull
  private static File getLibrariesDir(@NotNull ConversionContext context) {
    return new File(context.getSettingsBaseDir(), "libraries");
  }

  /**
   * Returns null both when misc.xml is absent and when it cannot be loaded, which callers read as
   * "no Go SDK".
   */
  private static Element getProjectRootManager(@NotNull ConversionContext context) {
    Path miscFile = miscFile(context);
    try {
      if (!miscFile.toFile().exists()) {
        return null;
      }
      return getProjectRootManager(rootElement(miscFile));
    }
    catch (CannotConvertException e) {
      return null;
    }
  }

  private static class ProjectFileConverter extends ConversionProcessor<ProjectSettings> {
    private final ConversionContext myContext;

    private ProjectFileConverter(ConversionContext context) {
      myContext = context;
    }

    @Override
    public boolean isConversionNeeded(@NotNull ProjectSettings settings) {
      Element projectRootManager = getProjectRootManager(settings.getRootElement());
      return projectRootManager != null && isGoSdkType(projectRootManager.getAttributeValue("project-jdk-type"));
    }

    @Override
    public void process(@NotNull ProjectSettings settings) throws CannotConvertException {
      Element projectRootManager = getProjectRootManager(settings.getRootElement());
      if (projectRootManager != null) {
        // The detached component is written back to the project settings file's own path, not to
        // misc.xml.
        String projectJdkName = removeSdkReference(settings.getPath(), projectRootManager);
        migrateJdkToSdk(myContext, projectJdkName);
      }
    }
  }

  private static class ModuleFileConverter extends ConversionProcessor<ModuleSettings> {
    private final ConversionContext myContext;

    private ModuleFileConverter(ConversionContext context) {myContext = context;}

    @Override
    public boolean isConversionNeeded(@NotNull ModuleSettings settings) {
      // A GO_MODULE type alone is enough, even with no Go-related order entries.
      if ("GO_MODULE".equals(settings.getModuleType())) {
        return true;
      }
      List<Element> orderEntries = settings.getOrderEntries();
      for (Element entry : orderEntries) {
        if (isGoOrderEntry(entry, myContext) || isGoPathOrderEntry(entry) || isGoSdkOrderEntry(entry)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void process(@NotNull ModuleSettings settings) throws CannotConvertException {
      if ("GO_MODULE".equals(settings.getModuleType())) {
        GoProjectModelMigrationUsageCollector.triggerModule();
        settings.setModuleType("WEB_MODULE");
      }
      boolean hasJdkTypeReference = false;
      boolean hasGoPathReference = false;
      boolean hasGoSdkReference = false;
      // Matched entries are only collected while iterating and are detached together after the
      // loop.
      List<Element> entriesToRemove = new ArrayList<>();
      for (Element orderEntry : settings.getOrderEntries()) {
        if (isGoOrderEntry(orderEntry, myContext)) {
          hasJdkTypeReference = true;
          String jdkName = orderEntry.getAttributeValue("jdkName");
          migrateJdkToSdk(myContext, jdkName);
          entriesToRemove.add(orderEntry);
          // Each continue puts an entry in at most one category, checked in the order Go JDK,
          // GOPATH library, Go SDK library.
          continue;
        }
        if (isGoPathOrderEntry(orderEntry)) {
          hasGoPathReference = true;
          entriesToRemove.add(orderEntry);
          // The name cannot be null here, since isGoPathOrderEntry required it to start with
          // "GOPATH"; the sanitized name plus ".xml" locates that library's file.
          String goPath = StringUtil.notNullize(orderEntry.getAttributeValue("name"));
          FileUtil.delete(new File(getLibrariesDir(myContext), FileUtil.sanitizeFileName(goPath) + ".xml"));
          continue;
        }
        if (isGoSdkOrderEntry(orderEntry)) {
          hasGoSdkReference = true;
          File libraryFile = sdkLibraryFile(myContext);
          // The SDK library file is deleted whether or not a usable url was found in it.
          if (libraryFile.exists()) {
            String url = getUrl(libraryFile);
            if (url != null) {
              String sdkPath = convertToPath(url);
              setSdkPath(myContext, sdkPath);
            }
            FileUtil.delete(sdkLibraryFile(myContext));
          }
          entriesToRemove.add(orderEntry);
        }
      }

      // Runs for every processed module, including one converted only because of its GO_MODULE
      // type.
      enableGoSupport(settings);

      // Detaching, events and library cleanup happen only when at least one order entry matched.
      if (hasJdkTypeReference || hasGoPathReference || hasGoSdkReference) {
        for (Element entryToRemove : entriesToRemove) {
          entryToRemove.detach();
        }
        if (hasJdkTypeReference) {
          GoProjectModelMigrationUsageCollector.triggerJdkType();
        }
        if (hasGoPathReference) {
          GoProjectModelMigrationUsageCollector.triggerGoPath();
        }
        if (hasGoSdkReference) {
          GoProjectModelMigrationUsageCollector.triggerGoSdk();
          FileUtil.delete(sdkLibraryFile(myContext));
        }
        File librariesDir = getLibrariesDir(myContext);
        // A missing directory lists as null, and ArrayUtil.isEmpty treats that like an empty
        // listing.
        if (ArrayUtil.isEmpty(librariesDir.list())) {
          FileUtil.delete(librariesDir);
        }
      }
    }

    /**
     * Inherited-JDK entries count only when the project SDK in misc.xml is Go typed; && binds
     * tighter than ||.
     */
    private static boolean isGoOrderEntry(Element orderEntry, ConversionContext context) {
      return isGoSdkType(orderEntry.getAttributeValue("jdkType")) ||
             isProjectSdkHasGoType(context) && "inheritedJdk".equals(orderEntry.getAttributeValue("type"));
    }

    private static boolean isGoPathOrderEntry(Element orderEntry) {
      // Case-sensitive prefix match, so a library named "GOPATH <x>" matches but "gopath" does
      // not.
      return "library".equals(orderEntry.getAttributeValue("type")) &&
             StringUtil.notNullize(orderEntry.getAttributeValue("name")).startsWith("GOPATH");
    }

    private static boolean isGoSdkOrderEntry(Element orderEntry) {
      // The library name must equal the Go SDK type string exactly.
      return "library".equals(orderEntry.getAttributeValue("type")) &&
             isGoSdkType(orderEntry.getAttributeValue("name"));
    }

    @Nullable
    private static String getUrl(@NotNull File libraryFile) throws CannotConvertException {
      // Follows library, then CLASSES, then the first root child, returning null as soon as any
      // level is missing.
      Element root = rootElement(libraryFile.toPath());
      Element library = root.getChild("library");
      if (library == null) return null;
      Element classElement = library.getChild("CLASSES");
      if (classElement == null) return null;
      Element urlElement = classElement.getChild("root");
      return urlElement == null ? null : urlElement.getAttributeValue("url");
    }

    @NotNull
    private static String convertToPath(@NotNull String url) {
      return VfsUtilCore.urlToPath(StringUtil.trimEnd(StringUtil.trimEnd(StringUtil.trimEnd(url, "src/pkg"), "src"), "/"));
    }

    private static void enableGoSupport(@NotNull ModuleSettings settings) {
      Element rootElement = settings.getRootElement();
      Element goElement = JDomSerializationUtil.findOrCreateComponentElement(rootElement, "Go");
      // findOrCreate keeps this idempotent across repeated runs on the same module file.
      goElement.setAttribute("enabled", "true");
    }
  }

  @Nullable
  private static Element getProjectRootManager(@Nullable Element rootElement) {
    return rootElement != null ? JDomSerializationUtil.findComponent(rootElement, PROJECT_ROOT_MANAGER) : null;
  }

  @Nullable
  private static String removeSdkReference(@NotNull Path miscFile,
                                           @NotNull Element projectRootManager) throws CannotConvertException {
    // The usage event fires before any change, even if the write below fails.
    GoProjectModelMigrationUsageCollector.triggerSdkReference();
    String jdkName = projectRootManager.getAttributeValue("project-jdk-name");
    try {
      // The document is captured before detach, because a detached JDOM element no longer reports
      // its document; an element without a document is detached only in memory.
      Document document = projectRootManager.getDocument();
      projectRootManager.detach();
      if (document != null) {
        JDOMUtil.writeDocument(document, miscFile.toString(), SystemProperties.getLineSeparator());
      }
    }
    catch (IOException e) {
      // Write failures surface as a conversion failure rather than being ignored.
      throw new CannotConvertException("Cannot remove SDK", e);
    }
    return jdkName;
  }

  @NotNull
  private static Path miscFile(@NotNull ConversionContext context) {
    return new File(context.getSettingsBaseDir(), "misc.xml").toPath();
  }

  private static boolean isGoSdkType(String sdkType) {
    // Exact, case-sensitive comparison; a null or missing attribute is never a Go SDK type.
    return "Go SDK".equals(sdkType);
  }
}
