// Host stand-in (stubs/): a set of element types.
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new LinkedHashSet<>());
  public static final TokenSet ANY = new TokenSet(null);
  public static final TokenSet WHITE_SPACE = create(TokenType.WHITE_SPACE);
  private final Set<IElementType> myTypes;

  private TokenSet(Set<IElementType> types) { myTypes = types; }

  public static TokenSet create(IElementType... types) { return new TokenSet(new LinkedHashSet<>(Arrays.asList(types))); }

  public static TokenSet orSet(TokenSet... sets) {
    Set<IElementType> all = new LinkedHashSet<>();
    for (TokenSet set : sets) all.addAll(set.myTypes);
    return new TokenSet(all);
  }

  public boolean contains(IElementType type) { return type != null && (myTypes == null || myTypes.contains(type)); }
  @Override public String toString() { return String.valueOf(myTypes); }
}
