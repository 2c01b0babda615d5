/*
 * Builds and recognizes Go test run configurations that run testify suites, starting from a PSI
 * element at the caret. The code first looks for an enclosing type spec whose struct embeds
 * suite.Suite, either directly or through other embedded types. If it finds one, it targets all of
 * the suite's Test methods with a regex alternation. Otherwise it looks for an enclosing Test
 * method whose receiver is such a suite and targets only that method.
 * setupConfigurationFromContext writes the method-match flag into the params, and
 * isConfigurationFromContext searches the params for the same text, so both build it through
 * createTestifyMethodParameter.
 */
package com.selradex.execution.testing.frameworks.testify;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTestifySupport {
  /**
   * Compared with the import path of the file that declares the resolved Suite type.
   */
  public static final String TESTIFY_SUITE_PACKAGE = "github.com/stretchr/testify/suite";
  
  @NotNull
  private final PsiElement myContext;

  public GoTestifySupport(@NotNull PsiElement context) {
    myContext = context;
  }

  /**
   * Fills {@code configuration} with test suite information based on {@link #myContext} location.
   *     
   * @return {@code true} if location belongs to a valid testify test suite or test method.
   */
  public boolean setupConfigurationFromContext(@NotNull GoTestRunConfiguration configuration) {
    PsiFile file = myContext.getContainingFile();
    GoTypeSpec typeSpec = findTypeSpecInContext();
    GoSpecType specType = typeSpec != null ? typeSpec.getSpecType() : null;
    if (isTestifySuite(specType)) {
      // typeSpec is non-null here because isTestifySuite returns false for a null spec type.
      return setupConfiguration(configuration, file, typeSpec.getName(), createMethodsPattern(typeSpec));
    }
    GoFunctionOrMethodDeclaration func = GoTestFinder.findTestFunctionInContext(myContext);
    if (func instanceof GoMethodDeclaration && isTestifyMethod((GoMethodDeclaration)func)) {
      String name = func.getName();
      // The name is regex-escaped so any metacharacters in it match literally.
      return setupConfiguration(configuration, file, name, name != null ? StringUtil.escapeToRegexp(name) : null);
    }
    return false;
  }

  /**
   * Checks if {@code configuration} is populated based on the information from {@link #myContext} location.
   */
  public boolean isConfigurationFromContext(@NotNull GoTestRunConfiguration configuration) {
    GoTypeSpec typeSpec = findTypeSpecInContext();
    GoSpecType specType = typeSpec != null ? typeSpec.getSpecType() : null;
    if (isTestifySuite(specType)) {
      String pattern = createMethodsPattern(GoPsiImplUtil.getTypeSpecSafe(specType));
      // getParams() is a string, so this is a substring search for the exact flag text that
      // setupConfiguration appends.
      return pattern != null && configuration.getParams().contains(createTestifyMethodParameter(pattern));
    }
    GoFunctionOrMethodDeclaration func = GoTestFinder.findTestFunctionInContext(myContext);
    if (func instanceof GoMethodDeclaration && isTestifyMethod((GoMethodDeclaration)func)) {
      String name = func.getName();
      return name != null && configuration.getParams().contains(createTestifyMethodParameter(StringUtil.escapeToRegexp(name)));
    }
    return false;
  }

  @Nullable
  private GoTypeSpec findTypeSpecInContext() {
    // Non-strict, so myContext itself counts if it is a type spec or declaration.
    PsiElement e = PsiTreeUtil.getNonStrictParentOfType(myContext, GoTypeSpec.class, GoTypeDeclaration.class);
    if (e instanceof GoTypeSpec) {
      return (GoTypeSpec)e;
    }
    if (e instanceof GoTypeDeclaration) {
      List<GoTypeSpec> list = ((GoTypeDeclaration)e).getTypeSpecList();
      // A grouped declaration with several specs is ambiguous when the context lies outside every
      // spec, so it yields null.
      if (list.size() == 1) {
        return list.get(0);
      }
    }
    return null;
  }

  public static boolean isTestifyMethod(@Nullable GoMethodDeclaration method) {
    if (method == null) return false;
    if (GoTestFunctionType.fromName(method.getName()) != GoTestFunctionType.TEST) return false;
    boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(GoUtil.module(method));
    // Unwrapping the pointer lets methods on both value and pointer receivers count.
    GoType type = GoPsiImplUtil.unwrapPointerIfNeeded(method.getReceiverType());
    return type != null && isSuiteType(type.getContextlessUnderlyingType(), vendoringEnabled);
  }
  
  @Contract("null -> false")
  public static boolean isTestifySuite(@Nullable GoSpecType specType) {
    GoType type = specType != null ? specType.getContextlessUnderlyingType() : null;
    return isSuiteType(type, GoVendoringUtil.isVendoringEnabled(GoUtil.module(specType)));
  }

  /**
   * Checks whether {@code type} is a struct type that inherits {@code github.com/stretchr/testify/suite.Suite} or not.
   */
  private static boolean isSuiteType(@Nullable GoType type, boolean vendoringEnabled) {
    if (!(type instanceof GoStructType)) return false;

    for (GoNamedElement definition : ((GoStructType)type).getFieldDefinitions()) {
      if (definition instanceof GoAnonymousFieldDefinition) {
        GoTypeReferenceExpression reference = ((GoAnonymousFieldDefinition)definition).getTypeReferenceExpression();
        GoTypeSpec resolve = ObjectUtils.tryCast(reference != null ? reference.resolve() : null, GoTypeSpec.class);
        if (resolve == null) continue;
        // A direct match needs both the name Suite and the testify suite import path.
        if ("Suite".equals(resolve.getName()) && TESTIFY_SUITE_PACKAGE.equals(resolve.getContainingFile().getImportPath(vendoringEnabled))) {
          return true;
        }
        // Otherwise the embedded type is followed, so struct A embedding B, where B embeds
        // suite.Suite, makes A a suite.
        GoType underlyingType = resolve.getSpecType().getUnderlyingType(reference);
        // doPreventingRecursion returns null when the same type is already being checked, and
        // Boolean.TRUE.equals treats that null as false, which stops cycles of embedded types.
        if (Boolean.TRUE.equals(RecursionManager.doPreventingRecursion(underlyingType, true,
                                                                       () -> isSuiteType(underlyingType, vendoringEnabled)))) {
          return true;
        }
      }
    }
    return false;
  }
  
  @NotNull
  public static String testifyMatchMethodFlag() {
    // The flag name comes from the registry without a leading dash.
    return Registry.get("go.testify.method.match.flag").asString();
  }

  @Nullable
  public static String findTestifyPattern(@NotNull String parametersString) {
    ParametersList list = new ParametersList();
    list.addParametersString(parametersString);
    List<String> params = list.getList();
    // If the flag were f, then "-v -f ^TestA$" gives index 1 and returns "^TestA$". A flag that is
    // the last token returns null.
    int index = params.indexOf("-" + testifyMatchMethodFlag());
    return index >= 0 && params.size() > index + 1 ? params.get(index + 1) : null;
  }

  private static boolean setupConfiguration(@NotNull GoTestRunConfiguration configuration, 
                                            @NotNull PsiFile contextFile, 
                                            @Nullable String name,
                                            @Nullable String pattern) {
    // A null pattern comes from a missing type spec or a null method name.
    if (pattern == null) return false;
    // An empty pattern, such as a suite with no Test methods, reports success without touching the
    // configuration.
    if (pattern.isEmpty()) return true;
    configuration.setGeneratedName();
    // Appended to any existing params rather than replacing them.
    configuration.setParams(configuration.getParams() + " " + createTestifyMethodParameter(pattern));
    
    // The import path is read with vendoring off. A non-Go file or an empty path falls back to a
    // file-scoped run.
    String importPath = contextFile instanceof GoFile ? ((GoFile)contextFile).getImportPath(false) : null;
    if (StringUtil.isNotEmpty(importPath)) {
      configuration.setKind(GoTestRunConfiguration.Kind.PACKAGE);
      configuration.setPackage(importPath);
      configuration.setName(StringUtil.notNullize(name, "unknown") + " in " + importPath);
    }
    else {
      String path = contextFile.getVirtualFile().getPath();
      configuration.setKind(GoTestRunConfiguration.Kind.FILE);
      configuration.setFilePaths(Collections.singletonList(path));
      configuration.setName(StringUtil.notNullize(name, "unknown") + " in " + path);
    }
    return true;
  }

  @Nullable
  private static String createMethodsPattern(@Nullable GoTypeSpec typeSpec) {
    if (typeSpec == null) return null;
    String pattern = StreamEx.of(typeSpec.getMethods())
      .map(NavigationItem::getName)
      .filter(name -> GoTestFunctionType.fromName(name) == GoTestFunctionType.TEST)
      .map(StringUtil::escapeToRegexp)
      .joining("|");
    // Parentheses are added only when there are two or more names, so that ^ and $ anchor the
    // whole alternation. For example, TestA and TestB give "(TestA|TestB)", which becomes
    // "^(TestA|TestB)$". A single TestA stays bare.
    return pattern.contains("|") ? "(" + pattern + ")" : pattern;
  }
  
  @NotNull
  private static String createTestifyMethodParameter(@NotNull String pattern) {
    // Anchoring forces a full-name match, so ^TestA$ does not also run TestAB.
    return "-" + testifyMatchMethodFlag() + " ^" + pattern + "$";
  }
}
