// Host stand-in (stubs/): writes XML documents, indented by two spaces, with the given line separator.
package com.intellij.openapi.util;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JDOMUtil {
  public static void writeDocument(@NotNull Document document, @NotNull File file, @NotNull String lineSeparator) throws IOException {
    try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
      new XMLOutputter(Format.getPrettyFormat().setIndent("  ").setLineSeparator(lineSeparator)).output(document, writer);
    }
  }

  public static void writeDocument(@NotNull Document document, @NotNull String filePath, @NotNull String lineSeparator) throws IOException {
    writeDocument(document, new File(filePath), lineSeparator);
  }
}
