/*
 * Generates a constructor function for a struct type through a live template. Both isAvailable and
 * invoke locate a type spec, require it to be a top-level declaration, and require its underlying
 * type to be a struct. In unit test mode invoke takes its fields from a static list. Otherwise it
 * generates at once when the struct has no non-blank fields, or asks the user to pick fields in a
 * chooser. generate runs inside a write action. It turns the chosen fields into name and type
 * pairs and builds the function text, with each parameter as a primary variable mirrored in the
 * returned struct literal. The template is inserted after the type declaration.
 */
package com.selradex.intentions.generate.constructor;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGenerateConstructorIntention extends GoBaseIntentionAction implements HighPriorityAction {
  public final static String NAME = "Generate constructor";
  private static final String SELECT_FIELDS_TITLE = "Select Fields";
  /**
   * Field selection used in place of the chooser dialog when running in unit test mode.
   */
  static List<GoMemberChooserNode> ourTestSelectedFields;

  public GoGenerateConstructorIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean startInWriteAction() {
    // invoke may open a modal chooser, so it runs outside a write action and wraps each generate
    // call in its own WriteAction.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole current file must be writable, since the constructor is inserted after the
    // declaration.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoTypeSpec typeSpec = findTypeSpec(element);
    if (!GoPsiUtil.isTopLevelDeclaration(typeSpec)) return false;
    // The underlying spec type decides: "type Point struct{...}" qualifies, while "type ID int"
    // does not.
    return typeSpec.getSpecType().getType() instanceof GoStructType;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // The template is started in an editor, so nothing is done without one.
    if (editor == null) return;

    GoTypeSpec typeSpec = findTypeSpec(element);
    if (!GoPsiUtil.isTopLevelDeclaration(typeSpec)) return;

    GoStructType structType = ObjectUtils.tryCast(typeSpec.getSpecType().getType(), GoStructType.class);
    if (structType == null) return;

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      WriteAction.run(() -> generate(editor, typeSpec, ourTestSelectedFields));
      return;
    }

    // Fields for which isBlank is true are never offered. If none remain, a constructor with no
    // parameters is generated.
    List<GoNamedElement> definitions = ContainerUtil.filter(structType.getFieldDefinitions(), fd -> !fd.isBlank());
    if (definitions.isEmpty()) {
      WriteAction.run(() -> generate(editor, typeSpec, ContainerUtil.emptyList()));
      return;
    }

    GoMemberChooserNode[] nodesArray =
      ContainerUtil.map2Array(definitions, GoMemberChooserNode.class, definition -> new GoMemberChooserNode(definition));
    GoMemberChooser chooser = new GoMemberChooser(nodesArray, project, null);
    chooser.setTitle(SELECT_FIELDS_TITLE);
    // A cancelled dialog generates nothing.
    if (chooser.showAndGet()) {
      WriteAction.run(() -> generate(editor, typeSpec, chooser.getSelectedElements()));
    }
  }

  @Nullable
  private static GoTypeSpec findTypeSpec(@NotNull PsiElement element) {
    // The search includes the element itself and stops at the nearest spec or declaration. With
    // the caret on the keyword of "type ( A struct{}; B int )", the two-spec declaration is found,
    // and null results.
    PsiElement parent = PsiTreeUtil.getNonStrictParentOfType(element, GoTypeSpec.class, GoTypeDeclaration.class);
    if (parent instanceof GoTypeSpec) {
      return (GoTypeSpec)parent;
    }
    else if (parent instanceof GoTypeDeclaration) {
      List<GoTypeSpec> specs = ((GoTypeDeclaration)parent).getTypeSpecList();
      return specs.size() == 1 ? specs.get(0) : null;
    }
    return null;
  }

  private static void generate(@NotNull Editor editor, @NotNull GoTypeSpec typeSpec, @NotNull List<GoMemberChooserNode> selectedFieldNodes) {
    // The PSI was captured before the modal dialog, so it is checked again before writing.
    if (!typeSpec.isValid()) return;

    GoTypeDeclaration typeDeclaration = PsiTreeUtil.getParentOfType(typeSpec, GoTypeDeclaration.class);
    if (typeDeclaration == null || !typeDeclaration.isValid()) return;

    List<FieldInfo> fields = new SmartList<>();
    for (GoMemberChooserNode node : selectedFieldNodes) {
      PsiElement element = node.getPsiElement();
      // One invalid selected element stops the whole generation instead of being skipped.
      if (!element.isValid()) return;

      GoNamedElement namedElement = ObjectUtils.tryCast(element, GoNamedElement.class);
      // Elements that are not field definitions, or are blank, are simply skipped.
      if (!GoPsiImplUtil.isFieldDefinition(namedElement) || namedElement.isBlank()) continue;

      String name = namedElement.getName();
      // An empty name or a field type that cannot be resolved aborts generation, so no partial
      // constructor is produced.
      if (StringUtil.isEmptyOrSpaces(name)) return;

      GoType type = namedElement.getGoType(null);
      if (type == null) return;

      // The type is kept as source text, so it appears in the parameter list exactly as written.
      fields.add(new FieldInfo(name, type.getText()));
    }

    String typeName = typeSpec.getName();
    if (typeName == null) return;

    GoTemplate template = new GoTemplate(typeSpec.getContainingFile());
    template.addTextSegment("func ");
    // A public type "Point" gives "NewPoint"; a non-public "point" gives "newPoint". The name is
    // added as a template variable.
    String constructorName = typeSpec.isPublic() ? "New" + typeName : "new" + StringUtil.capitalize(typeName);
    template.addVariable(constructorName, true);

    setupFunctionParameters(template, fields);

    template.addTextSegment(" *" + typeName);
    template.addTextSegment(" {\n\t");
    // For Point with fields X int and y string, the full text reads "func NewPoint(x int, y
    // string) *Point {\n\t\t\treturn &Point{X: x, y: y}\n}".
    template.addTextSegment("\t\treturn &" + typeName);

    setupStructLiteralArguments(template, fields);

    // The end variable sits after the struct literal, before the closing brace.
    template.addEndVariable();
    template.addTextSegment("\n}");

    // The insertion offset is the end of the whole declaration, so in a grouped declaration the
    // function goes after its closing parenthesis.
    template.startTemplate(editor, typeDeclaration.getTextRange().getEndOffset(), NAME, null);
  }

  private static void setupFunctionParameters(@NotNull GoTemplate template, @NotNull List<FieldInfo> fields) {
    template.addTextSegment("(");
    for (int i = 0; i < fields.size(); i++) {
      FieldInfo field = fields.get(i);

      // Each parameter defaults to the decapitalized field name: "Name" becomes "name". An empty
      // list produces "()".
      template.addPrimaryVariable(parameterVariableName(i), new ConstantNode(StringUtil.decapitalize(field.getName())));
      template.addTextSegment(" " + field.getType());
      if (i != fields.size() - 1) {
        template.addTextSegment(", ");
      }
    }
    template.addTextSegment(")");
  }

  private static void setupStructLiteralArguments(@NotNull GoTemplate template, @NotNull List<FieldInfo> fields) {
    template.addTextSegment("{");
    for (int i = 0; i < fields.size(); i++) {
      FieldInfo field = fields.get(i);

      template.addTextSegment(field.getName() + ": ");
      // The secondary variable shares its name with a parameter, so the literal mirrors any rename
      // the user makes.
      template.addSecondaryVariable(parameterVariableName(i));
      if (i != fields.size() - 1) {
        template.addTextSegment(", ");
      }
    }
    template.addTextSegment("}");
  }

  @NotNull
  private static String parameterVariableName(int index) {
    // The index links positions in both loops: field i is "PARAM" + i, for example "PARAM0", in
    // the parameters and in the literal.
    return "PARAM" + index;
  }

  /**
   * Name and type text of one selected field, captured before the template is built.
   */
  private static class FieldInfo {
    private final String name;
    private final String type;

    private FieldInfo(@NotNull String name, @NotNull String type) {
      this.name = name;
      this.type = type;
    }

    @NotNull
    private String getName() {
      return name;
    }

    @NotNull
    private String getType() {
      return type;
    }
  }
}
