/*
 * Wraps one named element for a member chooser, exposing the element itself and a label built from
 * its name and, when one is found, the source text of its type.
 */
package com.selradex.intentions.generate.constructor;

import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoType;
import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * A field offered in a member chooser, shown as its name and type.
 */
public class GoMemberChooserNode implements ClassMember {
  @NotNull private final GoNamedElement myElement;

  public GoMemberChooserNode(@NotNull GoNamedElement element) {
    myElement = element;
  }

  @NotNull
  public PsiElement getPsiElement() {
    return myElement;
  }

  @NotNull
  @Override
  public String getText() {
    // With no type the label is just the name, for example x instead of x int.
    GoType type = myElement.getGoType(null);
    return myElement.getName() + (type != null ? " " + type.getText() : "");
  }
}
