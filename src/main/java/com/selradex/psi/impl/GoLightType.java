package com.selradex.psi.impl;

import com.selradex.GoLanguage;
import com.selradex.psi.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.light.LightElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Types that stand nowhere in the source, such as the type of &x or of an untyped constant. Each
 * keeps the element it was made for, which gives it its file and project.
 */
public abstract class GoLightType<E extends PsiElement> extends LightElement implements GoType {
  @NotNull protected final E myElement;

  protected GoLightType(@NotNull E element) {
    super(element.getManager(), GoLanguage.INSTANCE);
    myElement = element;
  }

  @Override
  public PsiFile getContainingFile() {
    return myElement.getContainingFile();
  }

  @Override
  public boolean isValid() {
    return myElement.isValid();
  }

  @Nullable
  @Override
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    return null;
  }

  @Nullable
  @Override
  public GoType getUnderlyingType(@Nullable PsiElement context) {
    return this;
  }

  @Override
  public String getText() {
    return getPresentationText();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitor) ((GoVisitor)visitor).visitType(this);
    else super.accept(visitor);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getPresentationText();
  }

  @NotNull
  public static GoType getBoolType(@NotNull PsiElement context) {
    return builtinOrVoid("bool", context);
  }

  @NotNull
  public static GoType getIntType(@NotNull PsiElement context) {
    return builtinOrVoid("int", context);
  }

  @NotNull
  private static GoType builtinOrVoid(@NotNull String name, @NotNull PsiElement context) {
    GoType type = GoPsiImplUtil.getBuiltinType(name, context);
    return type != null ? type : new LightVoidType(context);
  }

  /**
   * The type of a call of a function without results.
   */
  public static class LightVoidType extends GoLightType<PsiElement> {
    public LightVoidType(@NotNull PsiElement element) {
      super(element);
    }

    @NotNull
    @Override
    public String getPresentationText() {
      return "";
    }
  }

  /**
   * The type of an untyped constant: it keeps the type the constant takes by default.
   */
  public static class LightUntypedType extends GoLightType<PsiElement> {
    @NotNull private final GoType myDefaultType;
    @NotNull private final String myKind;

    public LightUntypedType(@NotNull PsiElement element, @NotNull GoType defaultType, @NotNull String kind) {
      super(element);
      myDefaultType = defaultType;
      myKind = kind;
    }

    @NotNull
    public GoType getDefaultType() {
      return myDefaultType;
    }

    /** The kind of constant: bool, string, int, rune, float or complex. */
    @NotNull
    public String getKind() {
      return myKind;
    }

    @NotNull
    @Override
    public String getPresentationText() {
      return "untyped " + myKind;
    }
  }

  /**
   * The type of an untyped numeric constant: int, rune, float or complex.
   */
  public static class LightUntypedNumericType extends LightUntypedType {
    public LightUntypedNumericType(@NotNull PsiElement element, @NotNull GoType defaultType, @NotNull String kind) {
      super(element, defaultType, kind);
    }
  }

  /**
   * *T for a type T that has no pointer type in the source.
   */
  public static class LightPointerType extends GoLightType<GoType> implements GoPointerType {
    public LightPointerType(@NotNull GoType type) {
      super(type);
    }

    @Nullable
    @Override
    public PsiElement getMul() {
      return null;
    }

    @NotNull
    @Override
    public GoType getType() {
      return myElement;
    }

    @NotNull
    @Override
    public String getPresentationText() {
      return "*" + myElement.getPresentationText();
    }
  }

  /**
   * []T, the type a variadic parameter ...T has inside its function.
   */
  public static class LightSliceType extends GoLightType<GoType> implements GoArrayOrSliceType {
    public LightSliceType(@NotNull GoType type) {
      super(type);
    }

    @Override public PsiElement getLbrack() { return null; }
    @Override public PsiElement getRbrack() { return null; }
    @Override public PsiElement getTripleDot() { return null; }
    @Override public GoExpression getExpression() { return null; }
    @Override public boolean isArray() { return false; }

    @NotNull
    @Override
    public GoType getType() {
      return myElement;
    }

    @NotNull
    @Override
    public String getPresentationText() {
      return "[]" + myElement.getPresentationText();
    }
  }

  /**
   * The types of a call that returns several values.
   */
  public static class LightTypeList extends GoLightType<PsiElement> implements GoTypeList {
    @NotNull private final List<GoType> myTypes;

    public LightTypeList(@NotNull PsiElement element, @NotNull List<GoType> types) {
      super(element);
      myTypes = types;
    }

    @NotNull
    @Override
    public List<GoType> getTypeList() {
      return myTypes;
    }

    @NotNull
    @Override
    public String getPresentationText() {
      List<String> texts = new ArrayList<>();
      for (GoType type : myTypes) texts.add(type.getPresentationText());
      return "(" + String.join(", ", texts) + ")";
    }
  }

  /**
   * The type of a function or method: the type of its signature.
   */
  public static class LightFunctionType extends GoLightType<GoSignatureOwner> implements GoFunctionType {
    public LightFunctionType(@NotNull GoSignatureOwner owner) {
      super(owner);
    }

    @Nullable
    @Override
    public PsiElement getFunc() {
      return null;
    }

    @Nullable
    @Override
    public GoSignature getSignature() {
      return myElement.getSignature();
    }

    @NotNull
    @Override
    public String getPresentationText() {
      GoSignature signature = getSignature();
      return "func" + (signature != null ? signature.getText() : "()");
    }
  }
}
