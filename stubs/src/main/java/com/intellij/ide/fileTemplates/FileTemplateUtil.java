// Host stand-in (stubs/): makes a file from a template in a directory. Variables ${NAME} and $NAME
// are replaced by the properties, NAME defaulting to the file name (Velocity directives are not
// read); a file name without the template's extension gets it.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileTemplateUtil {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)}|\\$(\\w+)");

  @NotNull private static String mergeTemplate(@NotNull String text, @NotNull Properties properties) {
    Matcher matcher = VARIABLE.matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      String value = properties.getProperty(name);
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    return matcher.appendTail(result).toString();
  }

  @NotNull
  public static PsiElement createFromTemplate(@NotNull FileTemplate template, @NotNull String fileName, @NotNull Properties properties,
                                              @NotNull PsiDirectory directory) throws Exception {
    String name = fileName.endsWith("." + template.getExtension()) ? fileName : fileName + "." + template.getExtension();
    Path path = directory.getVirtualFile().toNioPath().resolve(name);
    if (Files.exists(path)) throw new IncorrectOperationException("File " + path + " already exists");
    Properties variables = new Properties(properties);
    if (properties.getProperty("NAME") == null) variables.setProperty("NAME", fileName);
    // The file is written straight to disk and then looked up, whereas the IDE builds it as PSI
    // and adds it to the directory.
    Files.writeString(path, mergeTemplate(template.getText(), variables), StandardCharsets.UTF_8);
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(path);
    if (file == null) throw new IncorrectOperationException("Cannot find the new file " + path);
    return PsiManager.getInstance(directory.getProject()).findFile(file);
  }
}
