/*
 * Supplies inline hints for Go code in three places. Call arguments get the callee's parameter
 * names, keyless struct literal elements get field names, and return expressions get the enclosing
 * function's named results. getParameterHints builds the hints, and getHintInfo tells the platform
 * which method or option an element belongs to. The two options gate struct and return hints,
 * while call hints have no option. Generated files are skipped in both paths, so hints and hint
 * info agree.
 */
package com.selradex.highlighting;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.editor.GoParameterInfoHandler;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoAddKeysToStructLiteralValueQuickFix;
import com.intellij.codeInsight.hints.HintInfo;
import com.intellij.codeInsight.hints.InlayInfo;
import com.intellij.codeInsight.hints.InlayParameterHintsProvider;
import com.intellij.codeInsight.hints.Option;
import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoInlayParameterHintsProvider implements InlayParameterHintsProvider {
  /**
   * Both options default to on and are read live through get(), so toggling one takes effect on
   * the next hint pass. getHintInfo maps literal values and return statements to these options.
   */
  private static final Option SHOW_UNNAMED_FIELDS = new Option("go.struct.unnamed.struct.fields", "Show unnamed fields in structure values", true);
  private static final Option SHOW_RETURN_PARAMETERS = new Option("go.return.parameters", "Show return parameters", true);

  @NotNull
  @Override
  public List<InlayInfo> getParameterHints(@NotNull PsiElement o) {
    if (GoPsiUtil.fromGeneratedFile(o)) return Collections.emptyList();

    if (o instanceof GoArgumentList) {
      PsiElement parent = o.getParent();
      if (parent instanceof GoCallExpr) {
        // The call's function type is resolved first, and a call whose type or signature cannot be
        // found yields no hints.
        GoFunctionType type = GoParameterInfoHandler.findCallType((GoCallExpr)parent);
        GoSignature signature = type != null ? type.getSignature() : null;
        if (signature != null) {
          return annotateParameters(signature.getParameters(), ((GoArgumentList)o).getExpressionList());
        }
      }
    }
    else if (o instanceof GoLiteralValue && SHOW_UNNAMED_FIELDS.get()) {
      GoStructType type = GoInspectionUtil.findStructTypeForLiteralValue((GoLiteralValue)o);
      if (type == null) return Collections.emptyList();

      List<GoNamedElement> fields = type.getFieldDefinitions();
      List<GoElement> elements = ((GoLiteralValue)o).getElementList();

      // Hints are suppressed entirely once any element has a key, because names are then already
      // written in the source.
      if (elements.stream().anyMatch(e -> e.getKey() != null)) return Collections.emptyList();
      List<InlayInfo> result = new ArrayList<>(fields.size());
      // processElements pairs elements with fields, and the collected hints are kept only when it
      // returns true; otherwise the code falls through to the empty list. Pairs whose field has no
      // name add nothing, because addIfNotNull drops the null inlay.
      if (GoAddKeysToStructLiteralValueQuickFix.processElements(elements, fields, (element, field) -> ContainerUtil.addIfNotNull(result, createFieldInlay(element, field)))) {
        return result;
      }
    }
    else if (o instanceof GoReturnStatement && SHOW_RETURN_PARAMETERS.get()) {
      // The nearest enclosing signature owner supplies the result list, so a return inside a
      // function literal is labelled with the literal's results, not the outer function's.
      GoSignatureOwner parent = PsiTreeUtil.getParentOfType(o, GoSignatureOwner.class);
      GoSignature signature = parent != null ? parent.getSignature() : null;
      GoResult goResult = signature != null ? signature.getResult() : null;
      GoParameters parameters = goResult != null ? goResult.getParameters() : null;
      if (parameters != null) {
        return annotateParameters(parameters, ((GoReturnStatement)o).getExpressionList());
      }
    }
    return Collections.emptyList();
  }

  @NotNull
  private static List<InlayInfo> annotateParameters(@NotNull GoParameters parameters, @NotNull List<GoExpression> exprs) {
    // The type renderer returns "", so each presentation carries only the parameter name.
    // Arguments pair with parameters by index and stop at the shorter list: three parameters and
    // two arguments give at most two hints. Empty names and "_" produce no hint.
    List<String> parametersPresentations = GoParameterInfoHandler.getParameterPresentations(parameters, (GoType t) -> "");
    List<InlayInfo> result = new ArrayList<>(parametersPresentations.size());
    for (int i = 0; i < exprs.size() && i < parametersPresentations.size(); i++) {
      GoExpression e = exprs.get(i);
      String text = parametersPresentations.get(i);
      if (StringUtil.isNotEmpty(text) && !"_".equals(text) && showInlay(e)) {
        // The hint sits at the start offset of the argument, so it renders just before it.
        result.add(new InlayInfo(text, e.getTextRange().getStartOffset()));
      }
    }
    return result;
  }

  private static InlayInfo createFieldInlay(@NotNull GoElement e, @NotNull GoNamedElement field) {
    // Elements that already have a key, and fields whose name is null, get no hint.
    if (e.getKey() != null) return null;
    String name = field.getName();
    return name == null ? null : new InlayInfo(name, e.getTextRange().getStartOffset());
  }

  private static boolean showInlay(@NotNull GoExpression e) {
    // Only direct children are checked, not the whole subtree. "1 + 2" is hinted because its
    // children are two literals and a leaf. "a + 1" is not, because the reference a is no simple
    // expression. "(1 + f())" is hinted, because the parentheses' children are two leaves and a
    // binary expression.
    return isSimpleExpression(e) && GoPsiTreeUtil.goTraverser().api.children(e).filter(c -> !isSimpleExpression(c)).isEmpty();
  }

  private static boolean isSimpleExpression(PsiElement c) {
    // Whitespace and operator tokens pass as leaves, and nil and boolean constants are accepted
    // through GoExpressionUtil.
    return c instanceof GoStringLiteral ||
           c instanceof GoLiteral ||
           c instanceof GoBinaryExpr ||
           c instanceof GoUnaryExpr ||
           c instanceof LeafPsiElement ||
           c instanceof GoParenthesesExpr ||
           GoExpressionUtil.isNil(c) ||
           GoExpressionUtil.isBooleanLiteral(c);
  }

  @Nullable
  @Override
  public HintInfo getHintInfo(@NotNull PsiElement element) {
    // The generated-file check mirrors getParameterHints, so no hint info exists where no hints
    // are shown.
    if (GoPsiUtil.fromGeneratedFile(element)) return null;

    if (element instanceof GoArgumentList) {
      PsiElement parent = element.getParent();
      if (parent instanceof GoCallExpr) {
        GoFunctionType type = GoParameterInfoHandler.findCallType((GoCallExpr)parent);
        GoSignature signature = type != null ? type.getSignature() : null;
        if (signature != null) {
          GoParameters parameters = signature.getParameters();
          // The method info pairs the callee's name with its parameter names, which the platform
          // matches against the blacklist.
          List<String> parametersPresentations = GoParameterInfoHandler.getParameterPresentations(parameters, (GoType t) -> "");

          GoSignatureOwner resolve = GoPsiImplUtil.resolveCall((GoCallExpr)parent);
          String referenceText = GoDocumentationProvider.getReferenceText(resolve, false, false);
          // The callee expression text is the fallback when the resolved target yields no
          // reference text, for example when the call cannot be resolved.
          String text = referenceText != null ? referenceText : ((GoCallExpr)parent).getExpression().getText();
          return new HintInfo.MethodInfo(text, parametersPresentations);
        }
      }
    }
    else if (element instanceof GoLiteralValue) {
      // Struct literal and return hints are tied to their option, so disabling hints from the
      // editor flips that option instead of blacklisting a method.
      return new HintInfo.OptionInfo(SHOW_UNNAMED_FIELDS);
    }
    else if (element instanceof GoReturnStatement) {
      return new HintInfo.OptionInfo(SHOW_RETURN_PARAMETERS);
    }
    return null;
  }

  @NotNull
  @Override
  public Set<String> getDefaultBlackList() {
    // No call is blacklisted by default, and the blacklist depends on no other language.
    return Collections.emptySet();
  }

  @Nullable
  @Override
  public Language getBlackListDependencyLanguage() {
    return null;
  }

  @NotNull
  @Override
  public List<Option> getSupportedOptions() {
    // Both options are listed here so they appear in the hint settings.
    return new SmartList<>(SHOW_UNNAMED_FIELDS, SHOW_RETURN_PARAMETERS);
  }
}
