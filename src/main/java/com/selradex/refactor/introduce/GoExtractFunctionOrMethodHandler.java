/*
 * Extracts the statements or the single expression selected in a Go file into a new function or
 * method, through one live template that rewrites the code in place. invoke collects the
 * candidates, choosing one of several nested expressions through a popup or a test selector.
 * extract then computes free variables, rejects control-flow errors, and offers method or function
 * when the code sits in a method with a receiver. runExtractTemplate emits the call site, the
 * unchanged rest of the enclosing top-level declaration, and the new declaration as segments of
 * one template. ExtractedCode holds the selection and decides from its return statements which of
 * three call and body shapes to generate.
 */
package com.selradex.refactor.introduce;

import com.selradex.dataflow.GoDataFlowUtil;
import com.selradex.dataflow.GoNilness;
import com.selradex.dataflow.GoNilnessFunction;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoContinueStatement;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionEvaluator;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.refactor.util.GoFreeVarsUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.util.GoZeroValue;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.lang.ContextAwareActionHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.introduce.IntroduceTarget;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Query;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both entry points, the quick-list availability check and invoke, use findElementsToExtract, so
 * the action is listed only when invoke would find something to extract.
 */
public class GoExtractFunctionOrMethodHandler implements RefactoringActionHandler, ContextAwareActionHandler {
  /**
   * Primary template variable holding the new name at the declaration. Its default text is
   * "funcName".
   */
  private static final String INPUT_NAME = "INPUT_NAME";
  /**
   * Dependant template variable at the call site, copied from INPUT_NAME so that editing the
   * declared name also renames the call.
   */
  private static final String DEPENDANT_NAME = "DEPENDANT_NAME";

  /**
   * In unit-test mode, picks which of several caret expressions to extract instead of showing the
   * chooser. When the key is absent, the first candidate is used.
   */
  static final Key<Condition<? super PsiElement>> TESTING_EXPRESSION_SELECTOR =
    Key.create("GoExtractFunctionOrMethodHandler.TESTING_EXPRESSION_SELECTOR");

  /**
   * When set in unit-test mode, extraction inside a method with a receiver goes straight to a
   * method without asking.
   */
  static final Key<Boolean> EXTRACT_METHOD_IN_TEST = Key.create("GoExtractFunctionOrMethodHandler.IS_EXTRACT_METHOD_IN_TEST");

  @Override
  public boolean isAvailableForQuickList(@NotNull Editor editor, @NotNull PsiFile file, @NotNull DataContext dataContext) {
    // True only when the current selection, or the caret position, yields at least one extractable
    // element.
    return !findElementsToExtract(file, editor).isEmpty();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile psiFile, DataContext dataContext) {
    // Aborts when the file cannot be made writable.
    if (!FileModificationService.getInstance().preparePsiElementsForWrite(psiFile)) return;

    if (psiFile instanceof GoFile && editor != null) {
      List<PsiElement> elements = new SmartList<PsiElement>();
      elements.addAll(findElementsToExtract(psiFile, editor));
      // With no selection and no expression under the caret, the caret line is selected and the
      // search runs again through the selection path. Placing the caret on a statement therefore
      // extracts that whole line.
      if (elements.isEmpty() && !editor.getSelectionModel().hasSelection()) {
        editor.getSelectionModel().selectLineAtCaret();
        elements.addAll(findElementsToExtract(psiFile, editor));
      }

      if (elements.isEmpty()) {
        showError(project, editor, RefactoringBundle.message("selected.block.should.represent.a.set.of.statements.or.an.expression"));
        return;
      }

      // Only expressions can be offered in the chooser. Statement elements always go straight to
      // extract as a list.
      List<GoExpression> expressions = new SmartList<GoExpression>();
      for (PsiElement element : elements) {
        if (element instanceof GoExpression) expressions.add((GoExpression)element);
      }

      // Several expressions with no selection means nested expressions at the caret, for example a
      // call and its argument. Exactly one of them must be picked.
      if (!editor.getSelectionModel().hasSelection() && expressions.size() > 1) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          Condition<? super PsiElement> testingExpressionSelector = TestModeFlags.get(TESTING_EXPRESSION_SELECTOR);
          GoExpression expression = testingExpressionSelector != null
                                     ? ContainerUtil.find(expressions, testingExpressionSelector)
                                     : ContainerUtil.getFirstItem(expressions);
          // If the selector matches nothing, the list is empty and runExtractTemplate reports the
          // "set of statements or an expression" error.
          extract((GoFile)psiFile, editor, ContainerUtil.createMaybeSingletonList(expression));
        }
        else {
          IntroduceTargetChooser.showChooser(editor, expressions, new Pass<GoExpression>() {
                                               @Override
                                               public void pass(GoExpression expression) {
                                                 // The chooser calls back later, by which time the
                                                 // file may have been invalidated or the editor
                                                 // closed.
                                                 if (!psiFile.isValid() || editor.isDisposed()) return;
                                                 extract((GoFile)psiFile, editor, Collections.singletonList(expression));
                                               }
                                             },
                                             element -> element.getText());
        }
      }
      else {
        extract((GoFile)psiFile, editor, elements);
      }
    }
    else {
      // Non-Go files and calls without an editor get the generic message, because showError
      // replaces a null message.
      showError(project, editor, null);
    }
  }

  private static void extract(@NotNull GoFile file, @NotNull Editor editor, @NotNull List<PsiElement> elements) {
    // FreeVars carries the inputs used but defined outside the selection, the outputs set inside
    // and used afterwards, and the elements that cannot be moved. Any such element stops the
    // refactoring.
    GoFreeVarsUtil.FreeVars vars = GoFreeVarsUtil.getFreeVars(file, elements);
    if (!vars.errors.isEmpty()) {
      showError(file.getProject(), editor, getErrorMessage(vars.errors));
      return;
    }

    // The receiver comes from the nearest enclosing method declaration, even when the selection
    // sits inside a function literal within that method.
    GoMethodDeclaration methodDeclaration = PsiTreeUtil.getParentOfType(ContainerUtil.getFirstItem(elements), GoMethodDeclaration.class);
    GoReceiver receiver = methodDeclaration != null ? methodDeclaration.getReceiver() : null;
    if (receiver == null) {
      extract(file, editor, elements, vars, null);
    }
    else {
      if (ApplicationManager.getApplication().isUnitTestMode() && TestModeFlags.is(EXTRACT_METHOD_IN_TEST)) {
        extract(file, editor, elements, vars, receiver);
      }
      else {
        // The method target is listed first, then the plain function target. Picking the function
        // target passes a null receiver.
        List<IntroduceTarget> introduceTargets =
          new SmartList<IntroduceTarget>(new GoMethodIntroduceTarget(receiver), GoFunctionIntroduceTarget.INSTANCE);
        IntroduceTargetChooser.showIntroduceTargetChooser(editor, introduceTargets, new Pass<IntroduceTarget>() {
                                      @Override
                                      public void pass(IntroduceTarget target) {
                                        if (!file.isValid() || editor.isDisposed()) return;
                                        extract(file, editor, elements, vars, target instanceof GoMethodIntroduceTarget ? receiver : null);
                                      }
                                    }, GoBundle.message("go.refactoring.introduce.extract.title"), -1);
      }
    }
  }

  private static void extract(@NotNull GoFile file,
                              @NotNull Editor editor,
                              @NotNull List<PsiElement> elements,
                              @NotNull GoFreeVarsUtil.FreeVars vars,
                              @Nullable GoReceiver receiver) {
    // A deferred call moved into the new function runs when that function returns. The user is
    // therefore warned unless the selection ends the enclosing body. Tests get an error hint
    // instead of a dialog.
    if (containsNonTerminatingDeferStatement(elements)) {
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        throw new CommonRefactoringUtil.RefactoringErrorHintException("Cannot extract defer statement");
      }
      int result = Messages.showYesNoDialog(file.getProject(),
                                            GoBundle.message("go.refactoring.introduce.range.contains.defer.message"),
                                            GoBundle.message("go.refactoring.introduce.extract.function.title"),
                                            RefactoringBundle.message("continue.button"),
                                            RefactoringBundle.message("cancel.button"),
                                            Messages.getWarningIcon());
      // Any answer other than Continue cancels the whole extraction.
      if (result != Messages.OK) return;
    }

    runExtractTemplate(file, editor, elements, vars, receiver);
  }

  private static boolean containsNonTerminatingDeferStatement(@NotNull List<PsiElement> elements) {
    // A lone expression cannot contain a defer statement, so no walk is needed.
    if (elements.size() == 1 && elements.get(0) instanceof GoExpression) return false;

    PsiElement lastElement = ContainerUtil.getLastItem(elements);
    GoSignatureOwner signatureOwner = PsiTreeUtil.getParentOfType(lastElement, GoSignatureOwner.class);
    GoBlock block = signatureOwner != null ? signatureOwner.getBlockIfExists() : null;
    // Selections that end the enclosing function body, or whose owner has no block, are never
    // reported.
    if (block == null || lastElement == ContainerUtil.getLastItem(block.getStatementList())) return false;

    // The Ref stays null until a defer is found. Its isNull check is what ends the outer loop
    // early.
    Ref<Boolean> containsDefer = Ref.create();
    for (PsiElement element : elements) {
      element.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          if (element instanceof GoDeferStatement) {
            containsDefer.set(true);
            stopWalking();
          }
          // Function literals are not entered, since a defer inside one belongs to the literal and
          // keeps its timing.
          if (!(element instanceof GoFunctionLit)) super.visitElement(element);
        }
      });
      // stopWalking ends only the current element's walk, so this return is what skips the
      // remaining elements.
      if (!containsDefer.isNull()) return containsDefer.get();
    }

    return false;
  }

  private static void runExtractTemplate(@NotNull GoFile file,
                                         @NotNull Editor editor,
                                         @NotNull List<PsiElement> elements,
                                         @NotNull GoFreeVarsUtil.FreeVars vars,
                                         @Nullable GoReceiver receiver) {
    // Reached with an empty list when the test selector found nothing.
    if (elements.isEmpty()) {
      showError(file.getProject(), editor, RefactoringBundle.message("selected.block.should.represent.a.set.of.statements.or.an.expression"));
      return;
    }

    // The call site is written as "receiverName.name(...)", so an unnamed receiver cannot be used.
    // ExtractedCode also rejects it.
    if (receiver != null && receiver.getIdentifier() == null) {
      showError(file.getProject(), editor, GoBundle.message("go.refactoring.introduce.receiver.without.name.error.message"));
      return;
    }

    // The enclosing function's parameters are passed so that arguments can keep their declared
    // order.
    ExtractedCode extractedCode = new ExtractedCode(elements, vars, receiver, getOriginalFunctionParams(ContainerUtil.getFirstItem(elements)));

    GoTemplate template = new GoTemplate(file);
    setupCallSite(template, extractedCode);

    // findPrevParent returns the ancestor directly under the file, the top-level declaration, even
    // when the code sits in a nested function literal.
    PsiElement topLevelEnclosingFunction = PsiTreeUtil.findPrevParent(file, extractedCode.getFirstExtractedElement());
    // The template replaces everything from the first extracted element to the end of that
    // declaration. The text after the selection is therefore re-emitted unchanged, so that the new
    // func lands right after the declaration.
    template.addTextSegment(getTextAfter(topLevelEnclosingFunction, extractedCode.getLastExtractedElement()));
    setupExtracted(template, extractedCode);

    int startOffset = extractedCode.getFirstExtractedElement().getTextRange().getStartOffset();
    int endOffset = topLevelEnclosingFunction.getTextRange().getEndOffset();
    String commandName = receiver == null
                         ? GoBundle.message("go.refactoring.introduce.extract.function.command")
                         : GoBundle.message("go.refactoring.introduce.extract.method.command");
    // The replaced range runs from the selection start to the end of the top-level declaration,
    // matching the segments added above in order: call, rest, new function.
    template.startTemplate(editor, startOffset, commandName, TextRange.create(startOffset, endOffset));
  }

  @Nullable
  private static List<GoParamDefinition> getOriginalFunctionParams(@Nullable PsiElement element) {
    GoSignatureOwner originalFunc = PsiTreeUtil.getParentOfType(element, GoSignatureOwner.class);
    GoSignature signature = originalFunc != null ? originalFunc.getSignature() : null;
    GoParameters parameters = signature != null ? signature.getParameters() : null;
    return parameters != null ? parameters.getDefinitionList() : null;
  }

  @NotNull
  private static String getTextAfter(@NotNull PsiElement parent, @NotNull PsiElement child) {
    TextRange parentRange = parent.getTextRange();
    TextRange childRange = child.getTextRange();
    assert parentRange.contains(childRange) : "Child should be inside parent";
    // Offsets are made relative to the parent text. Example: parent at 100..200 and child ending
    // at 150 gives parent text from index 50.
    return parent.getText().substring(childRange.getEndOffset() - parentRange.getStartOffset());
  }

  private static void setupCallSite(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    // No return statements in the selection, so the call only needs to assign the output
    // variables.
    if (extractedCode.getReturns().isEmpty()) {
      String resultText = StringUtil.join(extractedCode.freeVars.output, item -> item.getName(), ", ");
      if (!resultText.isEmpty()) {
        // The set is identity-based. An output that is not also an input was declared inside the
        // selection, so it needs ":=". Example: outputs x, y with input x gives "x, y := ...",
        // while outputs x with input x gives "x = ...".
        THashSet<GoNamedElement> newVars = ContainerUtil.newIdentityTroveSet(extractedCode.freeVars.output);
        newVars.removeAll(extractedCode.freeVars.input);
        template.addTextSegment(resultText + (newVars.isEmpty() ? " = " : " := "));
      }
      setupCallExpression(template, extractedCode);
    }
    else if (extractedCode.normalExecutionAlwaysLeadsToReturn()) {
      if (extractedCode.enclosingFunctionHasReturnValues()) {
        template.addTextSegment("return ");
        setupCallExpression(template, extractedCode);
      }
      else {
        setupCallExpression(template, extractedCode);
        // A trailing bare return is redundant when the selection already ends the enclosing
        // function.
        if (!extractedCode.endsEnclosingFunction()) template.addTextSegment("\nreturn");
      }
    }
    else {
      setupCallSiteWhenManyExitPoints(template, extractedCode);
    }
  }

  /**
   * Emits an optional "receiverName." prefix, the name placeholder, and the argument names in
   * getArguments order. The end variable leaves the caret after the call once the template
   * finishes.
   */
  private static void setupCallExpression(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    if (extractedCode.receiver != null) {
      String name = Objects.requireNonNull(extractedCode.receiver.getName());
      template.addTextSegment(name + ".");
    }
    template.addVariableSegment(DEPENDANT_NAME);
    String argsText = StringUtil.join(extractedCode.getArguments(), item -> item.getName(), ", ");
    template.addTextSegment("(" + argsText + ")");
    template.addEndVariable();
  }

  private static void setupCallSiteWhenManyExitPoints(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    // With no enclosing results and no outputs, the new function returns only the bool flag,
    // giving "if name(args) {\nreturn\n}".
    if (!extractedCode.enclosingFunctionHasReturnValues() && extractedCode.freeVars.output.isEmpty()) {
      template.addTextSegment("if ");
      setupCallExpression(template, extractedCode);
      template.addTextSegment(" {\nreturn\n}");
    }
    else if (extractedCode.alwaysReturnsNotNilError()) {
      List<String> varNames = new ArrayList<String>();
      extractedCode.freeVars.output.forEach(outVar -> varNames.add(outVar.getText()));
      List<String> newVarNames = getNewVarsForEnclosingFunctionReturnTypes(extractedCode);
      varNames.addAll(newVarNames);
      // The last new name belongs to the last enclosing result, which alwaysReturnsNotNilError has
      // confirmed is an error.
      String errorVar = ContainerUtil.getLastItem(newVarNames);
      setupCallSiteWithConditionalReturn(template, extractedCode, varNames, newVarNames, errorVar + " != nil");
    }
    else {
      List<String> varNames = new ArrayList<String>();
      extractedCode.freeVars.output.forEach(outVar -> varNames.add(outVar.getText()));
      List<String> newVarNames = getNewVarsForEnclosingFunctionReturnTypes(extractedCode);
      varNames.addAll(newVarNames);
      // Otherwise a trailing bool tells the caller whether the extracted code hit a return. It
      // must match the flag appended in setupExtractedWhenManyExitPoints.
      String doneVarName = getDoneVarName(extractedCode.getFirstExtractedElement());
      varNames.add(doneVarName);
      setupCallSiteWithConditionalReturn(template, extractedCode, varNames, newVarNames, doneVarName);
    }
  }

  private static void setupCallSiteWithConditionalReturn(@NotNull GoTemplate template,
                                                         @NotNull ExtractedCode extractedCode,
                                                         @NotNull List<String> assignedVarNames,
                                                         @NotNull List<String> returnedVarNames,
                                                         @NotNull String condition) {
    // Output variables come first, then the names for the enclosing results, then the optional
    // flag. This is the same order as the result list built in setupExtractedWhenManyExitPoints.
    template.addTextSegment(StringUtil.join(assignedVarNames, ", "));
    template.addTextSegment(" := ");
    setupCallExpression(template, extractedCode);
    template.addTextSegment("\nif " + condition + " {\nreturn ");
    // Only the names for the enclosing function's results are returned, not the output variables.
    template.addTextSegment(StringUtil.join(returnedVarNames, ", "));
    template.addTextSegment("\n}");
  }

  @NotNull
  private static List<String> getNewVarsForEnclosingFunctionReturnTypes(@NotNull ExtractedCode extractedCode) {
    // One fresh name is produced per result type of the enclosing function, in declaration order.
    List<GoType> returnTypes = GoTypeUtil.getListOfTypesFromTypeList(extractedCode.getEnclosingFunction().getResultType());
    LinkedHashSet<String> newVarNames = new LinkedHashSet<String>();
    for (GoType type : returnTypes) {
      // Names already produced are passed as used names, so later results get distinct
      // suggestions.
      newVarNames.add(getNewVarName(type, extractedCode.getFirstExtractedElement(), newVarNames));
    }
    return new ArrayList<String>(newVarNames);
  }

  @NotNull
  private static String getNewVarName(@NotNull GoType type, @NotNull PsiElement context, @NotNull Set<String> usedNames) {
    // The type is wrapped in a fake owner so that the name suggester can derive names from it.
    // Existing error names are excluded, and "newVar" is the fallback when nothing is suggested.
    GoFakeTypeOwner fakeTypeOwner = new GoFakeTypeOwner(type.getManager(), type, type.getContainingFile());
    GoNameSuggestionProvider.Settings settings =
      new GoNameSuggestionProvider.Settings(usedNames, Collections.emptySet(), GoNameSuggestionProvider.Option.DO_NOT_SUGGEST_EXISTING_ERROR_NAMES);
    return ContainerUtil.getFirstItem(GoNameSuggestionProvider.getSuggestedNames(fakeTypeOwner, context, settings), "newVar");
  }

  @NotNull
  private static String getDoneVarName(@NotNull PsiElement context) {
    // Picks the first free name among "done", "done2", "done3" and so on. Example: with "done" and
    // "done2" already in context, "done3" is returned.
    LinkedHashSet<String> existingNames = GoNameSuggestionProvider.getNamesInContext(context);
    if (!existingNames.contains("done")) return "done";
    int i = 2;
    while (existingNames.contains("done" + i)) i++;
    return "done" + i;
  }

  private static void setupExtracted(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    // Builds the declaration as "func", the receiver text if any, the name variable, the
    // parameters, the results and the body.
    template.addTextSegment("\n\nfunc ");
    if (extractedCode.receiver != null) {
      template.addTextSegment(extractedCode.receiver.getText());
      template.addWhiteSpace();
    }

    ConstantNode name = new ConstantNode("funcName");
    template.addPrimaryVariable(INPUT_NAME, name);
    // The call site already holds DEPENDANT_NAME, and this binds it to the primary variable
    // declared here.
    template.addDependantVariable(DEPENDANT_NAME, INPUT_NAME);

    template.setupParameters(extractedCode.getArguments());

    PsiElement firstElement = extractedCode.getFirstExtractedElement();
    // A single expression becomes the body. Its type is the result unless it is unknown or void,
    // in which case the body is just the expression, for example a call with no results.
    if (extractedCode.elements.size() == 1 && firstElement instanceof GoExpression) {
      GoType returnType = ((GoExpression)firstElement).getGoType(null);
      boolean hasReturn = returnType != null && !(returnType instanceof GoLightType.LightVoidType);
      if (hasReturn) {
        template.setupFunctionResult(returnType, false);
      }
      template.addTextSegment(" {\n");
      if (hasReturn) {
        template.addTextSegment("return ");
      }
      template.addTextSegment(firstElement.getText());
      template.addTextSegment("\n}");
    }
    else if (extractedCode.getReturns().isEmpty()) {
      template.setupFunctionResult(getOutputVariableTypes(extractedCode), false);
      template.addTextSegment(" {\n");
      template.addTextSegment(extractedElementsText(extractedCode.elements));

      if (!extractedCode.freeVars.output.isEmpty()) {
        String resultText = StringUtil.join(extractedCode.freeVars.output, item -> item.getName(), ", ");
        template.addTextSegment("\nreturn " + resultText);
      }
      template.addTextSegment("\n}");
    }
    else if (extractedCode.normalExecutionAlwaysLeadsToReturn()) {
      template.setupFunctionResult(extractedCode.getEnclosingFunction().getResultType(), false);
      template.addTextSegment(" {\n");
      template.addTextSegment(extractedElementsText(extractedCode.elements));
      template.addTextSegment("\n}");
    }
    else {
      setupExtractedWhenManyExitPoints(template, extractedCode);
    }
  }

  @NotNull
  private static List<GoType> getOutputVariableTypes(@NotNull ExtractedCode extractedCode) {
    // A variable whose type cannot be resolved is mapped through GoTypeUtil.getInterfaceIfNull
    // instead of leaving a null result type.
    return ContainerUtil.map2List(extractedCode.freeVars.output,
                                  v -> GoTypeUtil.getInterfaceIfNull(v.getGoType(null), v));
  }

  @NotNull
  private static String extractedElementsText(@NotNull List<? extends PsiElement> elements) {
    // Joined with no separator, so any spacing comes from the elements' own text.
    return StringUtil.join(elements, PsiElement::getText, "");
  }

  private static void setupExtractedWhenManyExitPoints(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    GoSignatureOwner enclosingFunction = extractedCode.getEnclosingFunction();
    // Result order is output variables, then the enclosing results, then the optional bool. This
    // order must match the call site built by setupCallSiteWhenManyExitPoints.
    List<GoType> resultTypes = new ArrayList<GoType>(getOutputVariableTypes(extractedCode));
    List<GoType> enclosingFunctionResultTypes = GoTypeUtil.getListOfTypesFromTypeList(enclosingFunction.getResultType());
    resultTypes.addAll(enclosingFunctionResultTypes);

    boolean addBoolFlag = !extractedCode.alwaysReturnsNotNilError();
    if (addBoolFlag) {
      resultTypes.add(GoLightType.getBoolType(enclosingFunction));
    }
    template.setupFunctionResult(resultTypes, false);
    template.addTextSegment(" {\n");
    GoFile file = (GoFile)enclosingFunction.getContainingFile();
    List<String> outputVarDefaults = ContainerUtil.map(extractedCode.freeVars.output, v -> defaultValue(v.getGoType(null), file));
    String outputVarDefaultsText = StringUtil.join(outputVarDefaults, ", ");
    // Each return inside is prefixed with default values for the outputs and suffixed with "true"
    // when the flag is used. Example: with output x and enclosing result error, "return err"
    // becomes "return <default of x's type>, err, true".
    List<PsiElement> updatedElements = updateReturnStatements(extractedCode.elements, outputVarDefaultsText, addBoolFlag ? "true" : "");
    template.addTextSegment(extractedElementsText(updatedElements));
    // Falling off the end means no early exit: the outputs are returned as they stand, each
    // enclosing result gets its default value, and the flag is false.
    template.addTextSegment("\nreturn ");
    List<String> additionalReturnValues = new ArrayList<String>();
    extractedCode.freeVars.output.forEach(v -> additionalReturnValues.add(v.getText()));
    enclosingFunctionResultTypes.forEach(t -> additionalReturnValues.add(defaultValue(t, file)));
    if (addBoolFlag) additionalReturnValues.add("false");
    template.addTextSegment(StringUtil.join(additionalReturnValues, ", "));
    template.addTextSegment("\n}");
  }

  @NotNull
  private static String defaultValue(@Nullable GoType type, @NotNull GoFile file) {
    if (type == null) {
      return "nil";
    }
    String zeroValueText = GoZeroValue.getText(type, "");
    return !zeroValueText.isEmpty() ? zeroValueText : GoRefactoringUtil.getTypeTextWithImports(file, type).typeText + "{}";
  }

  @NotNull
  private static List<PsiElement> updateReturnStatements(@NotNull List<? extends PsiElement> elements,
                                                         @NotNull String prependedReturnValues,
                                                         @NotNull String appendedReturnValues) {
    if (elements.isEmpty()) {
      return Collections.emptyList();
    }

    // Returns are rewritten on copies, so the selected PSI in the file is left as it is. The
    // copies supply the body text.
    List<PsiElement> copies = ContainerUtil.map(elements, element -> element.copy());
    // Returns inside function literals belong to the literal and are not changed.
    List<GoReturnStatement> returns = GoPsiTreeUtil.goTraverser().withRoots(copies).forceIgnore(GoFunctionLit.class::isInstance)
                                                   .filter(GoReturnStatement.class).toList();

    // The replacements run inside a command and a write action, as PSI modification requires.
    writeCommand(elements.get(0).getProject(), () -> returns.forEach(r -> r.replace(addReturnValues(r,
                                                                                                   prependedReturnValues,
                                                                                                   appendedReturnValues))));
    return copies;
  }

  private static void writeCommand(@NotNull Project project, @NotNull Runnable runnable) {
    CommandProcessor.getInstance().executeCommand(project,
                                                  () -> ApplicationManager.getApplication().runWriteAction(runnable),
                                                  GoBundle.message("go.refactoring.introduce.write.command"), null);
  }

  @NotNull
  private static GoReturnStatement addReturnValues(@NotNull GoReturnStatement returnStatement,
                                                  @NotNull String prependedValues,
                                                  @NotNull String appendedValues) {
    List<String> returnValues = new ArrayList<String>();
    // Empty strings are skipped so that no stray commas appear. Example: prepended "0", original
    // "a, err" and appended "true" give "return 0, a, err, true", while a bare return becomes
    // "return 0, true".
    if (!prependedValues.isEmpty()) {
      returnValues.add(prependedValues);
    }
    returnValues.addAll(ContainerUtil.map(returnStatement.getExpressionList(), element -> element.getText()));
    if (!appendedValues.isEmpty()) {
      returnValues.add(appendedValues);
    }

    return GoElementFactory.createReturnStatement(returnStatement.getProject(), StringUtil.join(returnValues, ", "));
  }

  @NotNull
  private static List<? extends PsiElement> findElementsToExtract(@NotNull PsiFile file, @NotNull Editor editor) {
    if (!(file instanceof GoFile)) {
      return Collections.emptyList();
    }

    SelectionModel selection = editor.getSelectionModel();
    // With no selection, the candidates are the expression at the caret and the enclosing
    // expressions that collectExtractableExpressions yields, filtered by isExtractableExpression.
    if (!selection.hasSelection()) {
      GoExpression expression = GoRefactoringUtil.findExpressionAtOffset(file, editor.getCaretModel().getOffset());
      return ContainerUtil.filter(GoRefactoringUtil.collectExtractableExpressions(expression), element -> isExtractableExpression(element));
    }

    int startOffset = selection.getSelectionStart();
    int endOffset = selection.getSelectionEnd();
    // With a selection, the statements or other elements lying fully at the top level of the range
    // are collected.
    List<PsiElement> elements = GoPsiTreeUtil.getTopLevelElementsInRange(file, startOffset, endOffset);

    // A lone simple statement whose left-hand list holds exactly one expression is extracted as
    // that expression, so that its value can be returned.
    GoExpression expression = findSingleLeftExpressionOfSimpleStatement(elements);
    if (expression != null) {
      return Collections.<PsiElement>singletonList(expression);
    }

    if (!elements.isEmpty()) {
      // A selection containing an else branch is rejected, since the branch cannot be moved
      // without its if.
      return ContainerUtil.findInstance(elements, GoElseStatement.class) == null
                              ? new ArrayList<PsiElement>(elements)
                              : Collections.emptyList();
    }

    // When no whole element fits, the expression exactly covered by the selection is tried
    // instead.
    GoExpression singleExpression = GoRefactoringUtil.findExpressionInSelection(file, startOffset, endOffset);
    return isExtractableExpression(singleExpression)
                            ? Collections.<PsiElement>singletonList(singleExpression)
                            : Collections.emptyList();
  }

  private static boolean isExtractableExpression(@Nullable GoExpression e) {
    if (e == null) return false;
    // A reference that is written, such as an assignment target, cannot be replaced by a call.
    if (e instanceof GoReferenceExpression && ((GoReferenceExpression)e).getReadWriteAccess() != ReadWriteAccessDetector.Access.Read) {
      return false;
    }
    // Accepted when the expression stands as its own statement, sits on a left-hand list, or
    // produces at least one result.
    return e.getParent() instanceof GoStatement ||
           e.getParent() instanceof GoLeftHandExprList ||
           GoInspectionUtil.getExpressionResultCount(e) >= 1;
  }

  @Nullable
  private static GoExpression findSingleLeftExpressionOfSimpleStatement(@NotNull List<? extends PsiElement> elements) {
    if (elements.size() != 1) return null;
    GoSimpleStatement simpleStatement = ObjectUtils.tryCast(elements.get(0), GoSimpleStatement.class);
    GoLeftHandExprList leftList = simpleStatement != null ? simpleStatement.getLeftHandExprList() : null;
    List<GoExpression> list = leftList != null ? leftList.getExpressionList() : null;
    return list != null && list.size() == 1 ? list.get(0) : null;
  }

  @Nls
  @NotNull
  private static String getErrorMessage(@NotNull Set<PsiElement> errorElements) {
    // The first recognised error element decides the message. An empty result makes showError fall
    // back to its generic text.
    for (PsiElement element : errorElements) {
      if (element instanceof GoContinueStatement) {
        return GoBundle.message("go.refactoring.introduce.continue.statement.interrupts.execution.flow.error.message");
      }
      if (element instanceof GoLabelRef) {
        return GoBundle.message("go.refactoring.introduce.label.reference.interrupts.execution.flow.error.message");
      }
      if (element instanceof GoLabelDefinition) {
        return GoBundle.message("go.refactoring.introduce.label.definition.selected.with.all.references.error.message");
      }
    }
    return "";
  }

  private static void showError(@NotNull Project project, @Nullable Editor editor, @Nullable @Nls String message) {
    // A null or empty message is replaced by the generic "cannot perform refactoring" text.
    message = StringUtil.defaultIfEmpty(message, RefactoringBundle.message("cannot.perform.refactoring"));
    CommonRefactoringUtil.showErrorHint(project, editor, message, GoBundle.message("go.refactoring.introduce.extract.method.or.function.title"), "");
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    // only the editor-based invocation is supported
  }

  /**
   * Non-empty selection plus its free variables, optional named receiver and the enclosing
   * function's parameters. The returns found in it are cached on first use.
   */
  private static class ExtractedCode {
    @NotNull List<? extends PsiElement> elements;
    @NotNull GoFreeVarsUtil.FreeVars freeVars;
    @Nullable GoReceiver receiver;
    /**
     * Filled on the first call to getReturns and reused, since the elements do not change
     * afterwards.
     */
    @Nullable private List<GoReturnStatement> cachedReturns;
    @Nullable private final List<GoParamDefinition> originalFuncParams;

    /**
     * @param receiver is null for functions
     */
    ExtractedCode(@NotNull List<? extends PsiElement> elements,
                  @NotNull GoFreeVarsUtil.FreeVars freeVars,
                  @Nullable GoReceiver receiver,
                  @Nullable List<GoParamDefinition> originalFuncParams) {
      if (elements.isEmpty()) {
        throw new IllegalArgumentException("Extracted code cannot be empty");
      }
      if (receiver != null && receiver.getIdentifier() == null) {
        throw new IllegalArgumentException("Receiver for extracted method should have name");
      }
      this.elements = elements;
      this.freeVars = freeVars;
      this.receiver = receiver;
      this.originalFuncParams = originalFuncParams;
    }

    @NotNull
    Set<GoNamedElement> getArguments() {
      // The receiver is reached through the method receiver, so it is dropped from the parameters.
      Set<GoNamedElement> inputs = new LinkedHashSet<GoNamedElement>(freeVars.input);
      inputs.remove(receiver);

      LinkedHashSet<GoNamedElement> result = new LinkedHashSet<GoNamedElement>();
      if (originalFuncParams != null) {
        // Inputs that match a leading run of the original parameters keep that order, and the rest
        // follow in free-variable order. Example: original (a, b, c) and inputs {c, x, a} match a,
        // stop at b, and give (a, c, x).
        for (GoParamDefinition originalParam : originalFuncParams) {
          if (inputs.remove(originalParam)) {
            result.add(originalParam);
          }
          else {
            break;
          }
        }
      }
      result.addAll(inputs);

      return result;
    }

    @NotNull
    PsiElement getFirstExtractedElement() {
      return Objects.requireNonNull(ContainerUtil.getFirstItem(elements));
    }

    @NotNull
    PsiElement getLastExtractedElement() {
      return Objects.requireNonNull(ContainerUtil.getLastItem(elements));
    }

    @NotNull
    List<GoReturnStatement> getReturns() {
      if (cachedReturns == null) {
        // Returns inside function literals are ignored, because they do not leave the enclosing
        // function.
        cachedReturns = GoPsiTreeUtil.goTraverser().withRoots(elements).forceIgnore(GoFunctionLit.class::isInstance).filter(GoReturnStatement.class).toList();
      }
      return cachedReturns;
    }

    boolean normalExecutionAlwaysLeadsToReturn() {
      // Requires at least one return, plus either a final return statement or a selection that
      // runs to the end of the enclosing function.
      return !getReturns().isEmpty() && (getLastExtractedElement() instanceof GoReturnStatement || endsEnclosingFunction());
    }

    boolean enclosingFunctionHasReturnValues() {
      GoResult result = getEnclosingFunction().getResult();
      return result != null && !result.isVoid();
    }

    boolean endsEnclosingFunction() {
      // Compares the last element with the last statement of the nearest enclosing function
      // declaration or literal.
      return getLastExtractedElement() == getLastStatement(getEnclosingFunction());
    }

    boolean alwaysReturnsNotNilError() {
      List<GoType> enclosingFunctionReturnTypes = GoTypeUtil.getListOfTypesFromTypeList(getEnclosingFunction().getResultType());
      GoType lastType = ContainerUtil.getLastItem(enclosingFunctionReturnTypes);
      // Only applies when the enclosing function's last result is an error type. Every return must
      // then be shown to carry a non-nil error, and an empty set of returns gives false.
      if (lastType == null || !GoTypeUtil.isError(lastType, lastType)) return false;
      List<GoReturnStatement> returns = getReturns();
      return !returns.isEmpty() && returns.stream().allMatch(ExtractedCode::returnsNotNilError);
    }

    @NotNull
    GoSignatureOwner getEnclosingFunction() {
      // Stops at the nearest function literal, whereas the receiver lookup in extract goes on to
      // the method declaration.
      GoSignatureOwner enclosingFunction = PsiTreeUtil.getParentOfType(getFirstExtractedElement(), GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
      assert enclosingFunction != null : "Extracted code must be located inside some function";
      return enclosingFunction;
    }

    @Nullable
    static GoStatement getLastStatement(@NotNull GoSignatureOwner enclosingFunction) {
      // The function was found as an ancestor of the extracted code, so its body exists.
      GoBlock block = Objects.requireNonNull(enclosingFunction.getBlockIfExists());
      //noinspection ConstantConditions
      return ContainerUtil.getLastItem(block.getStatementList());
    }

    static boolean returnsNotNilError(@NotNull GoReturnStatement returnStatement) {
      // A bare return has no last expression and counts as not proven.
      GoExpression lastExpression = ContainerUtil.getLastItem(returnStatement.getExpressionList());
      if (lastExpression == null) return false;
      GoNilness nilness = GoNilnessFunction.getExpressionNilness(lastExpression);
      // Nilness analysis may prove the value non-nil outright. Otherwise the return must be a
      // variable reference guarded by a direct if check, as in "if err != nil { return nil, err
      // }".
      if (nilness == GoNilness.NOT_NIL) return true;
      GoReferenceExpression ref = ObjectUtils.tryCast(lastExpression.unwrapParentheses(), GoReferenceExpression.class);
      GoNamedElement varDefinition = GoDataFlowUtil.findVarDefinition(ref);
      if (varDefinition == null) return false;
      GoBlock parentBlock = ObjectUtils.tryCast(returnStatement.getParent(), GoBlock.class);
      // The return must sit directly in the if's own block. Returns nested deeper are not
      // accepted.
      GoIfStatement parentIfStatement = parentBlock != null ? ObjectUtils.tryCast(parentBlock.getParent(), GoIfStatement.class) : null;
      GoExpression condition = parentIfStatement != null ? parentIfStatement.getCondition() : null;
      GoConditionalExpr conditionalExpression = ObjectUtils.tryCast(condition, GoConditionalExpr.class);
      // The condition must test this same variable against nil, and nothing in between may change
      // it.
      return GoDataFlowUtil.findVarNotEqNil(conditionalExpression) == varDefinition
             && cannotChangeInsideBlock(varDefinition, ref, Objects.requireNonNull(parentIfStatement.getBlock()));
    }

    static boolean cannotChangeInsideBlock(@NotNull GoNamedElement varDefinition,
                                           @NotNull GoReferenceExpression ref,
                                           @NotNull GoBlock block) {
      // Package-level variables are never accepted, and neither is a variable too costly to
      // search.
      if (GoPsiUtil.isTopLevelDeclaration(varDefinition)) return false;
      if (!GoInspectionUtil.isCheapEnoughToSearch(varDefinition)) return false;
      Query<PsiReference> searchQuery = ReferencesSearch.search(varDefinition, varDefinition.getUseScope());
      List<PsiElement> usages = ContainerUtil.map(searchQuery, reference -> reference.getElement());
      // The range runs from the variable's definition to the returned reference. Taking its
      // address there, or capturing it in a function literal there, rules it out, as does
      // assigning it inside the if block.
      TextRange definitionToUsageRange = TextRange.create(varDefinition.getTextRange().getStartOffset(), ref.getTextRange().getEndOffset());
      return !GoExpressionEvaluator.hasTakeAddressOperationInRange(usages, definitionToUsageRange) &&
             !hasReferencesCapturedByFuncLiteralsInRange(varDefinition, usages, definitionToUsageRange) &&
             !GoRefactoringUtil.hasAssignToVarInRange(usages, block.getTextRange());
    }

    static boolean hasReferencesCapturedByFuncLiteralsInRange(@NotNull GoNamedElement varDefinition,
                                                              @NotNull List<PsiElement> usages,
                                                              @NotNull TextRange range) {
      for (PsiElement usage : usages) {
        if (!range.contains(usage.getTextRange())) continue;
        // A usage inside the range that is not in the same function block as the definition means
        // a function literal captured the variable.
        if (usage instanceof GoReferenceExpression && !GoDataFlowUtil.isInSameFunctionBlock((GoReferenceExpression)usage, varDefinition)) return true;
      }
      return false;
    }
  }
}
