/*
 * Lifts a type literal out into a new named type, declared just before the enclosing top-level
 * declaration, and puts the new name where the literal was. The name is checked against the file's
 * top-level names and imports. The declaration is parsed from generated text, and the literal's
 * text is read before the literal is replaced.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Embeds a type literal through a named type: "struct { []int }" gets "type Wrapper []int" before
 * the declaration and embeds Wrapper.
 */
public class GoCreateWrapperTypeQuickFix extends LocalQuickFixOnPsiElement {
  public static final String NAME = "Create wrapper type";

  public GoCreateWrapperTypeQuickFix(@NotNull GoType type) {
    super(type);
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Climbs to the ancestor whose parent is the file, that is, the top-level declaration the new
    // type goes in front of.
    PsiElement topLevel = startElement;
    while (topLevel.getParent() != null && !(topLevel.getParent() instanceof GoFile)) topLevel = topLevel.getParent();
    // The climb reached the tree's root without meeting a GoFile, so there is no place to insert
    // and nothing changes.
    if (topLevel.getParent() == null) return;
    Set<String> used = GoNameSuggestionProvider.getNamesInContext(file);
    String name = "Wrapper";
    // Numbers the name until it is unused: if Wrapper and Wrapper1 are taken, the loop ends at
    // Wrapper2.
    for (int i = 1; used.contains(name); i++) name = "Wrapper" + i;
    // The parser needs a whole file, hence the package clause. startElement's text is read here,
    // before the replace below detaches it.
    PsiElement declaration = GoElementFactory.createElement(project, "package a\ntype " + name + " " + startElement.getText(), GoTypeDeclaration.class);
    file.addBefore(declaration, topLevel);
    startElement.replace(GoElementFactory.createType(project, name, file));
  }
}
