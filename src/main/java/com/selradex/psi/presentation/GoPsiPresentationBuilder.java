/*
 * Renders PSI types and function signatures as text. Options are set by chaining the flag methods
 * on a fresh builder from create, and then one of the build methods runs. The private type method
 * recurses through pointers, arrays, maps, channels, functions, structs and interfaces, and
 * renders struct fields and interface methods at indent + 1 so multi-line members line up under
 * their parent. signature, parameters and result call back into type for every parameter and
 * result type. finish applies HTML escaping once to the whole string.
 */
package com.selradex.psi.presentation;

import com.selradex.psi.*;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes types and signatures as Go source: gofmt spacing, struct and interface members one per
 * line (or separated by "; " in one line). Named types are written by their name, or by a
 * presentation function that gets the GoSpecType of the resolved type spec.
 */
public class GoPsiPresentationBuilder {
  /**
   * By default names are resolved and member content is written; HTML and one-line output are off
   * until their methods are called.
   */
  private boolean myResolve = true;
  private boolean myContent = true;
  private boolean myHtml;
  private boolean myOneline;
  /**
   * When set, it decides how type names and parameter or field names are written; when null, their
   * text or name is used.
   */
  @Nullable private Function<PsiElement, String> myFunction;

  private GoPsiPresentationBuilder() {
  }

  @NotNull
  public static GoPsiPresentationBuilder create() {
    return new GoPsiPresentationBuilder();
  }

  /**
   * Type names are given to the presentation function as they are written, not resolved.
   */
  @NotNull
  public GoPsiPresentationBuilder withoutResolve() {
    myResolve = false;
    return this;
  }

  /**
   * Structs and interfaces with members are written struct{...} and interface{...}.
   */
  @NotNull
  public GoPsiPresentationBuilder withoutStructureAndInterfaceContent() {
    myContent = false;
    return this;
  }

  /**
   * The result is escaped for HTML.
   */
  @NotNull
  public GoPsiPresentationBuilder html() {
    myHtml = true;
    return this;
  }

  /**
   * Struct and interface members go on one line, joined by "; ", instead of one tab-indented line
   * each.
   */
  @NotNull
  public GoPsiPresentationBuilder oneline() {
    myOneline = true;
    return this;
  }

  @NotNull
  public GoPsiPresentationBuilder withPresentationFunction(@NotNull Function<PsiElement, String> function) {
    myFunction = function;
    return this;
  }

  @NotNull
  public String build(@NotNull GoType type) {
    // Top-level types start at indent 0, so their members get one tab.
    return finish(type(type, 0));
  }

  /**
   * A function or method as name and signature, e.g. Read(p []byte) (int, error).
   */
  @NotNull
  public String build(@NotNull GoNamedSignatureOwner owner, boolean withReceiver) {
    StringBuilder result = new StringBuilder();
    GoReceiver receiver = owner instanceof GoMethodDeclaration ? ((GoMethodDeclaration)owner).getReceiver() : null;
    if (withReceiver && receiver != null && receiver.getType() != null) {
      // The receiver is written before the name, e.g. (r *T) Read(p []byte) int; a receiver
      // without a name gives (*T).
      result.append('(').append(receiver.getName() != null ? receiver.getName() + " " : "").append(type(receiver.getType(), 0)).append(") ");
    }
    // A missing name gives an empty string rather than "null".
    result.append(StringUtil.notNullize(owner.getName())).append(signature(owner.getSignature(), 0));
    return finish(result.toString());
  }

  @NotNull
  private String finish(@NotNull String text) {
    // Escaping is done only here, on the finished text; the recursive helpers build raw text, and
    // escaping inside them would escape twice.
    return myHtml ? StringUtil.escapeXmlEntities(text) : text;
  }

  @NotNull
  private String type(@Nullable GoType type, int indent) {
    if (type == null) return "";
    // Parentheses around a type are dropped, so (int) renders as int.
    if (type instanceof GoParType) return type(((GoParType)type).getType(), indent);
    if (type instanceof GoSpecType) {
      GoTypeSpec spec = type.getParent() instanceof GoTypeSpec ? (GoTypeSpec)type.getParent() : null;
      // A type spec's own type goes to the function as is; otherwise the spec's name is written,
      // or the type's text when it has no spec parent.
      return myFunction != null ? myFunction.fun(type) : spec != null ? StringUtil.notNullize(spec.getName()) : type.getText();
    }
    GoTypeReferenceExpression reference = type.getTypeReferenceExpression();
    if (reference != null) {
      // Without a function the written name keeps its text minus whitespace, so "io . Reader"
      // becomes io.Reader.
      if (myFunction == null) return reference.getText().replaceAll("\\s", "");
      PsiElement target = myResolve ? reference.resolve() : null;
      GoSpecType specType = target instanceof GoTypeSpec ? ((GoTypeSpec)target).getSpecType() : null;
      // A reference resolved to a type spec hands the function that spec's GoSpecType. An
      // unresolved reference, or one left unresolved because resolution is off, hands it the
      // written type.
      return myFunction.fun(specType != null ? specType : type);
    }
    if (type instanceof GoPointerType) return "*" + type(((GoPointerType)type).getType(), indent);
    if (type instanceof GoArrayOrSliceType) {
      GoArrayOrSliceType array = (GoArrayOrSliceType)type;
      // [5]int keeps its length text, [...]int writes the dots, and a slice has an empty length,
      // giving []int.
      String length = array.getExpression() != null ? array.getExpression().getText() : array.getTripleDot() != null ? "..." : "";
      return "[" + length + "]" + type(array.getType(), indent);
    }
    if (type instanceof GoMapType) {
      return "map[" + type(((GoMapType)type).getKeyType(), indent) + "]" + type(((GoMapType)type).getValueType(), indent);
    }
    if (type instanceof GoChannelType) {
      GoChannelType channel = (GoChannelType)type;
      GoPsiImplUtil.ChannelDirection direction = channel.getDirection();
      // BOTH gives chan T and RECEIVER gives <-chan T; any other direction gives chan<- T.
      String prefix = direction == GoPsiImplUtil.ChannelDirection.BOTH ? "chan " : direction == GoPsiImplUtil.ChannelDirection.RECEIVER ? "<-chan " : "chan<- ";
      return prefix + type(channel.getType(), indent);
    }
    if (type instanceof GoFunctionType) return "func" + signature(((GoFunctionType)type).getSignature(), indent);
    if (type instanceof GoStructType) return struct((GoStructType)type, indent);
    if (type instanceof GoInterfaceType) return interfaceType((GoInterfaceType)type, indent);
    if (type instanceof GoTypeList) {
      List<String> types = new ArrayList<>();
      for (GoType t : ((GoTypeList)type).getTypeList()) types.add(type(t, indent));
      return "(" + String.join(", ", types) + ")";
    }
    // Light types have no source text of their own, so they supply presentation text; every other
    // type falls back to its source text.
    return type instanceof GoLightType ? type.getPresentationText() : type.getText();
  }

  @NotNull
  private String struct(@NotNull GoStructType struct, int indent) {
    List<String> fields = new ArrayList<>();
    for (GoFieldDeclaration declaration : struct.getFieldDeclarationList()) {
      GoAnonymousFieldDefinition anonymous = declaration.getAnonymousFieldDefinition();
      List<String> names = new ArrayList<>();
      for (GoFieldDefinition field : declaration.getFieldDefinitionList()) names.add(name(field));
      // An embedded field is written as its type alone; named fields share one type, as in a, b
      // int.
      String field = anonymous != null ? type(anonymous.getType(), indent + 1)
                                       : String.join(", ", names) + " " + type(declaration.getType(), indent + 1);
      GoTag tag = declaration.getTag();
      // A tag is appended as written, with its quotes.
      fields.add(tag != null ? field + " " + tag.getText() : field);
    }
    return members("struct", fields, indent);
  }

  @NotNull
  private String interfaceType(@NotNull GoInterfaceType interfaceType, int indent) {
    List<String> methods = new ArrayList<>();
    for (GoMethodSpec method : interfaceType.getMethodSpecList()) {
      GoTypeReferenceExpression embedded = method.getTypeReferenceExpression();
      // A named method is written with its signature; an embedded interface is written as its
      // reference text without whitespace; a spec with neither is skipped.
      if (method.getIdentifier() != null) methods.add(method.getName() + signature(method.getSignature(), indent + 1));
      else if (embedded != null) methods.add(embedded.getText().replaceAll("\\s", ""));
    }
    return members("interface", methods, indent);
  }

  @NotNull
  private String members(@NotNull String keyword, @NotNull List<String> members, int indent) {
    // The order matters: an empty body stays {} even without content, and the {...} placeholder
    // wins over one-line output. At indent 0, the fields X int and Y string give "struct {\n\tX
    // int\n\tY string\n}", with the closing brace at the outer indent.
    if (members.isEmpty()) return keyword + "{}";
    if (!myContent) return keyword + "{...}";
    if (myOneline) return keyword + " {" + String.join("; ", members) + "}";
    String tabs = "\t".repeat(indent + 1);
    return keyword + " {\n" + tabs + String.join("\n" + tabs, members) + "\n" + "\t".repeat(indent) + "}";
  }

  @NotNull
  private String signature(@Nullable GoSignature signature, int indent) {
    // A missing signature renders as "()".
    if (signature == null) return "()";
    String result = result(signature.getResult(), indent);
    // A space separates the results only when there are any: (a int) error, but just () without
    // results.
    return parameters(signature.getParameters(), indent) + (result.isEmpty() ? "" : " " + result);
  }

  /**
   * (a, b int, c ...string)
   */
  @NotNull
  String parameters(@Nullable GoParameters parameters, int indent) {
    List<String> declarations = new ArrayList<>();
    // Null parameters give "()".
    for (GoParameterDeclaration declaration : parameters != null ? parameters.getParameterDeclarationList() : List.<GoParameterDeclaration>of()) {
      List<String> names = new ArrayList<>();
      for (GoParamDefinition definition : declaration.getParamDefinitionList()) names.add(name(definition));
      // The variadic marker goes before the type, as in c ...string.
      String type = (declaration.isVariadic() ? "..." : "") + type(declaration.getType(), indent);
      // Unnamed parameters are written by type alone, as in (int, string).
      declarations.add(names.isEmpty() ? type : String.join(", ", names) + " " + type);
    }
    return "(" + String.join(", ", declarations) + ")";
  }

  /**
   * int, (int, error), (n int, err error), or nothing.
   */
  @NotNull
  String result(@Nullable GoResult result, int indent) {
    if (result == null) return "";
    // A bare result type is written without parentheses.
    if (result.getType() != null) return type(result.getType(), indent);
    GoParameters parameters = result.getParameters();
    if (parameters == null || parameters.getParameterDeclarationList().isEmpty()) return "";
    String text = parameters(parameters, indent);
    GoParameterDeclaration only = parameters.getParameterDeclarationList().size() == 1 ? parameters.getParameterDeclarationList().get(0) : null;
    // A single declaration with no names loses its parentheses, so (int) gives int; named results
    // such as (n int) keep them.
    return only != null && only.getParamDefinitionList().isEmpty() ? text.substring(1, text.length() - 1) : text;
  }

  @NotNull
  private String name(@NotNull GoNamedElement element) {
    // Parameter and field names also go through the presentation function when one is set.
    return myFunction != null ? myFunction.fun(element) : StringUtil.notNullize(element.getName());
  }
}
