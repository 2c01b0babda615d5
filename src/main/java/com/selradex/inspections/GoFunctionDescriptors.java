package com.selradex.inspections;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Functions named by import path and name, such as "errors.New" (path "errors", name "New"). The
 * two lists run in step; an options table edits them as its two columns.
 */
public class GoFunctionDescriptors {
  private final List<String> myImportPaths = new ArrayList<>();
  private final List<String> myFunctionNames = new ArrayList<>();

  public GoFunctionDescriptors(@NotNull Set<String> qualifiedNames) {
    addAll(qualifiedNames);
  }

  /** A qualified name "import/path.Name", split at its last dot. */
  public void add(@NotNull String qualifiedName) {
    int dot = qualifiedName.lastIndexOf('.');
    add(dot < 0 ? "" : qualifiedName.substring(0, dot), qualifiedName.substring(dot + 1));
  }

  public void add(@NotNull String importPath, @NotNull String name) {
    if (contains(importPath, name)) return;
    myImportPaths.add(importPath);
    myFunctionNames.add(name);
  }

  public void addAll(@NotNull Set<String> qualifiedNames) {
    qualifiedNames.forEach(this::add);
  }

  public void clear() {
    myImportPaths.clear();
    myFunctionNames.clear();
  }

  public boolean contains(@Nullable String importPath, @Nullable String name) {
    return indexOf(importPath, name) >= 0;
  }

  public void remove(@Nullable String importPath, @Nullable String name) {
    for (int i = indexOf(importPath, name); i >= 0; i = indexOf(importPath, name)) {
      myImportPaths.remove(i);
      myFunctionNames.remove(i);
    }
  }

  private int indexOf(@Nullable String importPath, @Nullable String name) {
    for (int i = 0; i < myImportPaths.size(); i++) {
      if (Objects.equals(myImportPaths.get(i), importPath) && Objects.equals(myFunctionNames.get(i), name)) return i;
    }
    return -1;
  }

  @NotNull
  public List<String> getImportPaths() {
    return myImportPaths;
  }

  @NotNull
  public List<String> getFunctionNames() {
    return myFunctionNames;
  }

  public void writeList(@NotNull Element node) {
    Element functions = new Element("functions");
    for (int i = 0; i < myImportPaths.size(); i++) {
      functions.addContent(new Element("function").setAttribute("importPath", myImportPaths.get(i)).setAttribute("name", myFunctionNames.get(i)));
    }
    node.addContent(functions);
  }

  /** Replaces the functions of dst with those written in the node; without a list there, dst stays as it is. */
  public static void readList(@NotNull Element node, @NotNull GoFunctionDescriptors dst) {
    Element functions = node.getChild("functions");
    if (functions == null) return;
    dst.clear();
    for (Object child : functions.getChildren("function")) {
      Element function = (Element)child;
      String importPath = function.getAttributeValue("importPath");
      String name = function.getAttributeValue("name");
      if (importPath != null && name != null) dst.add(importPath, name);
    }
  }
}
