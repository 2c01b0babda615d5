/*
 * Static helpers for Go inspections. They count an expression's results, test whether a named
 * element is its own primary definition, estimate search cost, find unused functions, find the
 * struct type behind a literal value, check SDK package membership, and format problem messages
 * and highlight ranges. No state is kept beyond constants; results come from PSI, type resolution
 * and the platform's reference search. getExpressionResultCount feeds canDeleteDefinition, and
 * isPrimaryDefinition feeds hasNoNewVariables. The message helpers escape text and wrap it in the
 * platform's code marker, while getProblemRangeInElement narrows a reported element to a child and
 * makes that child's range relative to the element.
 */
package com.selradex.inspections;

import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.diagnostic.AttachmentFactory;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.XmlStringUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoInspectionUtil {
  /**
   * Sentinel that cannot clash with a real count, since real counts are 0 or more.
   */
  public final static int UNKNOWN_COUNT = -1;

  /**
   * Returns the number of results the expression produces.
   *
   * @param expression expression to inspect
   * @return results count, or {@link #UNKNOWN_COUNT} if it can't be determined
   */
  public static int getExpressionResultCount(@Nullable GoExpression expression) {
    GoType type = expression != null ? expression.getGoType(null) : null;
    // A null expression, an unresolved type or a type that GoTypeUtil.isCType reports as a C type
    // all yield UNKNOWN_COUNT.
    if (type != null && !GoTypeUtil.isCType(type, expression)) {
      if (type instanceof GoLightType.LightVoidType) return 0;
      // A type list holds one entry per result, so a call typed as the list (int, error) gives 2;
      // any other single type gives 1.
      return type instanceof GoTypeList ? ((GoTypeList)type).getTypeList().size() : 1;
    }
    return UNKNOWN_COUNT;
  }

  public static boolean isPrimaryDefinition(@Nullable GoNamedElement namedElement) {
    // An element whose reference does not resolve is its own primary definition, and so is null,
    // because getPrimaryDefinition(null) returns null and null == null.
    return getPrimaryDefinition(namedElement) == namedElement;
  }

  @Contract("null -> null")
  public static GoNamedElement getPrimaryDefinition(@Nullable GoNamedElement namedElement) {
    PsiReference ref = namedElement != null ? namedElement.getReference() : null;
    PsiElement resolve = ref != null ? ref.resolve() : null;
    // When the reference resolves, the target is returned; a target that is not a GoNamedElement
    // becomes null, so isPrimaryDefinition is then false.
    return resolve == null ? namedElement : ObjectUtils.tryCast(resolve, GoNamedElement.class);
  }

  /**
   * forEach stops and returns false at the first usage the processor rejects. The strict
   * isAncestor check accepts only usages nested inside the declaration, so no usages at all also
   * gives true.
   */
  public static boolean isUnused(@NotNull GoFunctionDeclaration o) {
    // only references from inside the function itself (recursion) are allowed
    return ReferencesSearch.search(o, o.getUseScope())
      .forEach(usage -> PsiTreeUtil.isAncestor(o, usage.getElement(), true));
  }

  @Contract("null -> false")
  public static boolean isCheapEnoughToSearch(@Nullable GoNamedElement o) {
    // A null element or one without a name is never considered cheap.
    final String name = o == null ? null : o.getName();
    if (name == null) {
      return false;
    }
    final SearchScope useScope = PsiSearchHelper.getInstance(o.getProject()).getUseScope(o);
    // Scopes that are not global, such as local ones, are taken as cheap without asking the search
    // helper.
    if (!(useScope instanceof GlobalSearchScope)) {
      return true;
    }
    final GlobalSearchScope scope = (GlobalSearchScope)useScope;
    Project project = o.getProject();
    final PsiSearchHelper.SearchCostResult cheapEnough =
      PsiSearchHelper.getInstance(project).isCheapEnoughToSearch(name, scope, o.getContainingFile(), null);

    // Only TOO_MANY_OCCURRENCES counts as expensive; a result with zero or few occurrences passes.
    return cheapEnough != PsiSearchHelper.SearchCostResult.TOO_MANY_OCCURRENCES;
  }

  @Nullable
  public static GoStructType findStructTypeForLiteralValue(@Nullable GoLiteralValue o) {
    return ObjectUtils.tryCast(getLiteralValueUnderlyingType(o), GoStructType.class);
  }

  @Nullable
  @Contract("null -> null")
  public static GoType getLiteralValueUnderlyingType(@Nullable GoLiteralValue o) {
    GoType type = o != null ? GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(o) : null;
    // The unwrapped literal type is reduced to its underlying type, so
    // findStructTypeForLiteralValue can cast it to GoStructType.
    return type != null ? type.getUnderlyingType(o) : null;
  }

  @Nullable
  public static Pair<GoLiteralValue, GoStructType> findValueAndStructType(@Nullable PsiElement o) {
    // The parent lookup is strict, so if o is itself a literal value, the enclosing one is found.
    // A literal value whose type is not a struct makes the whole result null.
    GoLiteralValue value = PsiTreeUtil.getParentOfType(o, GoLiteralValue.class);
    GoStructType type = findStructTypeForLiteralValue(value);
    return type != null ? Pair.create(value, type) : null;
  }

  public static boolean canDeleteDefinition(@NotNull GoVarOrConstDefinition definition) {
    PsiElement parent = definition.getParent();
    if (parent instanceof GoTypeSwitchGuard) {
      // A type switch guard variable can be removed only when the guard has a variable assignment.
      return ((GoTypeSwitchGuard) parent).getVarAssign() != null;
    }
    else if (parent instanceof GoRangeClause) {
      // In a range clause only the last variable is deletable; removing an earlier one would shift
      // the later ones into its position.
      return ContainerUtil.getLastItem(((GoRangeClause) parent).getVarDefinitionList()) == definition;
    }
    else if (parent instanceof GoVarOrConstSpec) {
      GoExpression expr = definition.findExpression();
      // A spec entry is deletable only with its own single-result expression. A two-result call
      // gives 2, and an unknown count gives -1, so both are rejected.
      return expr != null && getExpressionResultCount(expr) == 1;
    }
    else {
      return false;
    }
  }

  @NotNull
  public static Attachment createAttachment(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // A backing virtual file is attached directly. Otherwise the PSI file's name and text are
    // used, and with no file at all, the element's own text.
    return virtualFile != null ? AttachmentFactory.createAttachment(virtualFile)
                               : new Attachment(file != null ? file.getName() : "file name is <null>",
                                                file != null ? file.getText() : "psi element text is '" + element.getText() + "'");
  }

  @Contract("null, _ -> false")
  public static boolean isInSdkPackage(@Nullable PsiElement element, @NotNull String importPath) {
    GoFile file = element != null ? ObjectUtils.tryCast(element.getContainingFile(), GoFile.class) : null;
    String actualImportPath = file != null ? file.getImportPath(false) : null;
    // A null file yields a null import path, so equals fails before isInSdk is reached.
    return importPath.equals(actualImportPath) && GoSdkUtil.isInSdk(file);
  }

  @Contract("null, _ -> false")
  public static boolean isInSdkPackage(@Nullable PsiElement element, String @NotNull ... importPaths) {
    GoFile file = element != null ? ObjectUtils.tryCast(element.getContainingFile(), GoFile.class) : null;
    String actualImportPath = file != null ? file.getImportPath(false) : null;
    // The explicit file check keeps a null file away from isInSdk even if importPaths contains a
    // null entry.
    return file != null && ArrayUtil.contains(actualImportPath, importPaths) && GoSdkUtil.isInSdk(file);
  }

  public static boolean hasNoNewVariables(@NotNull List<? extends GoNamedElement> list) {
    // An empty list gives false. Otherwise every name must be blank or resolve to an earlier
    // definition; for example, a redeclared a plus a blank name gives true.
    return !list.isEmpty() && ContainerUtil.and(list, (it) -> it.isBlank() || !GoInspectionUtil.isPrimaryDefinition(it));
  }

  @NotNull
  public static String getPresentableText(@NotNull GoExpression expression) {
    if (expression instanceof GoFunctionLit) {
      GoSignature signature = ((GoFunctionLit)expression).getSignature();
      String signatureText = signature != null ? signature.getText() : "";
      // The body is elided, so a literal with signature (x int) shows as func(x int) {...}.
      return String.format("func%s {...}", signatureText);
    }

    if (expression instanceof GoCompositeLit) {
      GoType type = ((GoCompositeLit)expression).getType();
      if (type != null) {
        GoLiteralValue value = ((GoCompositeLit)expression).getLiteralValue();
        // An empty literal value shows as {}; a non-empty or missing one shows as {...}.
        String valueText = value != null && value.getElementList().isEmpty() ? "{}" : "{...}";
        return type.getPresentationText() + valueText;
      }
    }

    // Fallback for all other expressions, and for composite literals without a type, is the full
    // source text.
    return expression.getText();
  }

  @NotNull
  public static String xmlCode(@NotNull String text) {
    return ProblemDescriptorUtil.XML_CODE_MARKER.first + text + ProblemDescriptorUtil.XML_CODE_MARKER.second;
  }

  private static final String CODE_OPEN_TAG = "<code>";
  private static final String CODE_CLOSED_TAG = "</code>";

  @NotNull
  public static String escapeAllExceptCodeTags(@NotNull final String message) {
    // Without any opening code tag, the whole message is escaped, so stray closing tags are
    // escaped too.
    if (!message.contains(CODE_OPEN_TAG)) {
      return xmlCode(XmlStringUtil.escapeString(message));
    }

    // Splitting keeps each separator at the end of its piece. For a <code>b</code> c the pieces
    // become "a <code>", then "b</code>" and " c" after the second split.
    List<String> partialSplit = StringUtil.split(message, CODE_OPEN_TAG, false);
    List<String> split = new SmartList<>();
    for (String str : partialSplit) {
      split.addAll(StringUtil.split(str, CODE_CLOSED_TAG, false));
    }

    StringBuilder result = new StringBuilder();
    for (String str : split) {
      // Each piece's text is escaped and the tag it ended with is appended raw. The tags survive
      // while a, b and c are escaped.
      if (str.endsWith(CODE_OPEN_TAG)) {
        String withoutTags = StringUtil.trimEnd(str, CODE_OPEN_TAG);
        result.append(XmlStringUtil.escapeString(withoutTags));
        result.append(CODE_OPEN_TAG);
      }
      else if (str.endsWith(CODE_CLOSED_TAG)) {
        String withoutTags = StringUtil.trimEnd(str, CODE_CLOSED_TAG);
        result.append(XmlStringUtil.escapeString(withoutTags));
        result.append(CODE_CLOSED_TAG);
      }
      else {
        result.append(XmlStringUtil.escapeString(str));
      }
    }

    return xmlCode(result.toString());
  }

  @Nullable
  public static TextRange getProblemRangeInElement(@NotNull PsiElement psiElement) {
    // The child's range is made relative to the element. An element at offset 100 with a child
    // spanning 104 to 108 gives 4 to 8. The result is null when no narrower child is chosen.
    return Optional.ofNullable(narrowProblemElement(psiElement))
      .map(child -> child.getTextRange().shiftLeft(psiElement.getTextRange().getStartOffset()))
      .orElse(null);
  }

  @Nullable
  private static PsiElement narrowProblemElement(@NotNull PsiElement psiElement) {
    if (psiElement instanceof GoFunctionLit) {
      return ((GoFunctionLit)psiElement).getFunc();
    }
    else if (psiElement instanceof GoCallExpr) {
      GoExpression calledExpression = ((GoCallExpr)psiElement).getExpression();
      // Parentheses are removed so that a call like (func(){})() still highlights the func
      // keyword.
      GoExpression unwrapped = calledExpression.unwrapParentheses();
      if (unwrapped instanceof GoFunctionLit) {
        return ((GoFunctionLit)unwrapped).getFunc();
      }
      else if (unwrapped instanceof GoReferenceExpression) {
        return ((GoReferenceExpression)unwrapped).getIdentifier();
      }
      else {
        // Other callees are highlighted as written, parentheses included.
        return calledExpression;
      }
    }
    else if (psiElement instanceof GoBuiltinCallExpr) {
      return ((GoBuiltinCallExpr)psiElement).getExpression();
    }
    else if (psiElement instanceof GoConversionExpr) {
      return ((GoConversionExpr)psiElement).getType();
    }
    else if (psiElement instanceof GoCompositeLit) {
      GoCompositeLit literal = (GoCompositeLit)psiElement;
      // The literal's type is preferred, falling back to its type reference expression; both may
      // be null.
      return Optional.<PsiElement>ofNullable(literal.getType())
        .orElseGet(() -> literal.getTypeReferenceExpression());
    }
    else if (psiElement instanceof GoNamedElement && !(psiElement instanceof GoImportSpec)) {
      return ((GoNamedElement)psiElement).getIdentifier();
    }
    return null;
  }

  public static boolean canAccessField(@NotNull GoNamedElement field, boolean isStructFromCurrentPackage) {
    // A blank field is never accessible; otherwise it needs the struct's own package or a public
    // name.
    return !field.isBlank() && (isStructFromCurrentPackage || field.isPublic());
  }
}
