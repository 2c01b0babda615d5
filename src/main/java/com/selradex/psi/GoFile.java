/*
 * Root of a parsed Go source file, giving typed access to its package clause, imports and
 * top-level declarations by reading direct children of the tree. Package name lookups lex only the
 * leading tokens when no tree exists yet. Import queries start from getImports, whose flat list
 * feeds the name-keyed and path-keyed maps. addImport edits the tree, putting a new declaration
 * after the last import or after the package clause.
 */
package com.selradex.psi;

import com.selradex.GoFileType;
import com.selradex.GoLanguage;
import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.lexer.GoLexer;
import com.intellij.extapi.psi.PsiFileBase;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Go source file.
 */
public class GoFile extends PsiFileBase {
  public GoFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, GoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return GoFileType.INSTANCE;
  }

  /**
   * Upward walks leave the file for its directory, which is null for a file outside any directory.
   */
  @Override
  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Nullable
  public GoPackageClause getPackage() {
    return PsiTreeUtil.getChildOfType(this, GoPackageClause.class);
  }

  /**
   * The name in the package clause, or null without one.
   */
  @Nullable
  public String getPackageName() {
    // getTreeElement is null before the file is parsed; lexing the contents then avoids building a
    // tree just to read the name.
    if (getTreeElement() == null) return lexPackageName(getViewProvider().getContents());
    GoPackageClause packageClause = getPackage();
    return packageClause != null ? packageClause.getName() : null;
  }

  /**
   * The package name of a file not parsed yet: only its first tokens are read.
   */
  @Nullable
  private static String lexPackageName(@NotNull CharSequence text) {
    GoLexer lexer = new GoLexer();
    lexer.start(text);
    // Only white space and comments may come before the package keyword; any other token first
    // gives null.
    while (lexer.getTokenType() != null && lexer.getTokenType() != GoTypes.PACKAGE) {
      if (lexer.getTokenType() != TokenType.WHITE_SPACE && !GoParserDefinition.Lazy.COMMENTS.contains(lexer.getTokenType())) return null;
      lexer.advance();
    }
    // Step past the keyword and any white space and comments; the next token must be an
    // identifier, e.g. "// doc\npackage main" gives main, while "package 1" gives null.
    do lexer.advance();
    while (lexer.getTokenType() == TokenType.WHITE_SPACE || GoParserDefinition.Lazy.COMMENTS.contains(lexer.getTokenType()));
    return lexer.getTokenType() == GoTypes.IDENTIFIER ? lexer.getTokenText() : null;
  }

  @Nullable
  public GoImportList getImportList() {
    return PsiTreeUtil.getChildOfType(this, GoImportList.class);
  }

  @NotNull
  public List<GoImportSpec> getImports() {
    // Flattens single and grouped import declarations into one list in tree order; empty when
    // there is no import list.
    List<GoImportSpec> result = new ArrayList<>();
    GoImportList importList = getImportList();
    if (importList != null) {
      for (GoImportDeclaration declaration : importList.getImportDeclarationList()) result.addAll(declaration.getImportSpecList());
    }
    return result;
  }

  /**
   * The imports by the name they are known by in the file ("." and "_" for dot and blank
   * imports).
   */
  @NotNull
  public MultiMap<String, GoImportSpec> getImportMap() {
    // A linked set keeps source order, and one name may hold several specs, e.g. two dot imports
    // both under ".".
    MultiMap<String, GoImportSpec> result = MultiMap.createLinkedSet();
    for (GoImportSpec spec : getImports()) {
      // Dot and blank imports are keyed by alias, others by the local package name; a spec whose
      // name is null is left out.
      String name = spec.isDot() || "_".equals(spec.getAlias()) ? spec.getAlias() : GoPsiImplUtil.getLocalPackageName(spec);
      if (name != null) result.putValue(name, spec);
    }
    return result;
  }

  /**
   * The imports of packages by import path, without dot and blank imports.
   */
  @NotNull
  public Map<String, GoImportSpec> getImportedPackagesMap() {
    Map<String, GoImportSpec> result = new LinkedHashMap<>();
    for (GoImportSpec spec : getImports()) {
      // Specs without a path are skipped, and putIfAbsent keeps the first spec for a path imported
      // twice, e.g. "fmt" then f "fmt" maps fmt to the first.
      if (!spec.isDot() && !"_".equals(spec.getAlias()) && spec.getPath() != null) result.putIfAbsent(spec.getPath(), spec);
    }
    return result;
  }

  /**
   * The path other packages import this file's package by.
   */
  @Nullable
  public String getImportPath(boolean withVendoring) {
    // The original file stands in for a non-physical copy, so the path comes from the real
    // directory; null without a directory.
    PsiDirectory directory = getOriginalFile().getContainingDirectory();
    return directory != null ? GoPackageUtil.findFirstImportPath(directory, withVendoring) : null;
  }

  /**
   * Imports the path (under the alias, if any) after the file's last import, or after the package
   * clause.
   */
  @NotNull
  public GoImportSpec addImport(@NotNull String path, @Nullable String alias) {
    GoImportList importList = getImportList();
    GoImportSpec spec = GoElementFactory.createImportSpec(this, path, alias);
    // The factory returns a spec inside a new declaration, and that declaration is what gets
    // inserted.
    PsiElement declaration = spec.getParent();
    Project project = getProject();
    GoImportDeclaration added;
    if (importList == null || importList.getImportDeclarationList().isEmpty()) {
      // After the package clause and its semicolon, before a doc comment of the first declaration that an empty import list
      // follows; the white space after the semicolon ends the import's line.
      PsiElement anchor = getPackage() != null ? getPackage() : importList;
      // Step over the semicolon ending the package clause so the import goes after it.
      if (anchor != null && GoPsiImplUtil.isSemicolon(anchor.getNextSibling())) anchor = anchor.getNextSibling();
      added = (GoImportDeclaration)addAfter(declaration, anchor);
      // The newline before the import puts it on its own line.
      addBefore(GoElementFactory.createNewLine(project), added);
    }
    else {
      PsiElement last = ContainerUtil.getLastItem(importList.getImportDeclarationList());
      // Appended inside the list after its last declaration, with a newline before it.
      added = (GoImportDeclaration)importList.addAfter(declaration, last);
      importList.addBefore(GoElementFactory.createNewLine(project), added);
    }
    // The spec is read from the element addAfter returns, the copy now in the tree.
    return added.getImportSpecList().get(0);
  }

  @NotNull
  public List<GoFunctionDeclaration> getFunctions() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoFunctionDeclaration.class);
  }

  @NotNull
  public List<GoMethodDeclaration> getMethods() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoMethodDeclaration.class);
  }

  @NotNull
  public List<GoTypeSpec> getTypes() {
    List<GoTypeSpec> result = new ArrayList<>();
    // A type declaration may group specs, e.g. type ( A int; B string ) adds both A and B.
    for (GoTypeDeclaration declaration : PsiTreeUtil.getChildrenOfTypeAsList(this, GoTypeDeclaration.class)) result.addAll(declaration.getTypeSpecList());
    return result;
  }

  @NotNull
  public List<GoVarDefinition> getVars() {
    List<GoVarDefinition> result = new ArrayList<>();
    for (GoVarDeclaration declaration : PsiTreeUtil.getChildrenOfTypeAsList(this, GoVarDeclaration.class)) {
      // Each var spec may define several names, e.g. var a, b = 1, 2 adds a and b.
      for (GoVarSpec spec : declaration.getVarSpecList()) result.addAll(spec.getVarDefinitionList());
    }
    return result;
  }

  @NotNull
  public List<GoConstDefinition> getConsts() {
    List<GoConstDefinition> result = new ArrayList<>();
    for (GoConstDeclaration declaration : PsiTreeUtil.getChildrenOfTypeAsList(this, GoConstDeclaration.class)) {
      for (GoConstSpec spec : declaration.getConstSpecList()) result.addAll(spec.getConstDefinitionList());
    }
    return result;
  }
}
