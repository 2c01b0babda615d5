/*
 * Generates a Go setter method for a struct field as a live template, for the shared
 * field-accessor intention, which asks this class for the accessor name and the template.
 * createAccessor starts a template tied to the type spec's file, and appendSetter fills it in
 * order: the "func" keyword, a receiver, the setter name, one parameter, and a body that assigns
 * the parameter to the receiver's field. For a field count of type int, the template reads func
 * <receiver> <setter name>(count int) { then <receiver name>.count = count and a closing brace.
 */
package com.selradex.intentions;

import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoCreateFieldSetterIntention extends GoCreateFieldAccessorIntention {
  public final static String NAME = "Generate setter";

  public GoCreateFieldSetterIntention() {
    setText(NAME);
  }

  @NotNull
  @Override
  protected String getAccessorName(@NotNull FieldInfo fieldInfo) {
    return fieldInfo.getSetterName();
  }

  @NotNull
  @Override
  protected GoTemplate createAccessor(@NotNull Project project, @NotNull FieldInfo fieldInfo, @NotNull GoTypeSpec typeSpec) {
    return createSetter(fieldInfo, typeSpec);
  }

  @NotNull
  public static GoTemplate createSetter(@NotNull FieldInfo fieldInfo, @NotNull GoTypeSpec typeSpec) {
    GoTemplate template = new GoTemplate(typeSpec.getContainingFile());
    appendSetter(fieldInfo, typeSpec, template, true);
    return template;
  }

  public static void appendSetter(@NotNull FieldInfo fieldInfo,
                                  @NotNull GoTypeSpec typeSpec,
                                  @NotNull GoTemplate template,
                                  boolean primary) {
    template.addTextSegment("func ");
    if (primary) {
      // A primary setup builds the receiver from the type spec itself; the secondary form passes
      // only the two variable names, so it has no access to the type spec.
      template.setupMethodReceiver(typeSpec, "RECEIVER_NAME", "RECEIVER_TYPE", true);
    }
    else {
      template.setupSecondaryMethodReceiver("RECEIVER_NAME", "RECEIVER_TYPE");
    }
    template.addTextSegment(fieldInfo.getSetterName() + "(");
    String paramName = "SETTER_PARAM_NAME";
    // The parameter name is an editable variable that starts as the field name.
    template.addPrimaryVariable(paramName, new ConstantNode(fieldInfo.getFieldName()));
    // The parameter type is the field type's source text, copied as written.
    template.addTextSegment(String.format(" %s) {\n" +
                                          "\t\t", fieldInfo.getFieldType().getText()));
    // Mirrors the receiver variable, so the assignment's left side follows whatever receiver name
    // is chosen.
    template.addSecondaryVariable("RECEIVER_NAME");
    template.addTextSegment(String.format(".%s = ", fieldInfo.getFieldName()));
    // Mirrors the parameter variable, so renaming the parameter while editing also renames the
    // assigned value.
    template.addSecondaryVariable(paramName);
    template.addTextSegment("\n}");
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }
}
