// Host stand-in (stubs/): base of PSI elements that are not tokens.
package com.intellij.psi.impl;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.NavigatablePsiElement;

public abstract class PsiElementBase extends UserDataHolderBase implements NavigatablePsiElement {
}
