/*
 * Wraps text typed outside any file as a small Go file whose names resolve as though written at a
 * chosen context element. createExpression builds an in-memory file that holds the text and the
 * fragment over it, and ties the file back to the fragment; getContext then hands the context to
 * resolution.
 */
package com.selradex.psi;

import com.selradex.GoLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression typed by the user outside the file, e.g. in a popup; its names resolve as if it
 * stood at its context element.
 */
public class GoCodeFragment extends GoFile {
  public static final IFileElementType EXPRESSION = new IFileElementType("GO_EXPRESSION_CODE_FRAGMENT", GoLanguage.INSTANCE);
  @NotNull private final PsiElement myContext;
  private final boolean myIgnoreVisibilityRules;
  /**
   * Starts empty; getImports returns this list itself, so what callers add to it is kept here.
   */
  private final List<GoImportSpec> myImports = new ArrayList<>();

  private GoCodeFragment(@NotNull FileViewProvider viewProvider, @NotNull PsiElement context, boolean ignoreVisibilityRules) {
    super(viewProvider);
    // Sets the tree root to the expression fragment type instead of a plain file type.
    init(EXPRESSION);
    myContext = context;
    myIgnoreVisibilityRules = ignoreVisibilityRules;
  }

  @NotNull
  public static GoCodeFragment createExpression(@NotNull Project project, @NotNull String text, boolean physical,
                                                @NotNull PsiElement context, boolean ignoreVisibilityRules) {
    LightVirtualFile file = new LightVirtualFile("fragment.go", text);
    GoCodeFragment fragment = new GoCodeFragment(new FileViewProvider(PsiManager.getInstance(project), file, GoLanguage.INSTANCE, physical),
                                                 context, ignoreVisibilityRules);
    // Registers the fragment as the light file's PSI, so a later lookup of that file finds this
    // fragment.
    file.putUserData(com.intellij.psi.PsiDocumentManager.LIGHT_FILE_PSI, fragment);
    return fragment;
  }

  @NotNull
  @Override
  public PsiElement getContext() {
    // Tree walks that follow getContext continue at the context element, not at the file's
    // directory.
    return myContext;
  }

  @Nullable
  public GoExpression getExpression() {
    // Null when the text did not parse as an expression.
    return PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Nullable
  public GoType getExpectedType() {
    return null;
  }

  /**
   * The imports the expression needs that its context's file lacks.
   */
  @NotNull
  public List<GoImportSpec> getImports() {
    return myImports;
  }

  public boolean isIgnoreVisibilityRules() {
    return myIgnoreVisibilityRules;
  }
}
