/*
 * Implements the change-signature refactoring for Go functions and methods: it finds call sites,
 * references to renamed parameters and, for interface method specs, implementing methods, then
 * reports conflicts and rewrites the code. findUsages produces three kinds of usage: method
 * references, parameter references and inheritors. findConflicts checks names on the primary
 * method and on every inheritor usage. processUsage does all of its rewriting in the
 * before-method-change pass, and processPrimaryMethod then rewrites the declaration itself. New
 * code is built as text by the two appendParameters overloads and the small Function providers,
 * parsed by GoElementFactory, and swapped into the tree.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.GoTypes;
import com.selradex.go.GoGotoUtil;
import com.selradex.go.GoInheritorsSearch;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.util.GoZeroValue;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.light.LightElement;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.intellij.refactoring.changeSignature.ChangeSignatureUsageProcessor;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.refactoring.rename.ResolveSnapshotProvider;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles only GoMethodChangeInfo; every entry point casts the change info first and does nothing
 * useful for other kinds.
 */
public class GoChangeSignatureUsageProcessor implements ChangeSignatureUsageProcessor {
  @Override
  @NotNull
  public UsageInfo[] findUsages(@NotNull ChangeInfo changeInfo) {
    GoMethodChangeInfo info = ObjectUtils.tryCast(changeInfo, GoMethodChangeInfo.class);
    if (info == null) return UsageInfo.EMPTY_ARRAY;

    List<UsageInfo> usages = new ArrayList<>();
    GoNamedSignatureOwner method = info.getMethod();
    // Starts with just the primary method; implementing methods are added below, so the later
    // searches cover the whole family.
    List<GoNamedSignatureOwner> methods = new SmartList<>(method);
    // Only an interface method spec with the implementations option gets its inheritors; each one
    // in a modifiable file joins the search list and is also recorded as a usage, so processUsage
    // later rewrites its declaration.
    if (method instanceof GoMethodSpec && info.isRefactorImplementations()) {
      GoInheritorsSearch.METHOD_INHERITORS_SEARCH.processQuery(GoGotoUtil.param(method), inheritor -> {
        ProgressManager.checkCanceled();
        if (GoChangeSignatureHandler.canBeModified(inheritor.getContainingFile())) {
          methods.add(inheritor);
          usages.add(new GoInheritorUsageInfo(inheritor));
        }
        // Returning true keeps the inheritor search going.
        return true;
      });
    }

    // Call sites matter only when something visible at a call changes; a change that only touches
    // types or parameter names adds no call-site usages.
    if (info.isParameterSetOrOrderChanged() || info.isResultParameterSetOrOrderChanged() || info.isNameChanged()) {
      usages.addAll(findMethodUsages(method, methods));
    }

    // Each method's own parameter list is read by old index, so an inheritor with different
    // parameter names still gets its references renamed to the new name.
    if (info.isParameterNamesChanged()) {
      StreamEx.of(methods)
        .map(GoSignatureOwner::getSignature).nonNull()
        .map(GoSignature::getParameters)
        .map(parameters -> getParameterUsages(parameters, info.getNewParameters())).forEach(usages::addAll);
    }

    if (info.isResultParameterNamesChanged()) {
      StreamEx.of(methods)
        .map(GoSignatureOwner::getSignature).nonNull()
        .map(GoSignature::getResult).nonNull()
        .map(GoResult::getParameters).nonNull()
        .map(resultParameters -> getParameterUsages(resultParameters, info.getNewResultParameters())).forEach(usages::addAll);
    }

    // isAncestor with strict set to false also drops a usage whose element is the skipped location
    // itself.
    GoCompositeElement locationToSkip = info.getLocationToSkip();
    if (locationToSkip != null) {
      return StreamEx.of(usages).remove(usage -> {
        PsiElement element = usage.getElement();
        return element != null && PsiTreeUtil.isAncestor(locationToSkip, element, false);
      }).toArray(UsageInfo.EMPTY_ARRAY);
    }
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /**
   * Runs a word search for the method's current name over the union of all methods' use scopes,
   * resolves the reference at each hit, and keeps those that point at any method in the list.
   * Because it searches by the old name, it must run before the rename is applied.
   */
  public static Collection<? extends UsageInfo> findMethodUsages(@NotNull GoNamedSignatureOwner method,
                                                                 @NotNull List<GoNamedSignatureOwner> methods) {
    Set<GoMethodUsageInfo> usages = new LinkedHashSet<>();
    TextOccurenceProcessor processor = (element, offsetInElement) -> {
      PsiReference reference = element.findReferenceAt(offsetInElement);
      if (reference != null) {
        for (GoNamedSignatureOwner m : methods) {
          if (reference.isReferenceTo(m)) {
            usages.add(new GoMethodUsageInfo(reference));
            // Stops after the first match, so a reference that resolves to several family members
            // is recorded once.
            break;
          }
        }
      }
      return true;
    };
    Project project = method.getProject();
    PsiSearchHelper searchHelper = PsiSearchHelper.getInstance(project);

    // The union covers every method's use scope; a non-empty list always reduces to a scope, so
    // callers must pass at least one method.
    SearchScope usageScope = StreamEx.of(methods)
      .map(searchHelper::getUseScope)
      .reduce(SearchScope::union)
      .orElse(null);
    SearchScope scope = ObjectUtils.notNull(usageScope);
    // The final true makes the search case sensitive, and IN_CODE limits hits to code rather than
    // comments or strings.
    searchHelper.processElementsWithWord(processor, scope, ObjectUtils.notNull(method.getName()), UsageSearchContext.IN_CODE, true);
    return usages;
  }

  /**
   * Looks up the old definition of each renamed parameter by its old index and wraps every
   * reference to it with the new info. For example, if "a, b int" has b renamed to c at old index
   * 1, each use of b becomes a usage that later renames to c.
   */
  @NotNull
  private static List<UsageInfo> getParameterUsages(@NotNull GoParameters oldParameters,
                                                    @NotNull GoParameterInfo[] newParameters) {
    List<UsageInfo> usages = new ArrayList<>();
    for (GoParameterInfo parameter : newParameters) {
      if (parameter.isNameChanged()) {
        GoParamDefinition oldParameter = oldParameters.getDefinitionByIndex(parameter.getOldIndex());
        if (oldParameter != null) {
          ReferencesSearch.search(oldParameter, oldParameter.getUseScope())
            .forEach((Consumer<PsiReference>)reference -> usages.add(new GoParameterUsageInfo(reference, parameter)));
        }
      }
    }
    return usages;
  }

  @NotNull
  @Override
  public MultiMap<PsiElement, String> findConflicts(ChangeInfo changeInfo, Ref<UsageInfo[]> refUsages) {
    GoMethodChangeInfo info = ObjectUtils.tryCast(changeInfo, GoMethodChangeInfo.class);
    if (info == null) return MultiMap.empty();

    MultiMap<PsiElement, String> conflicts = MultiMap.createSet();
    GoNamedSignatureOwner method = info.getMethod();
    findMethodNameConflicts(conflicts, info, method);
    findParameterNameConflicts(conflicts, info, method);

    for (UsageInfo usage : refUsages.get()) {
      if (usage instanceof GoInheritorUsageInfo) {
        GoNamedSignatureOwner inheritor = ObjectUtils.tryCast(usage.getElement(), GoNamedSignatureOwner.class);
        if (inheritor != null) {
          findMethodNameConflicts(conflicts, info, inheritor);
          findParameterNameConflicts(conflicts, info, inheritor);
        }
      }
    }
    return conflicts;
  }

  /**
   * Reports nothing unless the name changes. It then checks for duplicate declarations under the
   * new name and, for plain functions, warns when renaming init (outside the main function) or the
   * main function, since both lose their special role in Go.
   */
  private static void findMethodNameConflicts(@NotNull MultiMap<PsiElement, String> conflicts,
                                              @NotNull GoMethodChangeInfo info,
                                              @NotNull GoNamedSignatureOwner method) {
    if (!info.isNameChanged()) return;
    String name = info.getNewName();
    GoRefactoringUtil.findDuplicateConflicts(method, name, conflicts);
    if (method instanceof GoFunctionDeclaration) {
      String oldName = method.getName();
      if (!GoPsiUtil.isMainFunction(method)) {
        if ("init".equals(oldName)) {
          conflicts.putValue(method, "Function " + CommonRefactoringUtil.htmlEmphasize(oldName) + " will no longer perform initialization");
        }
      }
      else {
        assert oldName != null;
        conflicts.putValue(method, "Function " + CommonRefactoringUtil.htmlEmphasize(oldName) + " will no longer start the application");
      }
    }
  }

  /**
   * Only methods with a body can clash. The map holds non-empty names of parameters and results
   * that are either new (old index -1) or renamed, so an unchanged name is never reported against
   * its own declaration.
   */
  private static void findParameterNameConflicts(@NotNull MultiMap<PsiElement, String> conflicts,
                                                 @NotNull GoMethodChangeInfo info,
                                                 @NotNull GoNamedSignatureOwner method) {
    GoBlock block = method.getBlockIfExists();
    if (block == null) return;

    Map<String, GoParameterInfo> newParameters =
      StreamEx.of(info.getNewParameters())
        .append(info.getNewResultParameters())
        .filter(parameter -> !parameter.getName().isEmpty() && (parameter.getOldIndex() == -1 || parameter.isNameChanged()))
        .toMap(GoParameterInfo::getName, x -> x);

    if (newParameters.isEmpty()) return;

    // report every declaration in the body that would clash with a new or renamed parameter
    new GoDuplicatesSearch.StatementsHolderScopeSearch().processAllElements(block, (name, holder) -> {
      // The message says "Renamed" or "New" depending on the parameter and is attached to the
      // clashing declaration in the body, e.g. adding a parameter err to a body that already
      // declares err.
      GoParameterInfo parameter = newParameters.get(name);
      if (parameter != null) {
        GoNamedElement duplicate = holder.duplicatedElement;
        String message = GoRefactoringUtil.getRedeclareMessage((parameter.isNameChanged() ? "Renamed" : "New") + " parameter",
                                                               ObjectUtils.notNull(name), duplicate);
        conflicts.putValue(duplicate, message);
      }
      // Returning true keeps scanning for further clashes.
      return true;
    });
  }

  /**
   * All rewriting happens in the pass before the method changes, while references and the callee's
   * type still reflect the old signature; the later pass returns true without doing anything.
   */
  @Override
  public boolean processUsage(ChangeInfo changeInfo, UsageInfo usage, boolean beforeMethodChange, UsageInfo[] usages) {
    GoMethodChangeInfo info = ObjectUtils.tryCast(changeInfo, GoMethodChangeInfo.class);
    if (info == null) return false;

    if (!beforeMethodChange) return true;

    PsiElement element = usage.getElement();
    if (element == null) return true;

    // The element is the reference itself; only when its parent is a call are arguments and
    // results rewritten, so a bare method value is only renamed.
    if (usage instanceof GoMethodUsageInfo) {
      GoCallExpr call = ObjectUtils.tryCast(element.getParent(), GoCallExpr.class);
      // A method expression is told by the callee's type, read while the callee still resolves.
      GoParameterInfo[] parameters = call != null && info.isParameterSetOrOrderChanged() ? handleMethodExpression(info, call) : null;
      // The rename touches only the callee reference, so it does not disturb the argument list
      // rewritten below.
      if (info.isNameChanged()) {
        RenameUtil.rename(usage, info.getNewName());
      }
      if (call != null) {
        // Arguments are rebuilt before results, so removeAssignment copies call text that already
        // holds the new arguments.
        if (info.isParameterSetOrOrderChanged()) {
          updateArguments(info, call, parameters);
        }
        // Results are rewritten only when the call is the single right-hand expression of a var
        // spec or assignment. For example, when results change from (int, error) to (error) with
        // old index 1, "x, err := f()" becomes "err := f()", and a new result adds "_" on the
        // left.
        if (info.isResultParameterSetOrOrderChanged()) {
          PsiElement parent = call.getParent();
          GoVarSpec varSpec = ObjectUtils.tryCast(parent, GoVarSpec.class);
          GoAssignmentStatement assignment = ObjectUtils.tryCast(parent, GoAssignmentStatement.class);
          List<GoExpression> expressions =
            varSpec != null ? varSpec.getExpressionList()
                            : assignment != null ? assignment.getExpressionList()
                                                 : Collections.emptyList();
          // With several right-hand expressions, the left-hand names cannot be mapped to the
          // call's results by position, so they are left alone.
          if (expressions.size() == 1) {
            GoParameterInfo[] resultParameters = info.getNewResultParameters();
            // No results remain, so the statement becomes a plain call statement.
            if (resultParameters.length == 0) {
              removeAssignment(info, call);
            }
            else if (varSpec != null) {
              updateVariables(info, varSpec);
            }
            else {
              updateAssignment(info, assignment);
            }
          }
        }
      }
    }
    else if (usage instanceof GoParameterUsageInfo) {
      GoParameterInfo parameter = ((GoParameterUsageInfo)usage).myParameter;
      String name = parameter.getName();
      // An empty new name would produce invalid code, so such parameters keep their old name.
      if (parameter.isNameChanged() && StringUtil.isNotEmpty(name)) {
        RenameUtil.rename(usage, name);
      }
    }
    else if (usage instanceof GoInheritorUsageInfo) {
      // An implementing method's declaration is rewritten by the same steps as the primary method.
      GoNamedSignatureOwner inheritor = ObjectUtils.tryCast(usage.getElement(), GoNamedSignatureOwner.class);
      if (inheritor != null) {
        processPrimaryMethod(info, inheritor);
      }
    }
    return true;
  }

  /**
   * Builds a whole call "name(args)" only so that the factory can parse it, then swaps in just the
   * argument list, leaving the callee untouched. For example, "f(a, b)" with new parameters [old
   * 1, old 0, new x] becomes "(b, a, <default of x>)". A trailing comma before the closing
   * parenthesis is kept.
   */
  private static void updateArguments(@NotNull GoMethodChangeInfo info, @NotNull GoCallExpr call, @NotNull GoParameterInfo[] parameters) {
    StringBuilder builder = new StringBuilder(info.getNewName()).append('(');
    GoArgumentList arguments = call.getArgumentList();
    List<GoExpression> expressions = arguments.getExpressionList();
    boolean preserveTrailingComma = GoMethodDescriptor.hasTrailingComma(arguments.getRparen());
    appendParameters(builder, parameters, expressions, new DefaultValueTextProvider(call, false), preserveTrailingComma);
    builder.append(')');
    GoCallExpr newCall = GoElementFactory.createCallExpression(info.getProject(), builder.toString());
    arguments.replace(ObjectUtils.notNull(newCall).getArgumentList());
  }

  /**
   * When the call goes through a method expression, the receiver is passed as an extra first
   * argument. The receiver's type is prepended as a parameter at position 0, so that argument
   * stays first and the real parameters map one slot further along.
   */
  private static GoParameterInfo[] handleMethodExpression(@NotNull GoMethodChangeInfo info, @NotNull GoCallExpr call) {
    GoType methodExpressionType = getMethodExpressionType(call, ObjectUtils.notNull(info.getMethod().getSignature()));
    if (methodExpressionType == null) {
      return info.getNewParameters();
    }
    return prependWithParameter(info.getNewParameters(), new GoParameterInfo(0, methodExpressionType, false));
  }

  @Nullable
  public static GoType getMethodExpressionType(@NotNull GoCallExpr call, @NotNull GoSignature methodSignature) {
    GoType type = call.getExpression().getGoUnderlyingType(null);
    GoSignature typeSignature = ObjectUtils.doIfCast(type, GoFunctionType.class, functionType -> functionType.getSignature());
    if (typeSignature != null) {
      List<GoParameterDeclaration> declarations = typeSignature.getParameters().getParameterDeclarationList();
      GoParameterDeclaration firstDeclaration = ContainerUtil.getFirstItem(declarations);
      if (firstDeclaration != null && declarations.size() != methodSignature.getParameters().getParameterDeclarationList().size()) {
        return firstDeclaration.getType();
      }
    }
    return null;
  }

  @NotNull
  private static GoParameterInfo[] prependWithParameter(@NotNull GoParameterInfo[] parameters, @NotNull GoParameterInfo parameter) {
    // ArrayUtil.prepend returns a new array; the loop starts at 1 so the prepended receiver keeps
    // old index 0. For example, [old 0, old 1] becomes [receiver 0, old 1, old 2].
    parameters = ArrayUtil.prepend(parameter, parameters);
    for (int i = 1; i < parameters.length; i++) {
      parameters[i] = GoParameterInfo.incrementOldIndex(parameters[i]);
    }
    return parameters;
  }

  /**
   * Parses the call text as an expression, takes the statement the factory wraps it in, and
   * replaces the enclosing statement of the original call, so "x := f()" becomes "f()".
   */
  private static void removeAssignment(@NotNull GoMethodChangeInfo info, @NotNull GoCallExpr call) {
    GoExpression newExpression = GoElementFactory.createExpression(info.getProject(), call.getText());
    GoStatement newStatement = ObjectUtils.notNull(PsiTreeUtil.getParentOfType(newExpression, GoStatement.class));
    ObjectUtils.notNull(PsiTreeUtil.getParentOfType(call, GoStatement.class)).replace(newStatement);
  }

  /**
   * Builds the new left-hand names from the old variable definitions by old index, with "_" for
   * new results, parses them as a var declaration, and copies only the names across.
   */
  private static void updateVariables(@NotNull GoMethodChangeInfo info,
                                      @NotNull GoVarSpec oldVarSpec) {
    StringBuilder builder = new StringBuilder();
    List<GoVarDefinition> variables = oldVarSpec.getVarDefinitionList();
    appendParameters(builder, info.getNewResultParameters(), variables, parameter -> "_", false);
    GoVarDeclaration newDeclaration = GoElementFactory.createVarDeclaration(info.getProject(), builder.toString());
    GoVarSpec newVarSpec = ObjectUtils.notNull(ContainerUtil.getFirstItem(newDeclaration.getSpecList()));
    // A short declaration ends its names at ":=", and a regular var spec at "=", which is expected
    // to exist here because the spec has an initializer.
    PsiElement oldAssign = oldVarSpec instanceof GoShortVarDeclaration ? ((GoShortVarDeclaration)oldVarSpec).getVarAssign()
                                                                       : ObjectUtils.notNull(oldVarSpec.getAssign());
    // Everything before the assign token is deleted first, and the new names are then inserted
    // before it, so the operator and the right-hand call stay in place.
    oldVarSpec.deleteChildRange(oldVarSpec.getFirstChild(), oldAssign.getPrevSibling());
    oldVarSpec.addRangeBefore(newVarSpec.getFirstChild(), newVarSpec.getLastChild(), oldAssign);
  }

  /**
   * Same mapping as for var specs; "a()" is only a right-hand side to make the text parse, and
   * only the new left-hand list is taken from the result.
   */
  private static void updateAssignment(@NotNull GoMethodChangeInfo info,
                                       @NotNull GoAssignmentStatement assignment) {
    StringBuilder builder = new StringBuilder();
    List<GoExpression> variables = assignment.getLeftHandExprList().getExpressionList();
    appendParameters(builder, info.getNewResultParameters(), variables, parameter -> "_", false);
    GoAssignmentStatement newAssignment = GoElementFactory.createAssignmentStatement(info.getProject(), builder.toString(), "a()");
    assignment.getLeftHandExprList().replace(newAssignment.getLeftHandExprList());
  }

  /**
   * Maps each new parameter onto the old expressions by its old index. A new non-variadic
   * parameter gets its default text, while a new variadic one needs no argument. An old index past
   * the end is skipped, e.g. an old variadic parameter that was passed nothing.
   */
  private static void appendParameters(@NotNull StringBuilder builder,
                                       @NotNull GoParameterInfo[] parameters,
                                       @NotNull List<? extends PsiElement> expressions,
                                       @NotNull Function<GoParameterInfo, String> defaultValueProvider,
                                       boolean preserveTrailingComma) {
    for (GoParameterInfo parameter : parameters) {
      int oldIndex = parameter.getOldIndex();
      if (oldIndex == -1) {
        if (!parameter.isVariadic()) {
          builder.append(defaultValueProvider.fun(parameter)).append(", ");
        }
      }
      else {
        if (expressions.size() > oldIndex) {
          PsiElement expression = expressions.get(oldIndex);
          builder.append(expression.getText()).append(", ");
          // A variadic parameter takes all remaining arguments. For example, for "(a, b, c)" with
          // a variadic parameter at old index 1, the output is "a, b, c". For "(a, xs...)", the
          // comma after xs is trimmed and "..." is added, giving "a, xs...".
          if (parameter.isVariadic()) {
            PsiElement element = PsiTreeUtil.skipWhitespacesAndCommentsForward(expression);
            if (PsiUtilCore.getElementType(element) == GoTypes.TRIPLE_DOT) {
              trimCommaAndSpace(builder, false);
              builder.append("..., ");
            }
            else {
              for (int i = oldIndex + 1; i < expressions.size(); i++) {
                builder.append(expressions.get(i).getText()).append(", ");
              }
            }
          }
        }
      }
    }
    // Each entry ends with ", ", so the final separator is trimmed once here; with no parameters
    // the builder is left untouched.
    if (parameters.length > 0) {
      trimCommaAndSpace(builder, preserveTrailingComma);
    }
  }

  @Override
  public boolean processPrimaryMethod(ChangeInfo changeInfo) {
    GoMethodChangeInfo info = ObjectUtils.tryCast(changeInfo, GoMethodChangeInfo.class);
    if (info == null) return false;

    processPrimaryMethod(info, info.getMethod());
    return true;
  }

  /**
   * Steps run in this order: rename, add a missing final return, rewrite returns, and replace the
   * signature. Return rewriting reads the old result list (see isNakedReturn), so the signature
   * must be replaced last.
   */
  private static void processPrimaryMethod(@NotNull GoMethodChangeInfo info,
                                           @NotNull GoNamedSignatureOwner method) {
    if (info.isNameChanged()) {
      method.setName(info.getNewName());
    }
    GoSignature signature = ObjectUtils.notNull(method.getSignature());

    if (info.isResultParameterSetOrOrderChanged()) {
      GoResult result = signature.getResult();
      // A function that had no results but now gets some needs a final return; a bare return is
      // added before the closing brace, and the pass below fills it in, e.g. with the zero value
      // for a new int result.
      if (result == null || isEmpty(result)) {
        GoBlock block = method.getBlockIfExists();
        if (block != null) {
          PsiElement rBrace = block.getRbrace();
          if (rBrace != null && !(PsiTreeUtil.skipWhitespacesAndCommentsBackward(rBrace) instanceof GoReturnStatement)) {
            block.addBefore(GoElementFactory.createReturnStatement(info.getProject(), ""), rBrace);
          }
        }
      }
    }

    if (info.isResultParameterTypesChanged() || info.isResultParameterSetOrOrderChanged()) {
      DefaultValueTextProvider defaultValueTextProvider = new DefaultValueTextProvider(method, true);
      // Function literals are skipped because their return statements belong to the literal, not
      // to this method.
      GoPsiTreeUtil.goTraverser().withRoot(method)
        .forceIgnore(GoFunctionLit.class::isInstance)
        .filter(GoReturnStatement.class)
        .forEach(oldReturn -> {
          if (PsiTreeUtil.isAncestor(info.getLocationToSkip(), oldReturn, false)) return;
          List<GoExpression> expressions = oldReturn.getExpressionList();
          // A naked return with named results, a recursive call, or a single multi-value call is
          // left as it is, since its values cannot be mapped to results by position.
          if (isNakedReturn(expressions, method) ||
              multiReturnOrRecursiveCall(expressions, method)) return;
          StringBuilder builder1 = new StringBuilder();
          GoParameterInfo[] resultParameters1 = info.getNewResultParameters();
          // Existing return values are reordered by old index; new results get an explicit
          // default, the result's own name, or a zero value.
          appendParameters(builder1, resultParameters1, expressions, defaultValueTextProvider, false);
          oldReturn.replace(GoElementFactory.createReturnStatement(info.getProject(), builder1.toString()));
        });
    }

    if (info.isAnyParameterChanged()) {
      // For the primary method, names are taken from the change info as given; for an inheritor,
      // NameProvider keeps or generates names to fit that method's own lists.
      boolean inheritor = info.getMethod() != method;
      boolean reuseTypes = info.isReuseTypes();
      // Shared by the parameter and result name providers, so names generated for both lists stay
      // unique across the whole signature.
      Set<String> namesToExclude = new HashSet<>();
      TypeTextProvider typeTextProvider = new TypeTextProvider(method);
      StringBuilder params = new StringBuilder();
      Function<GoParameterInfo, String> nameProvider = new NameProvider(inheritor, method, signature.getParameters(), namesToExclude);
      appendParameters(params, info.getNewParameters(), nameProvider, typeTextProvider, info.hasParameterTrailingComma(), reuseTypes);

      StringBuilder result = new StringBuilder();
      GoParameters resultParams = ObjectUtils.doIfNotNull(signature.getResult(), result0 -> result0.getParameters());
      NameProvider resultNameProvider = new NameProvider(inheritor, method, resultParams, namesToExclude);
      GoParameterInfo[] resultParameters = info.getNewResultParameters();
      GoParameterInfo onlyResultParameter = ContainerUtil.getOnlyItem(Arrays.asList(resultParameters));
      // A single unnamed result is written as just its type text, skipping the result
      // trailing-comma flag and type reuse.
      if (onlyResultParameter != null && StringUtil.isEmpty(resultNameProvider.fun(onlyResultParameter))) {
        result.append(typeTextProvider.fun(onlyResultParameter));
      }
      else {
        appendParameters(result, resultParameters, resultNameProvider, typeTextProvider, info.hasResultParameterTrailingComma(), reuseTypes);
      }
      GoSignature newSignature = GoElementFactory.createFunctionSignatureFromText(info.getProject(), params.toString(), result.toString());
      signature.replace(newSignature);
    }
  }

  /**
   * True for a result that has no single type and no parameter declarations, such as an empty
   * "()".
   */
  private static boolean isEmpty(@NotNull GoResult result) {
    if (result.getType() == null) {
      GoParameters parameters = result.getParameters();
      return parameters == null || parameters.getParameterDeclarationList().isEmpty();
    }
    return false;
  }

  /**
   * A bare return counts as naked only when the old result list has named definitions; a bare
   * return without named results is rewritten.
   */
  private static boolean isNakedReturn(@NotNull List<GoExpression> expressions, @NotNull GoNamedSignatureOwner method) {
    if (expressions.size() != 0) return false;
    GoParameters parameters = ObjectUtils.doIfNotNull(method.getResult(), result0 -> result0.getParameters());
    return parameters != null && parameters.getDefinitionList().size() > 0;
  }

  /**
   * True when the only returned expression is a call that resolves to this method (e.g. "return
   * f(x)" inside f) or has an underlying type listing more than one type.
   */
  private static boolean multiReturnOrRecursiveCall(@NotNull List<GoExpression> expressions, @NotNull GoNamedSignatureOwner method) {
    GoExpression expression = ContainerUtil.getOnlyItem(expressions);
    if (expression == null) return false;

    GoExpression call = ObjectUtils.doIfCast(expression, GoCallExpr.class, callExpr -> callExpr.getExpression());
    PsiReference reference = ObjectUtils.doIfNotNull(call, element -> element.getReference());
    if (reference != null && reference.resolve() == method) return true;

    GoType type = expression.getGoUnderlyingType(null);
    return GoTypeUtil.getListOfTypesFromTypeList(type).size() > 1;
  }

  /**
   * Turns each parameter into a name, type and variadic triple, then writes "name type" pairs
   * separated by ", ". With reuseTypes, "a int, b int" is written as "a, b int", because a's type
   * is dropped when it matches b's. An unnamed entry is written as its type alone.
   */
  static void appendParameters(@NotNull StringBuilder builder,
                               @NotNull GoParameterInfo[] parameters,
                               @NotNull Function<? super GoParameterInfo, String> nameProvider,
                               @NotNull Function<? super GoParameterInfo, String> typeProvider,
                               boolean preserveTrailingComma,
                               boolean reuseTypes) {
    List<NameTypeVariadic> mappedParameters = StreamEx.of(parameters)
      .map(parameter -> new NameTypeVariadic(nameProvider.fun(parameter), typeProvider.fun(parameter), parameter.isVariadic()))
      .toList();
    for (int i = 0; i < mappedParameters.size(); i++) {
      NameTypeVariadic parameter = mappedParameters.get(i);
      String name = parameter.name;
      // The last entry has no successor, so getOrElse supplies null and its type is always
      // written.
      String typeText = tryReusingType(reuseTypes, parameter, ContainerUtil.getOrElse(mappedParameters, i + 1, null));
      if (StringUtil.isNotEmpty(name)) {
        builder.append(name);
        if (StringUtil.isNotEmpty(typeText)) {
          builder.append(' ');
        }
      }
      if (StringUtil.isNotEmpty(typeText)) {
        builder.append(typeText);
      }
      builder.append(", ");
    }
    if (parameters.length > 0) {
      trimCommaAndSpace(builder, preserveTrailingComma);
    }
  }

  @NotNull
  private static String tryReusingType(boolean reuseTypes,
                                       @NotNull NameTypeVariadic curr,
                                       @Nullable NameTypeVariadic next) {
    return reuseTypes && canReuseType(curr, next) ? "" : curr.type;
  }

  /**
   * Type sharing needs a name on the current entry, a following entry, a non-variadic follower and
   * equal type text; unnamed Go parameters cannot be grouped this way.
   */
  public static boolean canReuseType(@NotNull NameTypeVariadic curr, @Nullable NameTypeVariadic next) {
    return StringUtil.isNotEmpty(curr.name) && next != null && !next.variadic && curr.type.equals(next.type);
  }

  /**
   * Removes one trailing space and, unless it is preserved, one trailing comma: "a, b, " becomes
   * "a, b" or "a, b,".
   */
  static void trimCommaAndSpace(StringBuilder builder, boolean preserveTrailingComma) {
    StringUtil.trimEnd(builder, " ");
    if (!preserveTrailingComma) {
      StringUtil.trimEnd(builder, ",");
    }
  }

  @Override
  public boolean shouldPreviewUsages(ChangeInfo changeInfo, UsageInfo[] usages) {
    // Non-Go change info has no project here, so the preview is not forced for it.
    Project project = ObjectUtils.doIfCast(changeInfo, GoMethodChangeInfo.class, info -> info.getProject());
    return project != null && UsageViewUtil.reportNonRegularUsages(usages, project);
  }

  @Override
  public boolean setupDefaultValues(ChangeInfo changeInfo, Ref<UsageInfo[]> refUsages, Project project) {
    // No defaults are prepared here; returning true lets the refactoring continue.
    return true;
  }

  @Override
  public void registerConflictResolvers(List<ResolveSnapshotProvider.ResolveSnapshot> snapshots,
                                        @NotNull ResolveSnapshotProvider resolveSnapshotProvider,
                                        UsageInfo[] usages,
                                        ChangeInfo changeInfo) {
  }

  /**
   * Light elements, or a context that is not a Go file, fall back to the element's raw text;
   * otherwise the text is produced against the target file.
   */
  private static String convertToText(@NotNull PsiElement element, @Nullable GoFile context) {
    if (context == null || element instanceof LightElement) {
      return element.getText();
    }
    return GoRefactoringUtil.convertToTextImportingReferences(element, context, Collections.emptyList());
  }

  /**
   * Carries the new parameter info so processUsage knows the name to rename to.
   */
  private static class GoParameterUsageInfo extends UsageInfo {
    private final GoParameterInfo myParameter;

    private GoParameterUsageInfo(@NotNull PsiReference reference, @NotNull GoParameterInfo parameter) {
      super(reference);
      myParameter = parameter;
    }
  }

  /**
   * Marks a reference to the method or one of its inheritors found by the word search.
   */
  private static class GoMethodUsageInfo extends UsageInfo {
    private GoMethodUsageInfo(@NotNull PsiReference reference) {
      super(reference);
    }
  }

  /**
   * Wraps the implementing method itself rather than a reference to it.
   */
  static class GoInheritorUsageInfo extends UsageInfo {
    private GoInheritorUsageInfo(@NotNull GoNamedSignatureOwner inheritor) {
      super(inheritor);
    }
  }

  /**
   * For the primary method, the name comes from the change info. For an inheritor whose list is
   * named, it tries the new name, then the inheritor's existing name at the old index, then a name
   * generated from the type; an unnamed list stays unnamed, because Go does not mix named and
   * unnamed parameters.
   */
  private static class NameProvider implements Function<GoParameterInfo, String> {
    private final boolean myInheritor;
    private final GoNamedSignatureOwner myMethod;
    private final GoParameters myParameters;
    private final boolean myNamed;
    /**
     * Shared and mutated across providers so that generated names are not repeated.
     */
    private final Set<String> myNamesToExclude;

    private NameProvider(boolean inheritor,
                         @NotNull GoNamedSignatureOwner method,
                         @Nullable GoParameters parameters,
                         @NotNull Set<String> namesToExclude) {
      myInheritor = inheritor;
      myMethod = method;
      myParameters = parameters;
      // A list counts as named only if it exists and has at least one definition.
      myNamed = parameters != null && !parameters.getDefinitionList().isEmpty();
      myNamesToExclude = namesToExclude;
    }

    @Override
    @NotNull
    public String fun(@NotNull GoParameterInfo parameter) {
      if (!myInheritor) return parameter.getName();
      if (myNamed) {
        String name = parameter.getName();
        if (StringUtil.isNotEmpty(name)) return name;
        name = getExistingName(parameter.getOldIndex());
        if (StringUtil.isNotEmpty(name)) return name;
        name = generateUniqueName(parameter.getType());
        if (StringUtil.isNotEmpty(name)) return name;
      }
      return "";
    }

    @Nullable
    private String getExistingName(int index) {
      return ObjectUtils.doIfNotNull(myParameters.getDefinitionByIndex(index), item -> item.getName());
    }

    /**
     * Excludes names already generated plus names visible at the start of the body, asks for
     * suggestions for the type through a fake type owner, and records the chosen name so that
     * later parameters skip it.
     */
    @Nullable
    private String generateUniqueName(@Nullable GoType type) {
      if (type == null) return null;

      Set<String> namesToExclude = new HashSet<>(myNamesToExclude);
      GoBlock block = myMethod.getBlockIfExists();
      if (block != null) {
        namesToExclude.addAll(GoNameSuggestionProvider.getNamesInContext(block.getFirstChild()));
      }
      // myParameters is not null here, because this path is reached only when myNamed is true,
      // which requires it.
      GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(myParameters.getManager(), type, myParameters.getContainingFile());
      String name = ContainerUtil.getFirstItem(GoNameSuggestionProvider.getSuggestedNames(typeOwner, myParameters,
                                                                                          new GoNameSuggestionProvider.Settings(namesToExclude)));
      if (StringUtil.isNotEmpty(name)) {
        myNamesToExclude.add(name);
        return name;
      }
      return null;
    }
  }

  private static class TypeTextProvider implements Function<GoParameterInfo, String> {
    private final GoFile myContext;

    private TypeTextProvider(@NotNull PsiElement context) {
      myContext = ObjectUtils.tryCast(context.getContainingFile(), GoFile.class);
    }

    @Override
    @NotNull
    public String fun(@NotNull GoParameterInfo parameter) {
      GoType type = parameter.getType();
      // A variadic type gets the "..." prefix; a missing type yields an empty string, so only the
      // name is written.
      return (parameter.isVariadic() ? "..." : "") + (type != null ? convertToText(type, myContext) : "");
    }
  }

  private static class DefaultValueTextProvider implements Function<GoParameterInfo, String> {
    private final GoFile myContext;
    private final boolean myInResult;

    private DefaultValueTextProvider(@NotNull PsiElement context, boolean inResult) {
      myContext = ObjectUtils.tryCast(context.getContainingFile(), GoFile.class);
      myInResult = inResult;
    }

    @Override
    @NotNull
    public String fun(@NotNull GoParameterInfo parameter) {
      // Uses an explicit default expression first. In results it next uses the parameter's name,
      // so a named result returns its own variable; otherwise it uses the zero-value text of the
      // type, or an empty string when there is no type.
      GoExpression expression = parameter.getDefaultValueExpression();
      if (expression != null) {
        return convertToText(expression, myContext);
      }
      String name = parameter.getName();
      if (myInResult && StringUtil.isNotEmpty(name)) {
        return name;
      }
      GoType type = parameter.getType();
      return type != null ? StringUtil.notNullize(GoZeroValue.of(type).getText()) : "";
    }
  }

  /**
   * Holds the provider outputs for one parameter; name may be null or empty for unnamed entries,
   * and the type text already includes "..." when it comes from TypeTextProvider.
   */
  public static final class NameTypeVariadic {
    private final String name;
    @NotNull
    private final String type;
    private final boolean variadic;

    public NameTypeVariadic(@Nullable String name, @NotNull String type, boolean variadic) {
      this.name = name;
      this.type = type;
      this.variadic = variadic;
    }
  }
}
