package com.selradex.psi.impl.fake;

import com.selradex.GoLanguage;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.light.LightElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value of a known type that stands nowhere in the code, such as a declared parameter taken as an
 * argument, seen from the file given.
 */
public class GoFakeTypeOwner extends LightElement implements GoTypeOwner {
  @Nullable private final GoType myType;
  @Nullable private final PsiFile myFile;

  public GoFakeTypeOwner(@NotNull PsiManager manager, @Nullable GoType type, @Nullable PsiFile file) {
    super(manager, GoLanguage.INSTANCE);
    myType = type;
    myFile = file;
  }

  @Nullable
  @Override
  public GoType getGoType(@Nullable ResolveState context) {
    return myType;
  }

  @Override
  public PsiFile getContainingFile() {
    return myFile;
  }

  @Override
  public String getText() {
    return myType != null ? myType.getText() : "";
  }

  @Override
  public String toString() {
    return "GoFakeTypeOwner:" + getText();
  }
}
