/*
 * Decides which Go postfix templates apply to a selected PSI element, mostly by testing the
 * expression's resolved Go type or its underlying type, and sometimes by its place in the tree.
 * Most conditions are stateless subclasses of one base, so any two instances of the same class
 * compare equal. The type condition instead carries a symbol name, compares by it, and can be
 * written to and read back from an XML element. Shared static helpers find a usable slice type,
 * check for dedicated sort functions and unwrap underlying types for the individual conditions.
 */
package com.selradex.postfix;

import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoSymbolName;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoPostfixTemplateExpressionCondition extends PostfixTemplateExpressionCondition<PsiElement> {
  /**
   * Only these nine conditions are offered through this map, keyed by id in argument order; every
   * other condition here has to be created directly. The error condition is built with its default
   * constructor, so it matches any expression, not only references.
   */
  Map<String, GoPostfixTemplateExpressionCondition> PUBLIC_CONDITIONS = getConditionsMap(
    new GoBooleanExpression(),
    new GoNumericExpression(),
    new GoStringExpression(),
    new GoArray(),
    new GoSlice(),
    new GoMap(),
    new GoChannel(),
    new GoNonVoidExpression(),
    new GoErrorExpression()
  );

  /**
   * Implementations below define value equality, so separately created instances of the same
   * condition compare equal.
   */
  @Override
  boolean equals(Object o);
  @Override
  int hashCode();

  /**
   * Returns the slice type that later checks should judge, or null when the element is not an
   * expression or its type is not a slice. For a named type like `type ByAge []Person` that has
   * Len, Less and Swap, it returns ByAge itself. For `type Names []string` with no methods, it
   * returns the underlying `[]string`.
   */
  @Nullable
  static GoType getSliceType(@Nullable PsiElement element) {
    if (!(element instanceof GoExpression)) return null;
    GoType type = ((GoExpression)element).getGoType(null);
    if (type == null) return null;
    // An unnamed slice type needs no unwrapping.
    if (type instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)type).isArray()) return type;
    GoType underlying = type.getUnderlyingType(element);
    // Arrays and non-slice underlying types, such as maps or structs, stop here.
    if (!(underlying instanceof GoArrayOrSliceType) || ((GoArrayOrSliceType)underlying).isArray()) return null;
    GoInterfaceType sortInterface = GoStdlibUtil.findInterface(element, "sort", "Interface");
    // The named type is kept because unwrapping it would drop the methods that satisfy
    // sort.Interface.
    if (sortInterface != null && GoTypeUtil.isImplementsInterface(sortInterface, type, true, element)) {
      return type;
    }

    // Otherwise the plain underlying slice is used, so element-type checks such as "slice of ints"
    // still match named slices.
    type = type.getUnderlyingType(element);
    return type instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)type).isArray() ? type : null;
  }

  /**
   * True for slices of float64, int or string, the element types that have their own functions in
   * the sort package (Float64s, Ints, Strings).
   */
  static boolean hasDedicatedSort(@NotNull GoType type, @Nullable PsiElement context) {
    return GoTypeUtil.isSliceOfType(type, context, "float64") ||
           GoTypeUtil.isSliceOfType(type, context, "int") ||
           GoTypeUtil.isSliceOfType(type, context, "string");
  }

  @Nullable
  static GoType getUnderlyingExpressionType(@Nullable PsiElement element) {
    // Non-expressions yield null. Callers compare against this underlying type, so named map,
    // slice and channel types match too.
    return ObjectUtils.doIfCast(element, GoExpression.class, it -> it.getGoUnderlyingType(null));
  }

  /**
   * Because the map is a LinkedHashMap, a later condition with a duplicate id replaces the earlier
   * value but keeps its original position.
   */
  static Map<String, GoPostfixTemplateExpressionCondition> getConditionsMap(GoPostfixTemplateExpressionCondition... conditions) {
    Map<String, GoPostfixTemplateExpressionCondition> result = new LinkedHashMap<>();
    for (GoPostfixTemplateExpressionCondition condition : conditions) {
      result.put(condition.getId(), condition);
    }
    return result;
  }

  /**
   * Gives value equality to conditions that hold no state, so any two instances of one class are
   * interchangeable as map keys or set members.
   */
  abstract class GoSimpleConditionBase implements GoPostfixTemplateExpressionCondition {
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Comparing runtime classes, not using instanceof, keeps instances of different subclasses
      // unequal.
      return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
      // Consistent with equals: equal instances share a class and therefore a hash.
      return getClass().hashCode();
    }
  }

  class GoNonVoidExpression extends GoSimpleConditionBase {
    private static final String ID = "non void";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoExpression expression = ObjectUtils.tryCast(element, GoExpression.class);
      GoType type = expression != null ? expression.getGoType(null) : null;
      // Expressions whose type cannot be resolved are rejected, as well as those with the light
      // void type.
      return type != null && !(type instanceof GoLightType.LightVoidType);
    }
  }

  class GoBooleanExpression extends GoSimpleConditionBase {
    private static final String ID = "boolean";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // The element itself is passed as the context for resolving the type.
      return element instanceof GoExpression && GoTypeUtil.isBoolean(((GoExpression)element).getGoType(null), element);
    }
  }

  class GoStringExpression extends GoSimpleConditionBase {
    private static final String ID = "string";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      return element instanceof GoExpression && GoTypeUtil.isString(((GoExpression)element).getGoType(null), element);
    }
  }

  class GoNumericExpression extends GoSimpleConditionBase {
    private static final String ID = "number";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // The element is passed as context, so numeric checks can see through named types.
      return element instanceof GoExpression && GoTypeUtil.isNumericType(((GoExpression)element).getGoType(null), element);
    }
  }

  class GoBuiltinLenApplicable extends GoSimpleConditionBase {
    private static final String ID = "builtin len applicable";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // Accepts whatever cap accepts, plus strings and any type whose underlying type is a map.
      if (!(element instanceof GoExpression)) return false;
      GoType type = ((GoExpression)element).getGoType(null);
      // The map check needs the explicit null test because type is dereferenced there. The other
      // two calls are given the possibly-null type directly.
      return GoTypeUtil.isCapAvailableTo(type, element) || GoTypeUtil.isString(type, element) || 
             (type != null && type.getUnderlyingType(element) instanceof GoMapType);
    }
  }

  class GoBuiltinCapApplicable extends GoSimpleConditionBase {
    private static final String ID = "builtin cap applicable";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      return element instanceof GoExpression && GoTypeUtil.isCapAvailableTo(((GoExpression)element).getGoType(null), element);
    }
  }

  class GoBuiltinAppendApplicable extends GoSimpleConditionBase {
    private static final String ID = "builtin append applicable";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoRecvStatement recvStatement = PsiTreeUtil.getParentOfType(element, GoRecvStatement.class);
      // Any expression inside a receive statement that forms a select case is rejected, whatever
      // its type.
      if (recvStatement != null && recvStatement.getParent() instanceof GoCommCase) return false;
      GoType type = getUnderlyingExpressionType(element);
      // Only slices qualify. Arrays share the same PSI type and are excluded through isArray.
      return type instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)type).isArray();
    }
  }

  class GoComparableToNil extends GoSimpleConditionBase {
    private static final String ID = "comparable to nil";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoExpression expression = ObjectUtils.tryCast(element, GoExpression.class);
      GoType type = expression != null ? expression.getGoType(null) : null;
      // Unresolved types fail before the nil-comparison rule is asked.
      return type != null && GoTypeUtil.isAllowedComparingToNil(type, expression);
    }
  }

  class GoErrorExpression extends GoSimpleConditionBase {
    private static final String ID = "error";
    /**
     * Equality is inherited from the base and compares class only, so this flag does not
     * distinguish instances.
     */
    private final boolean myShouldBeReference;

    public GoErrorExpression() {
      this(false);
    }

    public GoErrorExpression(boolean shouldBeReference) {
      myShouldBeReference = shouldBeReference;
    }

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // With the flag set, any element that is not a reference expression casts to null. In that
      // case isError receives a null type and a null context.
      Class<? extends GoExpression> clazz = myShouldBeReference ? GoReferenceExpression.class : GoExpression.class;
      GoExpression ref = ObjectUtils.tryCast(element, clazz);
      return GoTypeUtil.isError(ref != null ? ref.getGoType(null) : null, ref);
    }
  }

  class GoExpressionWithErrorResult extends GoSimpleConditionBase {
    private static final String ID = "expression with error result";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // Plain references are excluded even when their type is error.
      if (element instanceof GoReferenceExpression) return false;
      GoExpression expression = ObjectUtils.tryCast(element, GoExpression.class);
      GoType type = expression != null ? expression.getGoType(null) : null;
      // The type is split into its component types, so a multi-result call counts. For example,
      // os.Open(name), typed (*File, error), gives [*File, error], and the error entry makes this
      // true.
      return ContainerUtil.or(GoTypeUtil.getListOfTypesFromTypeList(type), t -> GoTypeUtil.isError(t, element));
    }
  }
  
  class GoArray extends GoSimpleConditionBase {
    private static final String ID = "array";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoType type = getUnderlyingExpressionType(element);
      // The underlying type is used, so a named array type like `type Grid [3]int` also matches.
      return type instanceof GoArrayOrSliceType && ((GoArrayOrSliceType)type).isArray();
    }
  }
  
  class GoSlice extends GoSimpleConditionBase {
    private static final String ID = "slice";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoType type = getUnderlyingExpressionType(element);
      // The underlying type is used, so named slice types match as well.
      return type instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)type).isArray();
    }
  }
  
  class GoAssignableSlice extends GoSimpleConditionBase {
    private static final String ID = "assignableSlice";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoType type = getUnderlyingExpressionType(element);
      // A slice must also be a valid assignment target, which is checked syntactically on the
      // element itself.
      return isAssignable(element) && type instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)type).isArray();
    }
    
    // call results and channel receives cannot be assigned to
    private static boolean isAssignable(@NotNull PsiElement element) {
      // A unary expression with an arrow is a receive such as `<-ch`; other unary expressions
      // pass.
      return !(element instanceof GoCallExpr) && (!(element instanceof GoUnaryExpr) || ((GoUnaryExpr)element).getArrow() == null);
    }
  }
  
  class GoMap extends GoSimpleConditionBase {
    private static final String ID = "map";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // Any type whose underlying type is a map matches, named or not.
      return getUnderlyingExpressionType(element) instanceof GoMapType;
    }
  }
  
  class GoChannel extends GoSimpleConditionBase {
    private static final String ID = "channel";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // Matches channels of any direction, judged by the underlying type.
      return getUnderlyingExpressionType(element) instanceof GoChannelType;
    }
  }

  class GoSliceOfFloat64s extends GoSimpleConditionBase {
    private static final String ID = "slice of float64s";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // getSliceType keeps a named slice when it implements sort.Interface, so the element-type
      // test runs on that named type in that case.
      return GoTypeUtil.isSliceOfType(getSliceType(element), element, "float64");
    }
  }
  
  class GoSliceOfInts extends GoSimpleConditionBase {
    private static final String ID = "slice of ints";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // Same lookup as for float64s, testing for int elements.
      return GoTypeUtil.isSliceOfType(getSliceType(element), element, "int");
    }
  }
  
  class GoSliceOfStrings extends GoSimpleConditionBase {
    private static final String ID = "slice of strings";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      // Same lookup as for float64s, testing for string elements.
      return GoTypeUtil.isSliceOfType(getSliceType(element), element, "string");
    }
  }
  
  class GoSliceOfSortImplementations extends GoSimpleConditionBase {
    private static final String ID = "slice of sort interface implementations";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoType type = getSliceType(element);
      // Slices that a dedicated sort function can handle are left to those conditions.
      if (type == null || hasDedicatedSort(type, element)) return false;

      GoInterfaceType sortInterface = GoStdlibUtil.findInterface(element, "sort", "Interface");
      // If sort.Interface cannot be found from this element, the condition is false.
      return sortInterface != null && GoTypeUtil.isImplementsInterface(sortInterface, type, true, element);
    }
  }
  
  class GoEmptyBlockIfConditionExpression extends GoSimpleConditionBase {
    private static final String ID = "expression in if condition with missing block";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoExpression expression = ObjectUtils.tryCast(element, GoExpression.class);
      // The tree is searched upward from the expression, so the nearest enclosing if statement is
      // the one checked.
      GoIfStatement ifStatement = PsiTreeUtil.getParentOfType(expression, GoIfStatement.class);
      // The identity comparison requires the element to be the whole condition. In `if a && b`,
      // selecting `a` fails because the condition is `a && b`.
      return ifStatement != null && ifStatement.getCondition() == expression && ifStatement.getBlock() == null;
    }
  }
  
  class GoSliceWithoutDedicatedSortFunction extends GoSimpleConditionBase {
    private static final String ID = "slice without dedicated sort function";

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoType type = GoPostfixTemplateExpressionCondition.getSliceType(element);
      // Dedicated-sort slices are excluded here just as in the sort-implementation condition.
      if (type == null || hasDedicatedSort(type, element)) return false;
      GoInterfaceType sortInterface = GoStdlibUtil.findInterface(element, "sort", "Interface");
      // This is the complement of the sort-implementation condition among slices without a
      // dedicated sort. Such a slice satisfies exactly one of the two, and a missing
      // sort.Interface lands it here.
      return sortInterface == null || !GoTypeUtil.isImplementsInterface(sortInterface, type, true, element);
    }
  }
  
  /**
   * Applies when the expression's type is assignable to one named type, identified by import path
   * and symbol name. All instances share one id, so only the symbol tells them apart.
   */
  class GoTypeCondition extends GoSimpleConditionBase {
    public static final String ID = "type";
    /**
     * This is the XML attribute that holds the serialized symbol.
     */
    public static final String TYPE_ATTR = "type";

    private final GoSymbolName myType;

    /**
     * Private, so instances come only from create or readFrom, which both reject empty names.
     */
    private GoTypeCondition(@NotNull GoSymbolName type) {
      myType = type;
    }

    @NotNull
    @Override
    public String getPresentableName() {
      return myType.toString();
    }

    @NotNull
    @Override
    public String getId() {
      return ID;
    }

    @Override
    public boolean value(@NotNull PsiElement element) {
      GoExpression expression = ObjectUtils.tryCast(element, GoExpression.class);
      // completion copies are not physical, so resolve against the original file
      if (!element.getContainingFile().isPhysical()) {
        PsiElement at = CompletionUtil.getOriginalElement(element);
        // Passing false lets the original element itself count when it is already an expression;
        // otherwise the nearest enclosing expression is used.
        expression = PsiTreeUtil.getParentOfType(at, GoExpression.class, false);
      }
      // The target type is looked up only when there is an expression to compare.
      GoType desiredType = expression != null ? getDesiredType(element.getProject()) : null;
      GoType expressionType = expression != null ? expression.getGoType(ResolveState.initial()) : null;
      // An unresolved target type makes the condition false. The expression's own type may be null
      // and is passed on unchanged.
      return desiredType != null && GoTypeUtil.isAssignable(desiredType, expressionType, element, false);
    }

    @Nullable
    private GoType getDesiredType(@NotNull Project project) {
      // The type is looked up again on every call from the stored path and name; nothing is
      // cached.
      return GoTypeUtil.findType(project, myType.getImportPath(), myType.getSymbolName());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof GoTypeCondition)) return false;
      GoTypeCondition condition = (GoTypeCondition)o;
      // Two type conditions are equal exactly when their symbols are equal, matching hashCode.
      return Objects.equals(myType, condition.myType);
    }

    @Override
    public int hashCode() {
      return myType.hashCode();
    }

    @Override
    public void serializeTo(@NotNull Element element) {
      // The base data is written first, then the symbol is added under TYPE_ATTR, which readFrom
      // reads back.
      super.serializeTo(element);
      element.setAttribute(TYPE_ATTR, myType.serialize());
    }

    @Nullable
    public static GoTypeCondition readFrom(@NotNull Element element) {
      // Returns null when the attribute is missing or does not deserialize into a symbol.
      GoSymbolName type = GoSymbolName.deserialize(element.getAttributeValue(TYPE_ATTR));
      return type != null ? new GoTypeCondition(type) : null;
    }

    @Nullable
    public static GoTypeCondition create(@Nullable GoTypeSpec typeSpec) {
      if (typeSpec == null) return null;
      PsiFile file = typeSpec.getContainingFile();
      // Whether vendoring is enabled for the file's module decides the form of import path that is
      // recorded.
      boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(GoUtil.module(file));
      String path = typeSpec.getContainingFile().getImportPath(vendoringEnabled);
      String name = typeSpec.getName();
      if (StringUtil.isEmpty(name)) return null;
      // Builtin types are stored without an import path, so they are found by name alone.
      return new GoTypeCondition(GoSymbolName.create(GoPsiImplUtil.builtin(typeSpec) ? null : path, null, name));
    }

    @Nullable
    public static GoTypeCondition create(@Nullable String importPath, @Nullable String typeName) {
      // An empty or null type name yields no condition. The import path may be null.
      if (StringUtil.isEmpty(typeName)) return null;
      return new GoTypeCondition(GoSymbolName.create(importPath, null, typeName));
    }
  }
}
