package com.selradex.psi.impl.typesCompatibility;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Why a type does not implement an interface.
 */
public abstract class GoDoesNotImplementInterfaceDetails implements GoTypesCompatibilityInfo.Details {
  @NotNull private final GoType myInterfaceType;
  @NotNull private final GoType myType;

  protected GoDoesNotImplementInterfaceDetails(@NotNull GoType interfaceType, @NotNull GoType type) {
    myInterfaceType = interfaceType;
    myType = type;
  }

  /**
   * The interface as it was expected, e.g. a named interface type.
   */
  @NotNull
  public GoType getInterfaceType() {
    return myInterfaceType;
  }

  /**
   * The type that does not implement it.
   */
  @NotNull
  public GoType getType() {
    return myType;
  }

  /** Methods of the interface that the type lacks. */
  public static class MethodMissing extends GoDoesNotImplementInterfaceDetails {
    @NotNull private final List<GoMethodSpec> myMethods;

    public MethodMissing(@NotNull GoType interfaceType, @NotNull GoType type, @NotNull List<GoMethodSpec> methods) {
      super(interfaceType, type);
      myMethods = methods;
    }

    @NotNull
    public List<GoMethodSpec> getMethods() {
      return myMethods;
    }
  }

  /** Several methods (or fields) of one name at the same depth: the selector is ambiguous. */
  public static class AmbiguousMethods extends GoDoesNotImplementInterfaceDetails {
    @NotNull private final List<GoNamedSignatureOwner> myMethods;

    public AmbiguousMethods(@NotNull GoType interfaceType, @NotNull GoType type, @NotNull List<GoNamedSignatureOwner> methods) {
      super(interfaceType, type);
      myMethods = methods;
    }

    @NotNull
    public List<GoNamedSignatureOwner> getMethods() {
      return myMethods;
    }
  }

  /** The method is declared with a pointer receiver, but the value is not a pointer. */
  public static class CannotUsePointerReceiverMethod extends GoDoesNotImplementInterfaceDetails {
    @NotNull private final GoMethodDeclaration myMethod;

    public CannotUsePointerReceiverMethod(@NotNull GoType interfaceType, @NotNull GoType type, @NotNull GoMethodDeclaration method) {
      super(interfaceType, type);
      myMethod = method;
    }

    @NotNull
    public GoMethodDeclaration getMethod() {
      return myMethod;
    }
  }

  /** The type has a method of the name, with another signature. */
  public static class SignatureDiffers extends GoDoesNotImplementInterfaceDetails {
    @NotNull private final GoMethodSpec myInterfaceMethod;
    @NotNull private final GoMethodDeclaration myImplementedMethod;

    public SignatureDiffers(@NotNull GoType interfaceType, @NotNull GoType type,
                            @NotNull GoMethodSpec interfaceMethod, @NotNull GoMethodDeclaration implementedMethod) {
      super(interfaceType, type);
      myInterfaceMethod = interfaceMethod;
      myImplementedMethod = implementedMethod;
    }

    @NotNull
    public GoMethodSpec getInterfaceMethod() {
      return myInterfaceMethod;
    }

    @NotNull
    public GoMethodDeclaration getImplementedMethod() {
      return myImplementedMethod;
    }
  }

  /** The interface has a non-exported method, so only types of its own package can implement it. */
  public static class InterfaceWithNonExportedMethodInDifferentPackage extends GoDoesNotImplementInterfaceDetails {
    public InterfaceWithNonExportedMethodInDifferentPackage(@NotNull GoType interfaceType, @NotNull GoType type) {
      super(interfaceType, type);
    }
  }
}
