/*
 * Quick fixes built on this base change a Go function's signature so that it fits a given list of
 * values, either call arguments or another signature's parameters or results. buildParameters
 * matches those values, wrapped as TypeOwnerHolder, against the current GoParameterInfo list, and
 * picks one of three strategies by their counts: drop parameters, add parameters, or change
 * parameter types. While it matches, it writes an HTML preview and fills lists of new, removed and
 * changed parameters. refactorImplementations chooses whether to refactor the function or its
 * interface method spec, and doRefactoring then either runs the change builder at once or shows
 * its dialog, depending on how many usages exist.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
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
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.core.CoreBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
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
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GoChangeSignatureQuickFixBase extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Default label returned by getText; subclasses can overwrite it, since it is protected and not
   * final.
   */
  protected String myText = GoBundle.message("go.fix.change.signature.from.usage.text");

  protected GoChangeSignatureQuickFixBase(@NotNull PsiElement element) {
    super(element);
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false keeps invocation outside a write action, because the fix may show a popup
    // and run a modal usage search before anything is written.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole containing file is prepared for writing, not just the start element.
    return currentFile;
  }

  public void addIfAvailable(@NotNull List<LocalQuickFix> fixes) {
    if (isAvailable()) {
      fixes.add(this);
    }
  }

  @NotNull
  protected static String html(@NotNull String message) {
    // The preview built by buildParameters uses <s> and <b> tags, so it must be wrapped before it
    // is rendered as HTML.
    return "<html>" + message + "</html>";
  }

  protected static void refactorImplementations(@NotNull GoNamedSignatureOwner method,
                                                @Nullable Editor editor,
                                                @NotNull BiConsumer<GoNamedSignatureOwner, Boolean> refactoring) {
    if (FileModificationService.getInstance().preparePsiElementsForWrite(method)) {
      GoMethodSpec methodSpec = GoChangeSignatureHandler.findMethodSpec(method);
      boolean unitTestMode = ApplicationManager.getApplication().isUnitTestMode();
      // Trace of the cases: with no method spec, the method itself is passed. In unit test mode
      // with a spec, the spec is passed with true. With no editor outside test mode, the method is
      // passed with false. The second argument is always the unit test flag.
      if (editor == null || methodSpec == null || unitTestMode) {
        refactoring.accept(methodSpec == null || !unitTestMode ? method : methodSpec, unitTestMode);
      }
      else {
        String action = GoBundle.message("go.refactoring.refactor.action");
        // With an editor, a spec and no test mode, the popup lets the user pick the function or
        // its interface method, and the callback receives that choice.
        GoChangeSignatureHandler.createPopup(method, methodSpec, action, refactoring).showInBestPositionFor(editor);
      }
    }
    else {
      // Shown when the file holding the method cannot be made writable; no refactoring runs.
      String message = RefactoringBundle.getCannotRefactorMessage(CoreBundle.message("editing.read.only.file.hint"));
      String title = RefactoringBundle.message("changeSignature.refactoring.name");
      CommonRefactoringUtil.showErrorHint(method.getProject(), editor, message, title, null);
    }
  }

  protected static void doRefactoring(@NotNull GoNamedSignatureOwner method,
                                      @NotNull Project project,
                                      @NotNull GoChangeSignatureBuilder refactoring) {
    // A builder that runs directly skips the dialog; show() lets the user review the signature
    // first.
    if (shouldRunImmediately(method, project)) {
      refactoring.run();
    }
    else {
      refactoring.show();
    }
  }

  private static boolean shouldRunImmediately(@NotNull GoNamedSignatureOwner method, @NotNull Project project) {
    // Tests always run directly so that no dialog or progress window appears.
    if (ApplicationManager.getApplication().isUnitTestMode()) return true;
    // Interface method specs always get the dialog.
    if (method instanceof GoMethodSpec) return false;

    List<PsiReference> usages = new SmartList<>();
    Runnable search = () -> {
      // The processor stops the search once two references are collected, because only "fewer than
      // two" matters. The use scope is read inside a read action since the search runs under a
      // progress indicator.
      ReferencesSearch.search(method, ReadAction.compute(method::getUseScope)).forEach(p -> {
        usages.add(p);
        return usages.size() < 2;
      });
    };
    String title = GoBundle.message("go.fix.searching.for.usages.progress.title");
    // The search is cancellable; if the user cancels, success is false and the dialog is shown
    // instead. Example: one call site gives one usage and a direct run, while a second hit stops
    // the search and shows the dialog.
    boolean success = ProgressManager.getInstance().runProcessWithProgressSynchronously(search, title, true, project);
    return success && usages.size() < 2;
  }

  @Nullable
  protected List<GoParameterInfo> buildParameters(@NotNull List<TypeOwnerHolder> expressions,
                                                  @NotNull List<GoParameterInfo> parameters,
                                                  @NotNull StringBuilder preview,
                                                  @NotNull Set<String> existingNames) {
    // Convenience overload for callers that only need the result and preview; the three out-lists
    // are thrown away.
    return buildParameters(expressions, parameters, preview, new SmartList<>(), new SmartList<>(), new SmartList<>(), existingNames);
  }

  @Nullable
  protected List<GoParameterInfo> buildParameters(@NotNull List<TypeOwnerHolder> expressions,
                                                  @NotNull List<GoParameterInfo> parameters,
                                                  @NotNull StringBuilder preview,
                                                  @NotNull List<GoParameterInfo> newParameters,
                                                  @NotNull List<GoParameterInfo> removedParameters,
                                                  @NotNull List<GoParameterInfo> changeParameters,
                                                  @NotNull Set<String> existingNames) {
    List<GoParameterInfo> result = new SmartList<>();
    // When any value is variadic, a variadic parameter matches only a variadic value, and extra
    // values are not folded into a variadic parameter.
    boolean strictVariadic = variadicParameterAcceptsOnlyVariadicExpression(expressions);
    // Fewer values than parameters: parameters are walked in order; each one the current value
    // fits is kept, and each other one is struck out. Example: parameters (int, string, bool) with
    // the value (string) give "<s>int</s>, string, <s>bool</s>".
    if (expressions.size() < parameters.size()) {
      int ei = 0, pi;
      for (pi = 0; ei < expressions.size() && pi < parameters.size(); pi++) {
        TypeOwnerHolder expression = expressions.get(ei);
        if (preview.length() > 0) preview.append(", ");

        GoParameterInfo parameter = parameters.get(pi);
        GoType parameterType = parameter.getType();
        // A parameter whose type cannot be resolved makes the whole fix unavailable.
        if (parameterType == null) return null;

        if (isAssignable(parameterType, parameter, expression, strictVariadic)) {
          result.add(parameter);
          preview.append(getTypeText(parameter));
          ei++;
        }
        else {
          removedParameters.add(parameter);
          preview.append("<s>").append(getTypeText(parameter)).append("</s>");
        }
      }

      // Some value found no parameter it fits, so removing parameters alone cannot make the
      // signature match.
      if (result.size() != expressions.size()) return null;

      // Parameters left after the last value was matched are all struck out.
      for (int i = pi; i < parameters.size(); i++) {
        if (preview.length() > 0) preview.append(", ");

        GoParameterInfo parameter = parameters.get(i);
        removedParameters.add(parameter);
        preview.append("<s>").append(getTypeText(parameter)).append("</s>");
      }

      if (removedParameters.isEmpty()) return null;
    }
    else if (expressions.size() > parameters.size()) {
      // New parameters get names only when the existing ones are named, since Go does not allow
      // named and unnamed parameters in one list.
      boolean namedParameters = StreamEx.of(parameters).map(GoParameterInfo::getName).anyMatch(StringUtil::isNotEmpty);
      int ei = 0, pi = 0;
      GoParameterInfo lastParameter = ContainerUtil.getLastItem(parameters);
      GoParameterInfo variadicParameter = lastParameter != null && lastParameter.isVariadic() ? lastParameter : null;
      GoType variadicType = ObjectUtils.doIfNotNull(variadicParameter, GoParameterInfo::getType);
      // Runs until both lists are used up; a missing side reads as null.
      while (ei < expressions.size() || pi < parameters.size()) {
        if (preview.length() > 0) preview.append(", ");

        TypeOwnerHolder expression = ContainerUtil.getOrElse(expressions, ei, null);
        GoParameterInfo parameter = ContainerUtil.getOrElse(parameters, pi, null);
        GoType parameterType = ObjectUtils.doIfNotNull(parameter, GoParameterInfo::getType);

        // A typed parameter is kept when it fits the current value, or when no values are left to
        // pair it with.
        if (parameterType != null && (expression == null || isAssignable(parameterType, parameter, expression, strictVariadic))) {
          result.add(parameter);
          preview.append(getTypeText(parameter));
          pi++;
          ei++;
          continue;
        }

        // Once all parameters are used, extra values are folded into a non-strict variadic last
        // parameter when they fit its type. Example: for f(xs ...int) called as f(1, 2, 3), 1
        // pairs with xs and 2 and 3 are folded in, so no new parameter is made and the method
        // returns null.
        if (variadicType != null && !strictVariadic && pi >= parameters.size() &&
            (expression == null || isAssignable(variadicType, variadicParameter, expression, false))) {
          pi++;
          ei++;
          continue;
        }

        if (expression != null) {
          // An extra value that does not fit the variadic parameter cannot get a new parameter
          // after it, so there is no fix.
          if (variadicType != null && !strictVariadic && pi >= parameters.size()) return null;

          GoType expressionType = expression.getTypeOwner().getGoType(null);
          // Values with no type, a void type or an untyped type cannot supply a parameter type.
          if (expressionType == null || expressionType instanceof GoLightType.LightVoidType || GoTypeUtil.isUntypedType(expressionType, null)) {
            return null;
          }

          String name = namedParameters ? suggestName(expression, existingNames) : "";
          boolean variadic = expression.isVariadic();
          GoParameterInfo newParameter = new GoParameterInfo(-1, name, expressionType, variadic);
          result.add(newParameter);
          newParameters.add(newParameter);
          preview.append("<b>").append(getTypeText(newParameter)).append("</b>");
          ei++;
        }
        else {
          // remaining parameter has no resolved type and no expression left to match it
          break;
        }
      }

      // The add strategy succeeds only if extra values were folded into a variadic parameter or
      // every value got a parameter. Even then it needs at least one new parameter to offer.
      if (variadicType != null && !strictVariadic || result.size() == expressions.size()) {
        if (newParameters.isEmpty()) return null;
      }
      else {
        return null;
      }
    }
    else {
      // Equal counts: each position keeps its parameter if the value fits, and otherwise the
      // parameter is retyped to the value's type.
      for (int i = 0; i < parameters.size(); i++) {
        if (preview.length() > 0) preview.append(", ");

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
          if (expressionType == null || expressionType instanceof GoLightType.LightVoidType || GoTypeUtil.isUntypedType(expressionType, null)) {
            return null;
          }

          // In strict mode, the variadic flag comes from the value; otherwise the parameter keeps
          // its own flag.
          boolean variadic = strictVariadic ? expression.isVariadic() : parameter.isVariadic();
          GoParameterInfo changedParameter = new GoParameterInfo(parameter, expressionType, variadic, null);
          result.add(changedParameter);
          changeParameters.add(changedParameter);
          // The preview shows the old type struck out and the new one in bold, e.g. "<s>int</s>
          // <b>string</b>".
          preview.append("<s>").append(getTypeText(parameter)).append("</s> <b>").append(getTypeText(changedParameter)).append("</b>");
        }
      }
      // Every position already fits, so there is nothing to change.
      if (changeParameters.isEmpty()) return null;
    }
    return result;
  }

  @NotNull
  protected String getTypeText(@NotNull GoParameterInfo parameter) {
    // Inside a Go file, the type is rendered as it would be written in that file, with a "..."
    // prefix for variadic parameters. Otherwise the stored type text is used without the prefix.
    // Both forms are XML-escaped for the HTML preview.
    PsiElement element = getStartElement();
    GoType type = parameter.getType();
    if (element != null && type != null) {
      GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
      if (file != null) {
        return (parameter.isVariadic() ? "..." : "") + StringUtil.escapeXmlEntities(GoRefactoringUtil.getTypeTextWithImports(file, type).typeText);
      }
    }
    return StringUtil.escapeXmlEntities(parameter.getTypeText());
  }

  private static boolean isAssignable(@NotNull GoType type,
                                      @NotNull GoParameterInfo parameter,
                                      @NotNull TypeOwnerHolder expression,
                                      boolean variadicParameterAcceptsOnlyVariadicExpression) {
    // A variadic value never fits a plain parameter. In strict mode, a plain value never fits a
    // variadic parameter either.
    if (expression.isVariadic() && !parameter.isVariadic()) return false;
    if (variadicParameterAcceptsOnlyVariadicExpression && parameter.isVariadic() && !expression.isVariadic()) return false;
    if (GoTypeUtil.isAssignable(type, expression.getTypeOwner().getGoType(null), expression.getTypeOwner(), true)) return true;
    // A nil value also fits any type that Go allows to be compared with nil.
    return GoExpressionUtil.isNil(expression.getTypeOwner()) && GoTypeUtil.isAllowedComparingToNil(type, expression.getTypeOwner());
  }

  protected boolean variadicParameterAcceptsOnlyVariadicExpression(@NotNull List<TypeOwnerHolder> expressions) {
    // True if any value is variadic; buildParameters uses this as its strict flag.
    return StreamEx.of(expressions).anyMatch(TypeOwnerHolder::isVariadic);
  }

  @NotNull
  private static String suggestName(@NotNull TypeOwnerHolder expression, @NotNull Set<String> existingNames) {
    GoNameSuggestionProvider.Settings settings = new GoNameSuggestionProvider.Settings(existingNames);
    settings.options.add(GoNameSuggestionProvider.Option.DO_NOT_SUGGEST_NAMES_BASED_ON_FUNC_PARAM_NAME);
    Set<String> suggestedNames = GoNameSuggestionProvider.getSuggestedNames(expression.getTypeOwner(), null, settings);
    // Falls back to the empty name when no suggestion is produced.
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
    // A function with no result gives no values.
    if (result == null) return Collections.emptyList();

    GoType type = result.getType();
    // A single result type with no parentheses becomes one non-variadic holder. Otherwise the
    // result must have a parameter list, and requireNonNull throws if it does not.
    if (type != null) {
      GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(result.getManager(), type, result.getContainingFile());
      return Collections.singletonList(new TypeOwnerHolder(typeOwner));
    }

    return getExpressionsFromParameters(Objects.requireNonNull(result.getParameters()));
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  /**
   * Pairs a type owner with a flag saying whether it is passed or declared variadically; matching
   * in buildParameters and isAssignable relies on that flag.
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
}
