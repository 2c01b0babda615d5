package com.intellij.conversion.impl;

import com.intellij.conversion.ConversionContext;
import com.intellij.conversion.ConversionProcessor;
import com.intellij.conversion.ConverterProvider;
import com.intellij.conversion.ModuleSettings;
import com.intellij.conversion.ProjectConverter;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConversionContextImplTest {
  /** Retypes GO_MODULE modules and drops their jdk order entries. */
  private static final ConverterProvider PROVIDER = new ConverterProvider("test") {
    @NotNull @Override public String getConversionDescription() { return "test"; }

    @NotNull @Override public ProjectConverter createConverter(@NotNull ConversionContext context) {
      return new ProjectConverter() {
        @Override public ConversionProcessor<ModuleSettings> createModuleFileConverter() {
          return new ConversionProcessor<>() {
            @Override public boolean isConversionNeeded(@NotNull ModuleSettings settings) { return "GO_MODULE".equals(settings.getModuleType()); }

            @Override public void process(@NotNull ModuleSettings settings) {
              settings.setModuleType("WEB_MODULE");
              settings.getOrderEntries().forEach(e -> { if ("jdk".equals(e.getAttributeValue("type"))) e.detach(); });
            }
          };
        }
      };
    }
  };

  @Test
  void modulesListedInModulesXmlAreConvertedAndSaved(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/modules.xml"), "<project version=\"4\"><component name=\"ProjectModuleManager\"><modules>" +
                                                         "<module filepath=\"$PROJECT_DIR$/m.iml\"/></modules></component></project>");
    Files.writeString(dir.resolve("m.iml"), "<module type=\"GO_MODULE\" version=\"4\"><component name=\"NewModuleRootManager\">" +
                                            "<orderEntry type=\"jdk\" jdkName=\"Go 1.9\"/><orderEntry type=\"sourceFolder\"/></component></module>");
    ConversionContextImpl context = new ConversionContextImpl(dir);
    assertTrue(context.convert(PROVIDER));
    String module = Files.readString(dir.resolve("m.iml"));
    assertTrue(module.contains("type=\"WEB_MODULE\"") && module.contains("sourceFolder") && !module.contains("jdkName"), module);
    assertFalse(context.convert(PROVIDER));
  }
}
