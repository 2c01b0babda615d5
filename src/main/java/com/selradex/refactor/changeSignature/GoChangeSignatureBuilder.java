package com.selradex.refactor.changeSignature;

import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a change of signature, starting from the signature as it stands, and runs it at once or
 * opens the Change Signature dialog filled with it.
 */
public class GoChangeSignatureBuilder {
  private final GoNamedSignatureOwner myMethod;
  private List<GoParameterInfo> myParameters;
  private List<GoParameterInfo> myResultParameters;
  private boolean myReuseTypes;
  private boolean myRefactorImplementations;
  @Nullable private GoCompositeElement myLocationToSkip;
  private int myActiveTab;

  private GoChangeSignatureBuilder(@NotNull GoNamedSignatureOwner method, @NotNull GoSignature signature) {
    myMethod = method;
    myParameters = getParameters(signature);
    myResultParameters = getResultParameters(signature);
    myReuseTypes = reusesTypes(signature);
  }

  @NotNull
  public static GoChangeSignatureBuilder create(@NotNull GoNamedSignatureOwner method) {
    return new GoChangeSignatureBuilder(method, ObjectUtils.notNull(method.getSignature()));
  }

  /** One entry per parameter, each name of "a, b int" on its own, indexed in order. */
  @NotNull
  public static List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return getParameters(signature.getParameters());
  }

  @NotNull
  public static List<GoParameterInfo> getResultParameters(@NotNull GoSignature signature) {
    GoResult result = signature.getResult();
    if (result != null && result.getType() != null) return ContainerUtil.newArrayList(new GoParameterInfo(0, result.getType(), false));
    return getParameters(result != null ? result.getParameters() : null);
  }

  @NotNull
  private static List<GoParameterInfo> getParameters(@Nullable GoParameters parameters) {
    List<GoParameterInfo> result = new ArrayList<>();
    if (parameters == null) return result;
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      List<GoParamDefinition> definitions = declaration.getParamDefinitionList();
      if (definitions.isEmpty()) {
        result.add(new GoParameterInfo(result.size(), declaration.getType(), declaration.isVariadic()));
      }
      for (GoParamDefinition definition : definitions) {
        result.add(new GoParameterInfo(result.size(), ObjectUtils.notNull(definition.getName(), ""), declaration.getType(), declaration.isVariadic()));
      }
    }
    return result;
  }

  /** Whether some names of the parameters or results share one type, as in "a, b int". */
  public static boolean reusesTypes(@NotNull GoSignature signature) {
    GoResult result = signature.getResult();
    return reusesTypes(signature.getParameters()) || result != null && reusesTypes(result.getParameters());
  }

  private static boolean reusesTypes(@Nullable GoParameters parameters) {
    return parameters != null && ContainerUtil.exists(parameters.getParameterDeclarationList(), d -> d.getParamDefinitionList().size() > 1);
  }

  @NotNull
  public GoChangeSignatureBuilder withParameters(@NotNull List<GoParameterInfo> parameters) {
    myParameters = parameters;
    return this;
  }

  @NotNull
  public GoChangeSignatureBuilder withResultParameters(@NotNull List<GoParameterInfo> resultParameters) {
    myResultParameters = resultParameters;
    return this;
  }

  /** Whether adjacent named entries of one type are written with the type once. */
  @NotNull
  public GoChangeSignatureBuilder reuseTypes(boolean reuseTypes) {
    myReuseTypes = reuseTypes;
    return this;
  }

  /** Whether the implementations of an interface method spec change with it. */
  @NotNull
  public GoChangeSignatureBuilder refactorImplementations(boolean refactorImplementations) {
    myRefactorImplementations = refactorImplementations;
    return this;
  }

  /** The element the change comes from, which already has the new form and is left as it is. */
  @NotNull
  public GoChangeSignatureBuilder withLocationToSkip(@Nullable PsiElement location) {
    myLocationToSkip = ObjectUtils.tryCast(location, GoCompositeElement.class);
    return this;
  }

  /** The tab the dialog opens on: 0 for the parameters, 1 for the results. */
  @NotNull
  public GoChangeSignatureBuilder withActiveTab(int activeTab) {
    myActiveTab = activeTab;
    return this;
  }

  @NotNull
  GoMethodChangeInfo build(@NotNull String name, @NotNull List<GoParameterInfo> parameters, @NotNull List<GoParameterInfo> resultParameters,
                           boolean reuseTypes) {
    return new GoMethodChangeInfo(myMethod, name, parameters, resultParameters, reuseTypes, myRefactorImplementations, myLocationToSkip);
  }

  public void run() {
    GoMethodChangeInfo info = build(ObjectUtils.notNull(myMethod.getName()), myParameters, myResultParameters, myReuseTypes);
    new GoChangeSignatureProcessor(info).run();
  }

  public void show() {
    new GoChangeSignatureDialog(this).show();
  }

  @NotNull
  GoNamedSignatureOwner getMethod() {
    return myMethod;
  }

  @NotNull
  List<GoParameterInfo> getParameters() {
    return myParameters;
  }

  @NotNull
  List<GoParameterInfo> getResultParameters() {
    return myResultParameters;
  }

  boolean isReuseTypes() {
    return myReuseTypes;
  }

  int getActiveTab() {
    return myActiveTab;
  }
}
