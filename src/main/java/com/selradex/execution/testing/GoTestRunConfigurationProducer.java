/*
 * Builds or recognizes a Go Test configuration for a place in the code.
 * setupConfigurationFromContext tries, in order, a directory with test files, a testify suite, and
 * then a test file, targeting its package or, without an import path, the file, and narrowing to
 * the enclosing test function when there is one. isConfigurationFromContext repeats the same
 * decisions to tell whether an existing configuration already matches that place.
 * suiteRunnerParams and functionParams supply the -run or -bench parameters both paths compare.
 */
package com.selradex.execution.testing;

import com.selradex.execution.GoRunConfigurationProducerBase;
import com.selradex.execution.testing.frameworks.testify.GoTestifySupport;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes a Go Test configuration from a place in the code: the packages under a directory with tests; a
 * testify suite or suite method; the test function of a test file (-run ^Name$, -bench for benchmarks), else
 * the whole package (or file, outside any package path).
 */
public class GoTestRunConfigurationProducer extends GoRunConfigurationProducerBase<GoTestRunConfiguration> {
  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // The type declares exactly one factory, so index 0 is always it.
    return GoTestRunConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull GoTestRunConfiguration configuration, @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    PsiElement element = getContextElement(context);
    if (element instanceof PsiDirectory) {
      // Only files directly in the directory count; a directory whose tests are all in
      // subdirectories gets no configuration.
      if (!Arrays.stream(((PsiDirectory)element).getFiles()).anyMatch(GoTestFinder::isTestFile)) return false;
      // With no file, the module comes from the context alone.
      prepareConfigurationFromContext(configuration, findModule(null, context));
      configuration.setKind(GoTestRunConfiguration.Kind.DIRECTORY);
      configuration.setDirectoryPath(((PsiDirectory)element).getVirtualFile().getPath());
      configuration.setGeneratedName();
      return true;
    }
    PsiFile file = element != null ? element.getContainingFile() : null;
    if (!GoTestFinder.isTestFile(file)) return false;
    prepareConfigurationFromContext(configuration, findModule(file, context));
    // The suite's runner functions are set before testify support runs. A testify result is kept
    // only when the parameters then hold a testify pattern.
    configuration.setParams(suiteRunnerParams(element));
    // a suite without test methods of its own is left as it is: then it runs as without testify
    if (new GoTestifySupport(element).setupConfigurationFromContext(configuration) &&
        GoTestifySupport.findTestifyPattern(configuration.getParams()) != null) {
      return true;
    }
    // The cast holds because isTestFile accepted the file as a GoFile.
    String importPath = ((GoFile)file).getImportPath(false);
    // A file with no import path (outside any package path) is tested as a single file.
    if (StringUtil.isNotEmpty(importPath)) {
      configuration.setKind(GoTestRunConfiguration.Kind.PACKAGE);
      configuration.setPackage(importPath);
    }
    else {
      configuration.setKind(GoTestRunConfiguration.Kind.FILE);
      configuration.setFilePaths(List.of(file.getVirtualFile().getPath()));
    }
    // The generated name depends only on kind and target, not on params. It is replaced below when
    // a test function is found.
    configuration.setGeneratedName();
    String params = functionParams(element);
    // Replaces the suite runner params from above with the function's flag, or "" for the whole
    // package or file.
    configuration.setParams(StringUtil.notNullize(params));
    if (params != null) {
      // params is non-null only when findTestFunctionInContext found a function, so getName cannot
      // fail here. Example: "TestFoo in example.com/foo".
      configuration.setName(GoTestFinder.findTestFunctionInContext(element).getName() + " in " +
                            StringUtil.notNullize(importPath, file.getVirtualFile().getPath()));
    }
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull GoTestRunConfiguration configuration, @NotNull ConfigurationContext context) {
    PsiElement element = getContextElement(context);
    if (!isConfigurationFromTheSameModule(configuration, element)) return false;
    if (element instanceof PsiDirectory) {
      return configuration.getKind() == GoTestRunConfiguration.Kind.DIRECTORY &&
             configuration.getDirectoryPath().equals(((PsiDirectory)element).getVirtualFile().getPath());
    }
    PsiFile file = element.getContainingFile();
    if (!GoTestFinder.isTestFile(file)) return false;
    GoTestifySupport testify = new GoTestifySupport(element);
    // A testify match wins before package, file or function targets are compared.
    if (testify.isConfigurationFromContext(configuration)) return true;
    String importPath = ((GoFile)file).getImportPath(false);
    boolean sameTarget = StringUtil.isNotEmpty(importPath)
                         ? configuration.getKind() == GoTestRunConfiguration.Kind.PACKAGE && importPath.equals(configuration.getPackage())
                         : configuration.getKind() == GoTestRunConfiguration.Kind.FILE &&
                           configuration.getFilePaths().equals(List.of(file.getVirtualFile().getPath()));
    // params must equal exactly what setup would produce, so a whole-package configuration does
    // not match a place inside a test function.
    return sameTarget && configuration.getParams().equals(StringUtil.notNullize(functionParams(element)));
  }

  /**
   * -run ^(TestA|...)$: the test functions of the package that refer to the suite type the element is in or
   * is a method of, so only they run the suite; "" when there are none.
   */
  @NotNull
  private static String suiteRunnerParams(@NotNull PsiElement element) {
    // The nearest enclosing type spec or type declaration, if the element is inside one.
    PsiElement suite = PsiTreeUtil.getNonStrictParentOfType(element, GoTypeSpec.class, GoTypeDeclaration.class);
    // getOnlyItem gives null when the declaration groups several specs, so a grouped declaration
    // yields no suite.
    if (suite instanceof GoTypeDeclaration) suite = ContainerUtil.getOnlyItem(((GoTypeDeclaration)suite).getTypeSpecList());
    GoMethodDeclaration method = PsiTreeUtil.getNonStrictParentOfType(element, GoMethodDeclaration.class);
    // Unwrapping a pointer lets a receiver such as *MySuite resolve to MySuite.
    GoType receiver = method != null ? GoPsiImplUtil.unwrapPointerIfNeeded(method.getReceiverType()) : null;
    GoTypeReferenceExpression receiverType = receiver != null ? receiver.getTypeReferenceExpression() : null;
    // The receiver is used only when the element is not inside a type.
    if (suite == null && receiverType != null) suite = receiverType.resolve();
    if (suite == null) return "";
    List<String> runners = new ArrayList<>();
    // Scans every test file in the same directory, which go test builds together with this one.
    for (PsiFile file : element.getContainingFile().getContainingDirectory().getFiles()) {
      if (!GoTestFinder.isTestFile(file)) continue;
      for (GoFunctionDeclaration function : ((GoFile)file).getFunctions()) {
        // A copy the lambda below can capture, since suite is reassigned above.
        PsiElement suiteType = suite;
        if (GoTestFunctionType.fromName(function.getName()) == GoTestFunctionType.TEST &&
            ContainerUtil.exists(PsiTreeUtil.findChildrenOfType(function, GoTypeReferenceExpression.class), ref -> suiteType.equals(ref.resolve()))) {
          runners.add(function.getName());
        }
      }
    }
    // For example, runners TestSuiteA and TestAll give "-run ^(TestSuiteA|TestAll)$".
    return runners.isEmpty() ? "" : "-run ^(" + String.join("|", runners) + ")$";
  }

  /** The flag that selects just the test function the element is in (not a method: testify's are the suite's), or null. */
  @Nullable
  private static String functionParams(@NotNull PsiElement element) {
    GoFunctionOrMethodDeclaration function = GoTestFinder.findTestFunctionInContext(element);
    // Methods are excluded, so a testify suite method yields null.
    GoTestFunctionType type = function instanceof GoFunctionDeclaration ? GoTestFunctionType.fromName(function.getName()) : null;
    // For example, BenchmarkParse gives "-bench ^BenchmarkParse$". escapeToRegexp keeps regex
    // characters in a name from acting as a pattern.
    return type != null ? type.getFlag() + " ^" + StringUtil.escapeToRegexp(function.getName()) + "$" : null;
  }
}
