/*
 * Takes the new name and the new parameter and result lists, reads the method's current signature
 * again through GoChangeSignatureBuilder and compares entries by old index and type text. From
 * that it computes once which parts changed. Name changes are computed on each call from the
 * entries. It also records whether the existing parameter and result lists end in a trailing
 * comma.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.intellij.util.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A change of a function, method or interface method spec: its new name, parameters and results,
 * compared with the signature as it stands when the change is made.
 */
public class GoMethodChangeInfo implements ChangeInfo {
  private final GoNamedSignatureOwner myMethod;
  private final String myNewName;
  private final GoParameterInfo[] myParameters;
  private final GoParameterInfo[] myResultParameters;
  private final boolean myReuseTypes;
  private final boolean myRefactorImplementations;
  @Nullable private final GoCompositeElement myLocationToSkip;
  /**
   * True when the count differs or any entry sits at a position other than its old index.
   */
  private final boolean myParameterSetOrOrderChanged;
  private final boolean myResultParameterSetOrOrderChanged;
  private final boolean myResultParameterTypesChanged;
  /**
   * Covers set, order, types, names and a change in the grouping of shared types.
   */
  private final boolean myAnyParameterChanged;
  /**
   * Whether the current parameter list ends with a comma before its right parenthesis.
   */
  private final boolean myParameterTrailingComma;
  private final boolean myResultParameterTrailingComma;

  public GoMethodChangeInfo(@NotNull GoNamedSignatureOwner method, @NotNull String newName, @NotNull List<GoParameterInfo> parameters,
                            @NotNull List<GoParameterInfo> resultParameters, boolean reuseTypes, boolean refactorImplementations,
                            @Nullable GoCompositeElement locationToSkip) {
    myMethod = method;
    myNewName = newName;
    myReuseTypes = reuseTypes;
    myRefactorImplementations = refactorImplementations;
    myLocationToSkip = locationToSkip;
    // The builder, and with it this class, is only created for owners with a signature.
    GoSignature signature = ObjectUtils.notNull(method.getSignature());
    // The old lists are built by the same method as the builder's, so old indexes agree: "a, b
    // int" gives indexes 0 and 1.
    List<GoParameterInfo> oldParameters = GoChangeSignatureBuilder.getParameters(signature);
    List<GoParameterInfo> oldResults = GoChangeSignatureBuilder.getResultParameters(signature);
    // Types are swapped for the method's own elements before any comparison, which goes by type
    // text only.
    myParameters = withOwnTypes(parameters, oldParameters);
    myResultParameters = withOwnTypes(resultParameters, oldResults);
    myParameterSetOrOrderChanged = isSetOrOrderChanged(myParameters, oldParameters);
    myResultParameterSetOrOrderChanged = isSetOrOrderChanged(myResultParameters, oldResults);
    myResultParameterTypesChanged = isTypeChanged(myResultParameters, oldResults);
    myAnyParameterChanged = myParameterSetOrOrderChanged || myResultParameterSetOrOrderChanged || myResultParameterTypesChanged ||
                            isTypeChanged(myParameters, oldParameters) || isParameterNamesChanged() || isResultParameterNamesChanged() ||
                            reuseTypes != GoChangeSignatureBuilder.reusesTypes(signature);
    // Null when there is no result or the result is a single bare type.
    GoParameters results = signature.getResult() != null ? signature.getResult().getParameters() : null;
    myParameterTrailingComma = GoMethodDescriptor.hasTrailingComma(signature.getParameters().getRparen());
    myResultParameterTrailingComma = results != null && GoMethodDescriptor.hasTrailingComma(results.getRparen());
  }

  /**
   * The entries whose type stays take it as the method writes it: entries made from an
   * implementation's signature would lose their types when the implementations are rewritten first.
   */
  @NotNull
  private static GoParameterInfo[] withOwnTypes(@NotNull List<GoParameterInfo> parameters, @NotNull List<GoParameterInfo> oldParameters) {
    // toArray copies the list, so replacing entries below leaves the caller's list as it is.
    GoParameterInfo[] result = parameters.toArray(new GoParameterInfo[0]);
    for (int i = 0; i < result.length; i++) {
      int index = result[i].getOldIndex();
      // An index of -1 for a new entry, or any index out of range, gives no old entry.
      GoParameterInfo old = index >= 0 && index < oldParameters.size() ? oldParameters.get(index) : null;
      if (old != null && old.getTypeText().equals(result[i].getTypeText())) {
        // Equal type text keeps the old type element and old variadic flag while the new entry's
        // default value is kept.
        result[i] = new GoParameterInfo(result[i], old.getType(), old.isVariadic(), result[i].getDefaultValueExpression());
      }
    }
    return result;
  }

  private static boolean isSetOrOrderChanged(@NotNull GoParameterInfo[] parameters, @NotNull List<GoParameterInfo> oldParameters) {
    // Example: old (a int, b string) and new (b, a) have old indexes 1 and 0, so position 0 holds
    // index 1 and this returns true.
    if (parameters.length != oldParameters.size()) return true;
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i].getOldIndex() != i) return true;
    }
    return false;
  }

  private static boolean isTypeChanged(@NotNull GoParameterInfo[] parameters, @NotNull List<GoParameterInfo> oldParameters) {
    for (GoParameterInfo parameter : parameters) {
      int index = parameter.getOldIndex();
      // New entries are skipped here; their addition already shows in the set or order flag.
      if (index >= 0 && index < oldParameters.size() && !parameter.getTypeText().equals(oldParameters.get(index).getTypeText())) return true;
    }
    return false;
  }

  private static boolean isNameChanged(@NotNull GoParameterInfo[] parameters) {
    for (GoParameterInfo parameter : parameters) {
      if (parameter.isNameChanged()) return true;
    }
    return false;
  }

  @NotNull
  public GoNamedSignatureOwner getMethod() {
    return myMethod;
  }

  @NotNull
  public Project getProject() {
    return myMethod.getProject();
  }

  @NotNull
  public String getNewName() {
    return myNewName;
  }

  public boolean isNameChanged() {
    // Compared with the method's name as it is when this is called.
    return !myNewName.equals(myMethod.getName());
  }

  @NotNull
  public GoParameterInfo[] getNewParameters() {
    // The array itself, not a copy, so a change to it changes this info.
    return myParameters;
  }

  @NotNull
  public GoParameterInfo[] getNewResultParameters() {
    return myResultParameters;
  }

  public boolean isParameterSetOrOrderChanged() {
    return myParameterSetOrOrderChanged;
  }

  public boolean isResultParameterSetOrOrderChanged() {
    return myResultParameterSetOrOrderChanged;
  }

  public boolean isParameterNamesChanged() {
    return isNameChanged(myParameters);
  }

  public boolean isResultParameterNamesChanged() {
    return isNameChanged(myResultParameters);
  }

  public boolean isResultParameterTypesChanged() {
    return myResultParameterTypesChanged;
  }

  /** Whether the signature's text changes at all, the grouping of shared types included. */
  public boolean isAnyParameterChanged() {
    return myAnyParameterChanged;
  }

  public boolean isReuseTypes() {
    return myReuseTypes;
  }

  public boolean isRefactorImplementations() {
    return myRefactorImplementations;
  }

  @Nullable
  public GoCompositeElement getLocationToSkip() {
    return myLocationToSkip;
  }

  public boolean hasParameterTrailingComma() {
    return myParameterTrailingComma;
  }

  public boolean hasResultParameterTrailingComma() {
    return myResultParameterTrailingComma;
  }
}
