/*
 * Subclasses supply the accessor's name and a template for it. This base finds the struct field at
 * the caret and the type declared at top level around it. It offers the action only while that
 * type has no method of that name, and it starts the template right after the type's declaration.
 * isAvailable and invoke each look up the spec and the field again from the caret element.
 */
package com.selradex.intentions;

import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a method that reads or sets a field of a struct type declared at top level, after the
 * type's declaration; offered on the field's name while the type has no method of that name.
 */
public abstract class GoCreateFieldAccessorIntention extends GoBaseIntentionAction {
  @NotNull
  protected abstract String getAccessorName(@NotNull FieldInfo fieldInfo);

  @NotNull
  protected abstract GoTemplate createAccessor(@NotNull Project project, @NotNull FieldInfo fieldInfo, @NotNull GoTypeSpec typeSpec);

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    GoTypeSpec typeSpec = findTypeSpec(element);
    FieldInfo fieldInfo = typeSpec != null ? findField(element) : null;
    // If getAccessorName returns, say, FieldInfo.getSetterName, then for field "name" an existing
    // method "SetName" on the type hides the action.
    return fieldInfo != null && GoPsiImplUtil.findMethod(typeSpec, getAccessorName(fieldInfo)) == null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoTypeSpec typeSpec = findTypeSpec(element);
    FieldInfo fieldInfo = findField(element);
    GoTypeDeclaration declaration = typeSpec != null ? PsiTreeUtil.getParentOfType(typeSpec, GoTypeDeclaration.class) : null;
    // Without an editor no template can be started, so invoke then changes nothing.
    if (editor == null || fieldInfo == null || declaration == null) return;
    // The end offset of the whole declaration, not of the spec, places the method after the
    // closing parenthesis of a grouped "type ( ... )".
    createAccessor(project, fieldInfo, typeSpec).startTemplate(editor, declaration.getTextRange().getEndOffset(), getText(), null);
  }

  @Nullable
  private static GoTypeSpec findTypeSpec(@NotNull PsiElement element) {
    GoTypeSpec typeSpec = PsiTreeUtil.getParentOfType(element, GoTypeSpec.class);
    // A type declared inside a function gives null here, so the action is not offered there.
    return GoPsiUtil.isTopLevelDeclaration(typeSpec) ? typeSpec : null;
  }

  @Nullable
  private static FieldInfo findField(@NotNull PsiElement element) {
    GoFieldDefinition field = element.getParent() instanceof GoFieldDefinition ? (GoFieldDefinition)element.getParent() : null;
    GoFieldDeclaration declaration = field != null ? PsiTreeUtil.getParentOfType(field, GoFieldDeclaration.class) : null;
    // The caret element must be a direct child of the field definition. Blank "_" fields, unnamed
    // fields and declarations without a type give null.
    if (declaration == null || declaration.getType() == null || field.getName() == null || field.isBlank()) return null;
    return new FieldInfo(field.getName(), declaration.getType());
  }
}
