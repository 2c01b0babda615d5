// Host stand-in (stubs/): reads project files for conversion.
package com.intellij.ide.impl.convert;

import com.intellij.conversion.CannotConvertException;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Path;

public class JDomConvertingUtil {
  @NotNull public static Element load(@NotNull Path file) throws CannotConvertException {
    try {
      return new SAXBuilder().build(file.toFile()).getRootElement();
    }
    catch (JDOMException | IOException e) {
      throw new CannotConvertException(file + ": " + e.getMessage(), e);
    }
  }
}
