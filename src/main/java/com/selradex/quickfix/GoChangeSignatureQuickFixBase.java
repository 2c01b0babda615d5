/*
 * Base for quick fixes that change a Go function signature to match how it is used. A subclass
 * collects the actual values as TypeOwnerHolder lists, taken from call arguments or from a
 * parameter or result clause through the static helpers. buildParameters matches them against the
 * current GoParameterInfo list and returns the new list, together with an HTML preview that
 * strikes out removed types and bolds added or changed ones. refactorImplementations checks that
 * the file can be written and may show a popup to choose the target before calling back.
 * doRefactoring then runs the builder at once or shows its dialog, depending on how many usages
 * exist.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureHandler;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GoChangeSignatureQuickFixBase extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Default label returned by getText; subclasses may overwrite it.
   */
  protected String myText = "Change signature from usage";

  protected GoChangeSignatureQuickFixBase(@NotNull PsiElement element) {
    super(element);
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false makes the fix run outside a write action, because it may open a modal
    // progress search, a popup or the change-signature dialog.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole current file is made writable, not only the element the fix is bound to.
    return currentFile;
  }

  public void addIfAvailable(@NotNull List<LocalQuickFix> fixes) {
    if (isAvailable()) {
      fixes.add(this);
    }
  }

  protected static void refactorImplementations(@NotNull GoNamedSignatureOwner method,
                                                @Nullable Editor editor,
                                                @NotNull BiConsumer<GoNamedSignatureOwner, Boolean> refactoring) {
    // A read-only file stops the fix with an error hint before any popup or search.
    if (!FileModificationService.getInstance().preparePsiElementsForWrite(method)) {
      String message = RefactoringBundle.getCannotRefactorMessage("File is read only.");
      CommonRefactoringUtil.showErrorHint(method.getProject(), editor, message, "Change Signature", null);
      return;
    }
    GoMethodSpec methodSpec = GoChangeSignatureHandler.findMethodSpec(method);
    boolean unitTestMode = ApplicationManager.getApplication().isUnitTestMode();
    // With an editor, a found method spec and no test mode, the user picks the target in a popup,
    // and the callback runs inside a submitted transaction.
    if (editor != null && methodSpec != null && !unitTestMode) {
      GoChangeSignatureHandler.createPopup(method, methodSpec, "Refactor",
                                           (target, refactorImplementations) -> TransactionGuard.getInstance()
                                             .submitTransactionAndWait(() -> refactoring.accept(target, refactorImplementations))).showInBestPositionFor(editor);
    }
    else {
      // In tests the spec is preferred when found, and the flag equals unitTestMode, so tests
      // always refactor implementations. Without an editor or spec, the method itself is passed
      // with false.
      refactoring.accept(methodSpec != null && unitTestMode ? methodSpec : method, unitTestMode);
    }
  }

  protected static void doRefactoring(@NotNull GoNamedSignatureOwner method,
                                      @NotNull Project project,
                                      @NotNull GoChangeSignatureBuilder refactoring) {
    if (shouldRunImmediately(method, project)) {
      refactoring.run();
    }
    else {
      refactoring.show();
    }
  }

  /**
   * True in test mode and false for a GoMethodSpec, so the dialog is always shown for a spec.
   * Otherwise the method's use scope is searched under a cancellable modal progress. For example,
   * one call site runs directly, while two call sites show the dialog.
   */
  private static boolean shouldRunImmediately(@NotNull GoNamedSignatureOwner method, @NotNull Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) return true;
    if (method instanceof GoMethodSpec) return false;
    List<PsiReference> usages = new SmartList<>();
    // the search stops as soon as a second usage is found
    Runnable runnable = () -> ReferencesSearch.search(method, ReadAction.compute(method::getUseScope)).
        forEach(reference -> {
          usages.add(reference);
          // Returning false from the processor ends the search once two references are collected.
          return usages.size() < 2;
        });
    boolean success =
        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "Searching For Usages...", true, project);
    // Cancelling the progress makes success false, so the dialog is shown rather than changing
    // code unseen.
    return success && usages.size() < 2;
  }

  /**
   * Overload for callers that only need the result and preview; the added, removed and changed
   * lists are thrown away.
   */
  @Nullable
  protected List<GoParameterInfo> buildParameters(@NotNull List<TypeOwnerHolder> expressions,
                                                  @NotNull List<GoParameterInfo> parameters,
                                                  @NotNull StringBuilder preview,
                                                  @NotNull Set<String> existingNames) {
    return buildParameters(expressions, parameters, preview,
                           new SmartList<>(), new SmartList<>(), new SmartList<>(), existingNames);
  }

  /**
   * Returns the new parameter list, or null when no consistent change exists or the change would
   * alter nothing. The branch is chosen by comparing counts: fewer values only removes parameters,
   * more values only adds them, and equal counts only retypes them.
   */
  @Nullable
  protected List<GoParameterInfo> buildParameters(@NotNull List<TypeOwnerHolder> expressions,
                                                  @NotNull List<GoParameterInfo> parameters,
                                                  @NotNull StringBuilder preview,
                                                  @NotNull List<GoParameterInfo> newParameters,
                                                  @NotNull List<GoParameterInfo> removedParameters,
                                                  @NotNull List<GoParameterInfo> changeParameters,
                                                  @NotNull Set<String> existingNames) {
    List<GoParameterInfo> result = new SmartList<>();
    // If any value is itself variadic, such as xs..., a variadic parameter matches only a variadic
    // value and cannot absorb extra values.
    boolean strictVariadic = variadicParameterAcceptsOnlyVariadicExpression(expressions);
    if (expressions.size() < parameters.size()) {
      int i = 0, j = 0;
      // Greedy walk: each parameter either takes the current value or is marked removed. For
      // parameters (int, string, bool) and the single value "x", int is removed, string is
      // matched, and bool is removed in the tail loop, giving the preview "<s>int</s>, string,
      // <s>bool</s>".
      for (; i < expressions.size() && j < parameters.size(); j++) {
        TypeOwnerHolder expression = expressions.get(i);
        if (preview.length() > 0) {
          preview.append(", ");
        }
        GoParameterInfo parameter = parameters.get(j);
        GoType parameterType = parameter.getType();
        if (parameterType == null) return null;
        if (isAssignable(parameterType, parameter, expression, strictVariadic)) {
          result.add(parameter);
          preview.append(getTypeText(parameter));
          i++;
        }
        else {
          removedParameters.add(parameter);
          preview.append("<s>").append(getTypeText(parameter)).append("</s>");
        }
      }
      // If some value found no parameter, removing parameters alone cannot produce a match.
      if (result.size() != expressions.size()) return null;
      for (int k = j; k < parameters.size(); k++) {
        if (preview.length() > 0) {
          preview.append(", ");
        }
        GoParameterInfo parameter = parameters.get(k);
        removedParameters.add(parameter);
        preview.append("<s>").append(getTypeText(parameter)).append("</s>");
      }
      if (removedParameters.isEmpty()) return null;
    }
    else if (expressions.size() > parameters.size()) {
      // New parameters get suggested names only when existing ones are named, since Go forbids
      // mixing named and unnamed parameters.
      boolean namedParameters = StreamEx.of(parameters).map(GoParameterInfo::getName).anyMatch(StringUtil::isNotEmpty);
      int i = 0, j = 0;
      GoParameterInfo lastParameter = ContainerUtil.getLastItem(parameters);
      // Only a trailing variadic parameter may absorb surplus values, and only when not in strict
      // mode.
      GoParameterInfo variadicParameter = lastParameter != null && lastParameter.isVariadic() ? lastParameter : null;
      GoType variadicType = ObjectUtils.doIfNotNull(variadicParameter, GoParameterInfo::getType);
      // Runs until both lists are used up; a matched parameter advances both indices.
      while (i < expressions.size() || j < parameters.size()) {
        if (preview.length() > 0) {
          preview.append(", ");
        }
        TypeOwnerHolder expression = ContainerUtil.getOrElse(expressions, i, null);
        GoParameterInfo parameter = ContainerUtil.getOrElse(parameters, j, null);
        GoType parameterType = ObjectUtils.doIfNotNull(parameter, GoParameterInfo::getType);
        if (parameterType != null && (expression == null || isAssignable(parameterType, parameter, expression, strictVariadic))) {
          result.add(parameter);
          preview.append(getTypeText(parameter));
          j++;
          i++;
          continue;
        }
        // After the last parameter, values that fit the variadic type are absorbed and add nothing
        // to the result. For (a int, rest ...string) with values 1, "x", "y", both strings fall
        // into rest.
        if (variadicType != null && !strictVariadic && j >= parameters.size() &&
            (expression == null || isAssignable(variadicType, variadicParameter, expression, false))) {
          j++;
          i++;
          continue;
        }
        if (expression != null) {
          // A value that does not fit after a variadic parameter cannot be appended behind it, so
          // no fix is offered. In the example above, a fourth value true ends here.
          if (variadicType != null && !strictVariadic && j >= parameters.size()) return null;
          GoType expressionType = expression.getTypeOwner().getGoType(null);
          // A new parameter needs a concrete type; a void call or an untyped constant gives
          // nothing to declare.
          if (expressionType != null && !(expressionType instanceof GoLightType.LightVoidType) && !GoTypeUtil.isUntypedType(expressionType, null)) {
            String name = namedParameters ? suggestName(expression, existingNames) : "";
            boolean variadic = expression.isVariadic();
            GoParameterInfo newParameter = new GoParameterInfo(-1, name, expressionType, variadic);
            result.add(newParameter);
            newParameters.add(newParameter);
            preview.append("<b>").append(getTypeText(newParameter)).append("</b>");
            i++;
            continue;
          }
          else {
            return null;
          }
        }
        // Reached when a parameter has no resolved type.
        return null;
      }
      // Without an absorbing variadic parameter, each value must map to exactly one result entry.
      if ((variadicType == null || strictVariadic) && result.size() != expressions.size()) return null;
      // A fix that adds no parameter is not offered.
      if (newParameters.isEmpty()) return null;
    }
    else {
      // Equal counts are paired by position, and each mismatch is retyped to the value's type.
      for (int i = 0; i < parameters.size(); i++) {
        if (preview.length() > 0) {
          preview.append(", ");
        }
        TypeOwnerHolder expression = expressions.get(i);
        GoParameterInfo parameter = parameters.get(i);
        GoType parameterType = parameter.getType();
        if (parameterType == null) return null;
        if (isAssignable(parameterType, parameter, expression, strictVariadic)) {
          result.add(parameter);
          preview.append(getTypeText(parameter));
        }
        else {
          GoType expressionType = expression.getTypeOwner().getGoType(null);
          // Retyping needs a concrete value type, for the same reason as adding a parameter.
          if (expressionType == null || expressionType instanceof GoLightType.LightVoidType || GoTypeUtil.isUntypedType(expressionType, null)) return null;
          // In strict mode the variadic flag follows the value; otherwise it keeps the parameter's
          // flag.
          boolean variadic = strictVariadic ? expression.isVariadic() : parameter.isVariadic();
          GoParameterInfo changedParameter = new GoParameterInfo(parameter, expressionType, variadic, null);
          result.add(changedParameter);
          changeParameters.add(changedParameter);
          // The old type is struck out and the new one shown after it, for example "<s>int</s>
          // <b>string</b>".
          preview.append("<s>").append(getTypeText(parameter)).append("</s>").append(" ").
                 append("<b>").append(getTypeText(changedParameter)).append("</b>");
        }
      }
      if (changeParameters.isEmpty()) return null;
    }
    return result;
  }

  @NotNull
  protected static String getTypeText(@NotNull GoParameterInfo parameter) {
    // The preview is HTML, so type text such as <-chan int must be escaped.
    return StringUtil.escapeXmlEntities(parameter.getTypeText());
  }

  /**
   * Checks run in order: a variadic value fits only a variadic parameter, and in strict mode the
   * converse also holds. After that comes Go assignability, and finally a nil value is accepted
   * for any type that may be compared to nil.
   */
  private static boolean isAssignable(@NotNull GoType type,
                                      @NotNull GoParameterInfo parameter,
                                      @NotNull TypeOwnerHolder expression,
                                      boolean variadicParameterAcceptsOnlyVariadicExpression) {
    if (expression.isVariadic() && !parameter.isVariadic()) return false;
    if (variadicParameterAcceptsOnlyVariadicExpression && parameter.isVariadic() && !expression.isVariadic()) return false;
    if (GoTypeUtil.isAssignable(type, expression.getTypeOwner().getGoType(null), expression.getTypeOwner(), true)) {
      return true;
    }
    return GoExpressionUtil.isNil(expression.getTypeOwner()) && GoTypeUtil.isAllowedComparingToNil(type, expression.getTypeOwner());
  }

  /**
   * Protected and non-static so subclasses can change the strict-variadic rule.
   */
  protected boolean variadicParameterAcceptsOnlyVariadicExpression(@NotNull List<TypeOwnerHolder> expressions) {
    return StreamEx.of(expressions).anyMatch(TypeOwnerHolder::isVariadic);
  }

  @NotNull
  private static String suggestName(@NotNull TypeOwnerHolder expression, @NotNull Set<String> existingNames) {
    GoNameSuggestionProvider.Settings settings = new GoNameSuggestionProvider.Settings(existingNames);
    Set<String> suggestedNames = GoNameSuggestionProvider.getSuggestedNames(expression.getTypeOwner(), null, settings);
    String name = ContainerUtil.getFirstItem(suggestedNames, "");
    settings.excludedNames.add(name);
    return name;
  }

  @NotNull
  protected static List<TypeOwnerHolder> getExpressionsFromParameters(@NotNull GoParameters parameters) {
    List<TypeOwnerHolder> expressions = new SmartList<>();
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      List<GoParamDefinition> definitions = declaration.getParamDefinitionList();
      if (definitions.isEmpty()) {
        GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(declaration.getManager(), declaration.getType(), declaration.getContainingFile());
        expressions.add(new TypeOwnerHolder(typeOwner, declaration.isVariadic()));
      }
      else {
        for (GoParamDefinition definition : definitions) {
          expressions.add(new TypeOwnerHolder(definition, definition.isVariadic()));
        }
      }
    }
    return expressions;
  }

  @NotNull
  protected static List<TypeOwnerHolder> getExpressionsFromResultParameters(@Nullable GoResult result) {
    if (result == null) return Collections.emptyList();
    GoType type = result.getType();
    if (type != null) {
      GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(result.getManager(), type, result.getContainingFile());
      return Collections.singletonList(new TypeOwnerHolder(typeOwner));
    }
    return getExpressionsFromParameters(ObjectUtils.notNull(result.getParameters()));
  }

  /**
   * Pairs a type owner with whether it was written as variadic, which the type alone does not
   * record and which isAssignable relies on.
   */
  protected static class TypeOwnerHolder {
    private final GoTypeOwner myTypeOwner;
    private final boolean myVariadic;

    protected TypeOwnerHolder(@NotNull GoTypeOwner typeOwner) {
      this(typeOwner, false);
    }

    protected TypeOwnerHolder(@NotNull GoTypeOwner typeOwner, boolean variadic) {
      myTypeOwner = typeOwner;
      myVariadic = variadic;
    }

    @NotNull
    protected GoTypeOwner getTypeOwner() {
      return myTypeOwner;
    }

    protected boolean isVariadic() {
      return myVariadic;
    }
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }
}
