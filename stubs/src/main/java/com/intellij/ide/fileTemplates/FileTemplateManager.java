// Host stand-in (stubs/): gives file templates. An internal template NAME is the class-path resource
// fileTemplates/internal/NAME.EXTENSION.ft, as plug-ins ship them.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.stream.Stream;

public class FileTemplateManager {
  private static final String INTERNAL = "fileTemplates/internal";
  private final Project myProject;

  public FileTemplateManager(@NotNull Project project) { myProject = project; }

  @NotNull public static FileTemplateManager getInstance(@NotNull Project project) { return project.getService(FileTemplateManager.class); }

  /** The variables every template gets: PROJECT_NAME and USER. */
  @NotNull public Properties getDefaultProperties() {
    // The IDE also fills in date and time variables such as DATE, TIME and YEAR, which this stub
    // leaves out.
    Properties properties = new Properties();
    properties.setProperty("PROJECT_NAME", myProject.getName());
    properties.setProperty("USER", System.getProperty("user.name", ""));
    return properties;
  }

  @NotNull public FileTemplate getInternalTemplate(@NotNull String name) {
    try {
      Enumeration<URL> dirs = FileTemplateManager.class.getClassLoader().getResources(INTERNAL);
      for (URL dir : Collections.list(dirs)) {
        URI uri = dir.toURI();
        Path path;
        if ("jar".equals(uri.getScheme())) {
          FileSystem fs;
          try {
            fs = FileSystems.newFileSystem(uri, Collections.emptyMap());
          }
          catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
          }
          path = fs.getPath(INTERNAL);
        }
        else {
          path = Path.of(uri);
        }
        try (Stream<Path> files = Files.list(path)) {
          for (Path file : (Iterable<Path>)files::iterator) {
            String fileName = file.getFileName().toString();
            if (fileName.startsWith(name + ".") && fileName.endsWith(".ft")) {
              String extension = fileName.substring(name.length() + 1, fileName.length() - ".ft".length());
              String text = Files.readString(file, StandardCharsets.UTF_8);
              return new FileTemplate() {
                @NotNull @Override public String getName() { return name; }
                @NotNull @Override public String getExtension() { return extension; }
                @NotNull @Override public String getText() { return text; }
              };
            }
          }
        }
      }
    }
    catch (IOException | URISyntaxException e) {
      throw new IllegalStateException("Cannot read the file templates", e);
    }
    throw new IllegalStateException("No internal file template '" + name + "' in " + INTERNAL);
  }
}
